package com.quavero.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's notifications to the whiteboard (ids in YSNotificationName): observers register for
 * an id and hear each post of it, in the order they registered, on the posting thread.
 */
public class YSNotificationCenter {

    /** Hears the notifications it registered for. */
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final YSNotificationCenter INSTANCE = new YSNotificationCenter();

    private final Map<Integer, List<NotificationCenterDelegate>> observers = new HashMap<>();

    public static YSNotificationCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
            if (list.isEmpty()) {
                observers.remove(id);
            }
        }
    }

    public void postNotificationName(int id, Object... args) {
        List<NotificationCenterDelegate> targets;
        synchronized (this) {
            List<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate observer : targets) {
            observer.didReceivedNotification(id, args);
        }
    }
}
