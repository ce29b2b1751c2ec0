// Stands in for the whiteboard SDK's board manager singleton (not served); the room screen only drops it when the room closes.
package com.talmeno.manage;

public class WhiteBoardManager {

    private static WhiteBoardManager instance;

    public static synchronized WhiteBoardManager getInstance() {
        if (instance == null) {
            instance = new WhiteBoardManager();
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }
}
