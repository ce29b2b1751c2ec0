/*
 * It has one abstract method taking an id and two int times, so a lambda can implement it.
 */
package com.quavero.room;

/** Playback progress of a local audio file. */
public interface Progress {
    void onProgress(int id, int positionMs, int durationMs);
}
