// Stand-in for the room SDK's renamed WebRTC MediaCodecVideoDecoder (org.webrtc, native, not served): there is no hardware codec to turn off.
package com.yswebrtc;

/** Hardware video decoders. */
public class MediaCodecVideoDecoder {

    public static void disableVp8HwCodec() {
    }

    public static void disableH264HwCodec() {
    }
}
