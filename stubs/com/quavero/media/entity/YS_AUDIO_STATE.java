// Stand-in for the room media engine's audio state (native WebRTC engine, not served).
package com.quavero.media.entity;

/** State of a received audio stream. */
public enum YS_AUDIO_STATE {
    YS_AUDIO_STATE_Normal, YS_AUDIO_STATE_NoSignal
}
