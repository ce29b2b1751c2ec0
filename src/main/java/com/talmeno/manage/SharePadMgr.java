/*
 * Holds one process-wide Context in a lazily created singleton. The room sets it on open and
 * clears it on close, and readers get null in between.
 */
package com.talmeno.manage;

import android.content.Context;

/**
 * Keeps the context the shared drawing pad draws with while a class room is open.
 */
public class SharePadMgr {

    private static SharePadMgr instance;

    /**
     * A strong reference, so the Context set here stays reachable until clear or the next
     * setContext.
     */
    private Context context;

    public static synchronized SharePadMgr getInstance() {
        if (instance == null) {
            instance = new SharePadMgr();
        }
        return instance;
    }

    /**
     * Sets the room screen the pad draws for.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return the context the pad draws with, or null when no room is open
     */
    public Context getContext() {
        return context;
    }

    /**
     * Forgets the room screen when the room closes.
     */
    public void clear() {
        context = null;
    }
}
