// Stand-in for the room media engine's video state (native WebRTC engine, not served).
package com.quavero.media.entity;

/** State of a received video stream. */
public enum YS_VIDEO_STATE {
    YS_VIDEO_STATE_Normal, YS_VIDEO_STATE_FROZEN, YS_VIDEO_STATE_NoSignal
}
