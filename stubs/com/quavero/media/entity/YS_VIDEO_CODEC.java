// Stand-in for the room media engine's video codec choice (native WebRTC engine, not served).
package com.quavero.media.entity;

/** Video codec; the value is the one the room config uses (0 VP8, 1 VP9, 2 H264). */
public enum YS_VIDEO_CODEC {
    YS_VIDEO_CODEC_VP8(0), YS_VIDEO_CODEC_VP9(1), YS_VIDEO_CODEC_H264(2);

    private final int value;

    YS_VIDEO_CODEC(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
