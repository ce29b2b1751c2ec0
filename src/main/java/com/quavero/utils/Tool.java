/*
 * Groups stateless helpers the room code shares: a bitrate estimate, extension-id parsing, an IPv4
 * check, a clock, and tolerant number reads.
 */
package com.quavero.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.regex.Pattern;

/** Small helpers of the room SDK. */
public class Tool {

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /** Bits per pixel of a moving camera picture. */
    private static final double BITS_PER_PIXEL = 0.1;

    /** The top video bitrate in kbps for a picture of that many pixels at that frame rate. */
    public static int getMaxBPS(int pixels, int fps) {
        // Multiplies pixels × fps × 0.1 bits and divides by 1000 for kbps, rounded, with a floor
        // of 64. For example, 640×480 = 307200 px at 15 fps gives 460.8, so 461, while 160×120 at
        // 10 fps gives 19.2 and is raised to 64.
        return (int) Math.max(64, Math.round(pixels * (double) fps * BITS_PER_PIXEL / 1000));
    }

    /** The peer id of an extension id "peerId[:kind]". */
    public static String getPeerIdBygetExtensionId(String extensionId) {
        if (extensionId == null) {
            return null;
        }
        // Cuts at the first colon, so "a:b:c" gives "a"; an id without a colon is returned whole.
        int colon = extensionId.indexOf(':');
        return colon < 0 ? extensionId : extensionId.substring(0, colon);
    }

    /** Now, in ms. */
    public static long getTs() {
        return System.currentTimeMillis();
    }

    /** Whether the text is a dotted IPv4 address. */
    public static boolean isIp(String text) {
        return text != null && IPV4.matcher(text).matches();
    }

    /** The int under the key (a number or numeric text); 0 when absent or not a number. */
    public static Integer optInt(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        // Fractions truncate, so 3.9 gives 3. Text is trimmed first: " 42 " gives 42, but "4.5"
        // gives 0. The result is never null.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** A JSON object with one number. */
    public static JSONObject toJson(String key, long value) {
        JSONObject json = new JSONObject();
        try {
            // If put fails, the exception is only printed and the empty object is returned.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** A number or numeric text as a long; -1 for anything else. */
    public static long toLong(Object value) {
        // Fractions truncate, so 2.7 gives 2, and "12" gives 12. A stored -1 cannot be told apart
        // from an unreadable value.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
}
