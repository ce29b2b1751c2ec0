// Stands in for the whiteboard SDK's document download queue (not served); the stand-in board downloads nothing, so closing the room only drops the queue.
package com.talmeno.utils;

public class FileDownLoad {

    private static FileDownLoad instance;

    public static synchronized FileDownLoad getInstance() {
        if (instance == null) {
            instance = new FileDownLoad();
        }
        return instance;
    }

    public void clear() {
        instance = null;
    }
}
