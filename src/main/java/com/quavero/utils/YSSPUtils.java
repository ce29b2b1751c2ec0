/*
 * Wraps per-file private SharedPreferences so callers pass values as Object. get picks the typed
 * getter from the default's class, and put picks the typed putter from the value's class. Each
 * call opens the file by name.
 */
package com.quavero.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's SharedPreferences values (strings, ints, longs, floats and booleans). */
public class YSSPUtils {

    public static boolean contains(Context context, String file, String key) {
        return prefs(context, file).contains(key);
    }

    /** The stored value, read as the default's type; the default when nothing is stored. */
    public static Object get(Context context, String file, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context, file);
        // The default decides the type, so it must match what was stored. Reading a key stored as
        // a String with an Integer default makes SharedPreferences throw ClassCastException.
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        }
        if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        }
        if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        // Every other type is handled as text, Double included. put with 1.5d stores "1.5", and
        // get with a 0.0 default returns that String, not a Double.
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /** Stores the value by its type (anything else as its text). */
    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after already sees the new value.
        editor.apply();
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
