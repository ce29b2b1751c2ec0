/*
 * Two video stream variants, a big one and a small one.
 */
package com.quavero.room.entity;

public enum YS_VIDEO_STREAM_TYPE {
    YS_VIDEO_STREAM_BIG,
    YS_VIDEO_STREAM_SMALL,
}
