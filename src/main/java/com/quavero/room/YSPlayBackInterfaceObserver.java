/*
 * Adds playback timeline events to every inherited room event, so an implementer must handle both
 * sets.
 */
package com.quavero.room;

/** The room observer of a recorded class played back. */
public interface YSPlayBackInterfaceObserver extends YSRoomInterfaceObserver {
    void onPlayBackDuration(long start, long end);

    void onPlayBackClearAll();

    void onPlayBackEnd();

    void onPlayBackUpdateTime(long current);

    void onPlayBackRoomJson(int code, String json);
}
