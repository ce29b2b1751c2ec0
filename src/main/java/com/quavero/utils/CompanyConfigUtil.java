/*
 * Reads one switch as the character at a position of the room's "chairmancontrol" string, and only
 * '1' turns it on. A missing key reads as "", so it and a short string or a negative index give
 * false. With "0110", index 2 is true and index 7 false.
 */
package com.quavero.utils;

import org.json.JSONObject;

/**
 * The room's feature switches: the room's "chairmancontrol" text holds one '0'/'1' per feature
 * (e.g. 91 audio bitrate in the offer, 102 wait for the whiteboard before connecting).
 */
public class CompanyConfigUtil {

    /** Whether the feature at that index is on in the room's properties. */
    public static boolean getChairmanConfigure(JSONObject room, int index) {
        if (room == null || index < 0) {
            return false;
        }
        String flags = room.optString("chairmancontrol", "");
        return index < flags.length() && flags.charAt(index) == '1';
    }
}
