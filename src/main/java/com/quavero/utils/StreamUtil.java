/*
 * Finds a stream of a wanted kind by scanning a stream map for the first entry whose extension-id
 * suffix or "type" attribute matches.
 */
package com.quavero.utils;

import com.quavero.room.Stream;

import java.util.HashMap;

/** Looks up the room's streams. */
public class StreamUtil {

    /**
     * The first stream of a kind ("media", "screen"...): its extension id ends in ":kind" or its
     * attributes name that type; null when there is none. The map is read under the lock.
     */
    public static Stream getStreamByType(HashMap<String, Stream> streams, String type, String lock) {
        // Callers must pass the same lock object the map's writers synchronize on. "First" follows
        // HashMap iteration order, which is not defined.
        synchronized (lock) {
            for (Stream stream : streams.values()) {
                String extensionId = stream.getExtensionId();
                // The colon is part of the match, so "u1:screen" matches type "screen" but
                // "u1:fullscreen" does not. The attribute check runs only when the suffix check
                // fails.
                if (extensionId != null && extensionId.endsWith(":" + type)) {
                    return stream;
                }
                if (stream.attrMap != null && type.equals(stream.attrMap.get("type"))) {
                    return stream;
                }
            }
            return null;
        }
    }
}
