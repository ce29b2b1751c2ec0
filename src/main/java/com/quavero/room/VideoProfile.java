/*
 * All fields start at zero. toString gives e.g. "1280x720@15" for width 1280, height 720 and
 * maxfps 15.
 */
package com.quavero.room;

/** A capture size and frame rate. */
public class VideoProfile {
    public int width;
    public int height;
    public int maxfps;

    @Override
    public String toString() {
        return width + "x" + height + "@" + maxfps;
    }
}
