/*
 * Holds a list group's first row position, fixed at construction, and a string-keyed map of header
 * values: put replaces any earlier value for a key, and get returns null for an absent one.
 */
package decoration;

import java.util.HashMap;
import java.util.Map;

/**
 * A group of list rows starting at a position, with values for its header.
 */
public class GroupItem {

    private final int startPosition;
    private final Map<String, Object> data = new HashMap<>();

    public GroupItem(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }
}
