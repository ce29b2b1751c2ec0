// Stand-in state for the backend's class room event log (the app's PushService reports), kept in memory.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class room events the app reports (1 create, 2 enter, 3 leave, 4 class begin, 5 class end),
 * kept per class room and per lesson in the order they came.
 */
final class RoomEvents {

    static final int ENTER = 2;

    static final class Event {
        long userId;
        int action;
        /** The device report sent with an enter event (JSON text), else null. */
        String device;
        long at;
    }

    private final Map<Long, List<Event>> byRoom = new LinkedHashMap<>();
    private final Map<Long, List<Event>> byLesson = new LinkedHashMap<>();

    synchronized void addToRoom(long roomId, long userId, int action, String device) {
        add(byRoom, roomId, userId, action, device);
    }

    synchronized void addToLesson(long lessonId, long userId, int action, String device) {
        add(byLesson, lessonId, userId, action, device);
    }

    /** The ids of the users who entered the room, first entry first, each once. */
    synchronized List<Long> enteredRoom(long roomId) {
        List<Long> users = new ArrayList<>();
        List<Event> events = byRoom.get(roomId);
        if (events != null) {
            for (Event e : events) {
                if (e.action == ENTER && !users.contains(e.userId)) {
                    users.add(e.userId);
                }
            }
        }
        return users;
    }

    private static void add(Map<Long, List<Event>> log, long key, long userId, int action, String device) {
        Event e = new Event();
        e.userId = userId;
        e.action = action;
        e.device = device;
        e.at = System.currentTimeMillis();
        List<Event> events = log.get(key);
        if (events == null) {
            events = new ArrayList<>();
            log.put(key, events);
        }
        events.add(e);
    }
}
