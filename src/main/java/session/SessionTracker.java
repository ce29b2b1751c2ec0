/*
 * Keeps one shared tracker, which init replaces for each room. start records the monotonic clock
 * and stop logs the elapsed time. Static methods lock the class, and instance methods lock the
 * tracker.
 */
package session;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Tracks the user's time in a room: started when the room is entered, stopped when it is left;
 * each stop logs who was in which room, on which host, for how long.
 */
public class SessionTracker implements SessionTask {

    private static final String TAG = "SessionTracker";
    /**
     * A placeholder with null ids, so that init can always stop the current tracker before
     * replacing it.
     */
    private static SessionTracker instance = new SessionTracker(null, null, null);

    private final String peerId;
    private final String roomId;
    private final String host;
    /**
     * -1 marks a tracker that is not running; elapsedRealtime is never negative, so any real start
     * time is at least 0.
     */
    private long startedAt = -1;

    private SessionTracker(String peerId, String roomId, String host) {
        this.peerId = peerId;
        this.roomId = roomId;
        this.host = host;
    }

    /** Sets up the tracker of the room being entered (a running one is stopped). */
    public static synchronized void init(Context context, String peerId, String roomId, String host) {
        // Stopping first logs the previous room's session before its tracker is dropped.
        instance.stop();
        instance = new SessionTracker(peerId, roomId, host);
    }

    public static synchronized SessionTracker getInstance() {
        return instance;
    }

    @Override
    public synchronized void start() {
        // A second start while running is ignored, which keeps the first start time.
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
            Log.i(TAG, "session start: " + peerId + " in " + roomId + " on " + host);
        }
    }

    @Override
    public synchronized void stop() {
        if (startedAt >= 0) {
            // elapsedRealtime ignores wall-clock changes: a session started at 5000 and stopped at
            // 65000 logs 60000 ms.
            long duration = SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
            Log.i(TAG, "session end: " + peerId + " in " + roomId + " after " + duration + " ms");
        }
    }
}
