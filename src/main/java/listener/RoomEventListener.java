/*
 * Four callbacks for room events; onClassClosed takes the current activity plus its ids as a long
 * varargs array, so callers must keep the argument order.
 */
package listener;

import android.app.Activity;

/**
 * Room events ClassRoomManager hands on to the app: kick-outs, warnings and the end of a class.
 */
public interface RoomEventListener {

    /** Kicked out of the room: 1 by the room, 0 by the chairman. */
    void onKickOut(int reason);

    void onWarning(int code);

    void onClassEnd();

    /** The class closed; args are (lessonId, userLessonId, lessonScheduleId, role). */
    void onClassClosed(Activity activity, long... args);
}
