/*
 * Turns org.json trees into Java collections by mutual recursion. fill copies an object's entries
 * and toList copies an array's items. For each value, toJava decides whether to recurse into an
 * object, recurse into an array or keep the value as it is.
 */
package com.quavero.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JSON to Java collections for the room's messages and properties: objects become HashMaps and
 * arrays ArrayLists, all the way down; JSON null stays JSONObject.NULL.
 */
public class AppRTCUtils {

    /** Converts an object deeply into a HashMap. */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        return fill(new HashMap<String, Object>(), json);
    }

    /** Converts an object deeply into a ConcurrentHashMap (its values are never null). */
    public static ConcurrentHashMap<String, Object> jsonToMap1(JSONObject json) throws JSONException {
        return fill(new ConcurrentHashMap<String, Object>(), json);
    }

    /**
     * Generic over the map type so both entry points share one loop. A null json returns the map
     * it was given, so callers get an empty map, never null.
     */
    private static <M extends Map<String, Object>> M fill(M map, JSONObject json) throws JSONException {
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.get(i)));
        }
        return list;
    }

    /**
     * Numbers, strings and booleans come back as the same objects. Inner objects always go through
     * jsonToMap, so under jsonToMap1 only the outer map is a ConcurrentHashMap.
     */
    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }
}
