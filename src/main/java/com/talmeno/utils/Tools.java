/*
 * Holds two stateless helpers: isTure reads loosely typed room values as booleans, and isInView
 * hit-tests a raw touch against a view's screen rectangle.
 */
package com.talmeno.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Small helpers of the class room: loose boolean reading and touch hit tests.
 */
public class Tools {

    /**
     * Reads a room property as a boolean: true for Boolean.TRUE, the text "true" (any case) or a
     * non-zero number; false for anything else, null included.
     */
    public static boolean isTure(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates first, so 2.5 reads true but 0.5 reads false.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            try {
                // Numeric text must be a whole number: " 1 " is true and "0" false, while "1.0"
                // and "yes" are false.
                return Integer.parseInt(text) != 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * @return whether the touch lies within the view's bounds on screen
     */
    public static boolean isInView(MotionEvent event, View view) {
        if (event == null || view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        // Raw touch coordinates and getLocationOnScreen are both screen-absolute, so scrolling and
        // nesting do not matter. Left and top edges count as inside, right and bottom as outside:
        // a view at x 100 that is 50 wide covers 100 up to, but not including, 150.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
