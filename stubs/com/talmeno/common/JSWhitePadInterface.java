// Stands in for the whiteboard SDK's JavaScript bridge of the board page (not served); the stand-in board has no page script, so there is nothing to bridge.
package com.talmeno.common;

public class JSWhitePadInterface {

    private static JSWhitePadInterface instance;

    public static synchronized JSWhitePadInterface getInstance() {
        if (instance == null) {
            instance = new JSWhitePadInterface();
        }
        return instance;
    }

    public void clear() {
        instance = null;
    }
}
