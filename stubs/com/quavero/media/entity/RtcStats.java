// Stand-in for the room media engine's network statistics (native WebRTC engine, not served): plain data.
package com.quavero.media.entity;

/** Network statistics of the media connections, reported by the engine. */
public class RtcStats {
    /** Time since the statistics started, in ms (the SDK fills it in). */
    public long duration;

    @Override
    public String toString() {
        return "RtcStats{duration=" + duration + "}";
    }
}
