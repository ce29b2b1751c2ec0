// Stand-in for the room SDK's renamed WebRTC MediaCodecVideoEncoder (org.webrtc, native, not served): there is no hardware codec to turn off.
package com.yswebrtc;

/** Hardware video encoders. */
public class MediaCodecVideoEncoder {

    public static void disableVp8HwCodec() {
    }

    public static void disableH264HwCodec() {
    }
}
