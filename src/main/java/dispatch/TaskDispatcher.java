/*
 * Keeps one static list of session tasks. Each register call stops every held task that is not in
 * the new array, matched by identity, then replaces the list with the new array's tasks in order.
 */
package dispatch;

import session.SessionTask;

import java.util.ArrayList;
import java.util.List;

/** Keeps the room's session tasks; registering again replaces the earlier ones (they are stopped). */
public class TaskDispatcher {

    private static final List<SessionTask> TASKS = new ArrayList<>();

    public static synchronized void register(SessionTask[] tasks) {
        for (SessionTask task : TASKS) {
            boolean kept = false;
            for (SessionTask next : tasks) {
                kept |= next == task;
            }
            if (!kept) {
                task.stop();
            }
        }
        TASKS.clear();
        for (SessionTask task : tasks) {
            TASKS.add(task);
        }
    }
}
