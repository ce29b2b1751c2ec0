/*
 * Collects analytics points as strings in a single instance. Every report method funnels into add,
 * which joins a label with its details, keeps the newest 200 points and writes each one to the
 * debug log. The list is guarded by the instance lock, and getPoints hands out a copy so callers
 * can read it while reports keep coming.
 */
package logging;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The room SDK's log point (analytics of room events and failures). Nothing is sent anywhere:
 * each point is logged and kept in memory until {@link #reset()}.
 */
public final class LogPoint {

    private static final String TAG = "LogPoint";
    /**
     * Once the list is full, each new point drops the oldest, so the list never grows past this
     * size.
     */
    private static final int MAX_POINTS = 200;
    private static final LogPoint INSTANCE = new LogPoint();

    private final List<String> points = new ArrayList<>();

    private LogPoint() {
    }

    public static LogPoint getInstance() {
        return INSTANCE;
    }

    /** A room event such as EVENT_JOIN, with optional details. */
    public void reportEvent(String event, String... details) {
        add("event " + event, details);
    }

    /** A failure such as FAIL_ENTER or FAIL_NOHEAR, with optional details. */
    public void reportFailure(String failure, String... details) {
        add("failure " + failure, details);
    }

    /** Publishing a stream failed. */
    public void reportPublishError(String uri, String code, String peerId) {
        add("publish error", uri, code, peerId);
    }

    /** Subscribing a stream failed. */
    public void reportSubscribeError(String uri, String code, String streamId) {
        add("subscribe error", uri, code, streamId);
    }

    /** Connecting to the signaling server failed. */
    public void reportConnectError(String uri) {
        add("connect error", uri);
    }

    /** A whiteboard file upload. */
    public void upload(String address, String fileName, String fileId, String userInfo) {
        add("upload", address, fileName, fileId, userInfo);
    }

    /** Drops the points kept so far. */
    public synchronized void reset() {
        points.clear();
    }

    /** The points kept since the last reset. */
    public synchronized List<String> getPoints() {
        return new ArrayList<>(points);
    }

    private synchronized void add(String what, String... details) {
        // Details print as an array: reportEvent("join", "a", "b") keeps "event join [a, b]", and
        // a call with no details ends in "[]".
        String point = what + " " + Arrays.toString(details);
        if (points.size() == MAX_POINTS) {
            points.remove(0);
        }
        points.add(point);
        Log.d(TAG, point);
    }
}
