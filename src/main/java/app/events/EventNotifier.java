/*
 * Process-wide Observable, reached through getInstance, which creates the single instance lazily.
 */
package app.events;

import java.util.Observable;

public class EventNotifier extends Observable {

    public static EventNotifier instance;

    public static EventNotifier getInstance() {
        if (instance == null) {
            synchronized (EventNotifier.class) {
                if (instance == null)
                    instance = new EventNotifier();
            }
        }

        return instance;
    }


    public void notifyChanged() {
        // notifyObservers does nothing unless the changed flag is set, so setChanged must come
        // first.
        setChanged();
        notifyObservers();
    }
}
