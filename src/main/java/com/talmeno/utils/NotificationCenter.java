/*
 * Implements an id-keyed observer registry as a process-wide singleton. Observer lists per id are
 * kept in a SparseArray guarded by the instance lock. Delivery copies the list under the lock and
 * calls the observers outside it. Posts from the main thread are delivered at once; other threads'
 * posts are queued on a Handler bound to the main looper.
 */
package com.talmeno.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's room notifications: observers register for ids, posts reach the observers of the id
 * on the main thread (a post from another thread is handed to the main looper).
 */
public class NotificationCenter {

    /** Receives the posts of the ids it was added for. */
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    /**
     * Volatile so the double-checked creation below hands other threads a fully built instance.
     */
    private static volatile NotificationCenter instance;

    private final SparseArray<List<NotificationCenterDelegate>> observers = new SparseArray<>();

    /**
     * Bound to the main looper at construction, so the first getInstance may come from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter.class) {
                if (instance == null) {
                    instance = new NotificationCenter();
                }
            }
        }
        return instance;
    }

    /** Adds the observer for this id; adding it twice delivers once. */
    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        // Duplicates are found with equals, so an observer appears at most once per id.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Removes the observer from one id. */
    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Removes the observer from every id. */
    public synchronized void removeObserver(NotificationCenterDelegate observer) {
        // Lists left empty stay in the array; hasObservers and deliver treat an empty list as no
        // observers.
        for (int i = 0; i < observers.size(); i++) {
            observers.valueAt(i).remove(observer);
        }
    }

    /** Removes all observers. */
    public synchronized void clear() {
        observers.clear();
    }

    /** True when some observer listens for the id. */
    public synchronized boolean hasObservers(int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        return list != null && !list.isEmpty();
    }

    /** Delivers to the id's observers on the main thread; null args become an empty array. */
    public void postNotificationName(final int id, Object... args) {
        final Object[] payload = args == null ? new Object[0] : args;
        // On the main thread the observers run before this call returns. From another thread they
        // run later, and the observer list is read at that later moment, not at post time. The
        // args array is handed over without a copy.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(id, payload);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(id, payload);
                }
            });
        }
    }

    private void deliver(int id, Object[] args) {
        List<NotificationCenterDelegate> targets;
        synchronized (this) {
            List<NotificationCenterDelegate> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Working from the copy lets an observer add or remove observers while being called,
            // and calling outside the lock keeps a slow observer from blocking registration on
            // other threads. An observer removed mid-delivery still receives this notification.
            targets = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate observer : targets) {
            observer.didReceivedNotification(id, args);
        }
    }
}
