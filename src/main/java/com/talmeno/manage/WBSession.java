/*
 * Tracks the open room in a lazily created singleton. addObservers binds the new Activity and
 * resets the load flag, the board's onPageFinished raises the flag, and clear drops both when the
 * room closes.
 */
package com.talmeno.manage;

import android.app.Activity;

/**
 * The whiteboard session of the open class room: the room screen the board serves and whether
 * the board page has finished loading (the board is sized only after that).
 */
public class WBSession {

    /** True once the board page has loaded; cleared when the room closes. */
    public static volatile boolean isPageFinish = false;

    private static WBSession instance;

    private Activity activity;

    public static synchronized WBSession getInstance() {
        if (instance == null) {
            instance = new WBSession();
        }
        return instance;
    }

    /**
     * Binds the session to the room screen that is being opened.
     */
    public void addObservers(Activity activity) {
        this.activity = activity;
        // Reset here so a new room waits for its own board page instead of seeing a flag left from
        // the previous room.
        isPageFinish = false;
    }

    /**
     * @return the room screen the session serves, or null when none
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Called by the board when its page has loaded.
     */
    public void onPageFinished() {
        // Raises the static flag even when no Activity is bound. Because the flag is volatile,
        // other threads see it at once.
        isPageFinish = true;
    }

    /**
     * Ends the session when the room closes.
     */
    public void clear() {
        activity = null;
        isPageFinish = false;
    }
}
