/*
 * Three video source kinds: plain video, media and screen.
 */
package com.quavero.room.entity;

public enum YS_VIDEO_TYPE {
    YS_VIDEO,
    YS_VIDEO_MEDIA,
    YS_VIDEO_SCREEN,
}
