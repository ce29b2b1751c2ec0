// Stand-in for the room SDK's renamed WebRTC voice engine WebRtcAudioManager (org.webrtc.voiceengine, native, not served): there is no microphone to set.
package com.yswebrtc.voiceengine;

/** Audio settings of the voice engine. */
public class WebRtcAudioManager {

    /** Records in stereo when true. */
    public static void setStereoInput(boolean enable) {
    }
}
