/*
 * Logs any uncaught exception with its thread name and, while still reachable, the class of the
 * last registered activity, then passes it to the default handler that was set before. getInstance
 * gives one shared object, and register must run once before any crash is seen.
 */
package app.common;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Logs an uncaught exception together with the screen it happened on (the class room's host
 * activity), then hands it to the handler that was installed before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashReporter";

    private static CrashReporter instance;

    private Thread.UncaughtExceptionHandler previous;

    /**
     * Weak, so a destroyed activity can still be collected; get then returns null and the log
     * names only the thread.
     */
    private WeakReference<Activity> screen = new WeakReference<>(null);

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /** Remembers the activity and installs the handler once. */
    public synchronized void register(Activity activity) {
        screen = new WeakReference<>(activity);
        // When this handler is already installed, only the activity changes, so previous never
        // becomes this object and the chain cannot call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Activity activity = screen.get();
        Log.e(TAG, "crash on " + thread.getName() + (activity != null ? " in " + activity.getClass().getName() : ""), error);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
