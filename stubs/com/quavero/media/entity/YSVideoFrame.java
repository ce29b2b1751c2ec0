// Stand-in for the room media engine's video frame (native WebRTC engine, not served): plain data.
package com.quavero.media.entity;

import java.nio.ByteBuffer;

/** One I420 video frame. */
public class YSVideoFrame {
    public int width;
    public int height;
    public int[] strides;
    public ByteBuffer[] planes;
    public int rotation;

    public YSVideoFrame(int width, int height, int[] strides, ByteBuffer[] planes, int rotation) {
        this.width = width;
        this.height = height;
        this.strides = strides;
        this.planes = planes;
        this.rotation = rotation;
    }
}
