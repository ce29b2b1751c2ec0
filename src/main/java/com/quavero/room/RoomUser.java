/*
 * Builds a user from server JSON with defaults, keeping the raw property map beside the parsed
 * fields. Audio and video status come from that map, not from the fields. The render-state map is
 * a plain HashMap guarded by the object's lock through the synchronized methods; the public fields
 * have no such guard.
 */
package com.quavero.room;

import com.quavero.utils.AppRTCUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user in the room: id, name, role, devices and the room properties the server keeps for it
 * ("publishstate" says what it publishes: 0 nothing, 1 audio, 2 video, 3 both, 4 on stage but
 * muted). The render state remembers, per played stream, whether the small stream is shown and
 * what is muted.
 */
public class RoomUser {
    /**
     * State 4 has no constant, and audioStatus and videoStatus both return 0 for it.
     */
    public static final int PUBLISH_STATE_NONE = 0;
    public static final int PUBLISH_STATE_AUDIOONLY = 1;
    public static final int PUBLISH_STATE_VIDEOONLY = 2;
    public static final int PUBLISH_STATE_BOTH = 3;

    /**
     * Defaults to "", and optString also gives "" for a missing id.
     */
    public String peerId = "";
    public String nickName = "";
    public int role;
    /**
     * Set once from JSON, while getpublishstate reads the property map, so the two can differ once
     * the properties change.
     */
    public int publishState;
    public int watchStatus;
    public int audioPublished;
    public int videoPublished;
    public boolean hasAudio;
    public boolean hasVideo;
    public boolean canDraw;
    public boolean disableaudio;
    public boolean disablevideo;
    public boolean enableDualStream;
    /**
     * A ConcurrentHashMap rejects null keys and values. The constructor replaces this map with
     * jsonToMap1's result.
     */
    public ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();

    private final Map<String, RenderState> states = new HashMap<>();

    /** How one played stream of this user is shown. */
    private static final class RenderState {
        final boolean small;
        final boolean muteVideo;
        final boolean muteAudio;

        RenderState(boolean small, boolean muteVideo, boolean muteAudio) {
            this.small = small;
            this.muteVideo = muteVideo;
            this.muteAudio = muteAudio;
        }
    }

    public RoomUser() {
    }

    /** A user as the server lists it: {id, properties:{nickname, role, hasaudio, ...}}. */
    public RoomUser(JSONObject json) {
        // Null JSON leaves every field at its default.
        if (json == null) {
            return;
        }
        peerId = json.optString("id");
        JSONObject props = json.optJSONObject("properties");
        if (props == null) {
            // Without properties, only peerId is set.
            return;
        }
        try {
            // On failure, properties stays the empty map, yet the fields below are still read from
            // props.
            properties = AppRTCUtils.jsonToMap1(props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nickName = props.optString("nickname");
        role = props.optInt("role");
        hasAudio = props.optBoolean("hasaudio");
        hasVideo = props.optBoolean("hasvideo");
        canDraw = props.optBoolean("candraw");
        publishState = props.optInt("publishstate");
        disableaudio = props.optBoolean("disableaudio");
        disablevideo = props.optBoolean("disablevideo");
        // Only the integer 1 turns dual stream on; a missing key reads as 0.
        enableDualStream = props.optInt("ys_enabledualstream") == 1;
    }

    public int getPublishState() {
        return publishState;
    }

    /** The publish state of the camera named by tag ("" is the main one), from the properties. */
    public int getpublishstate(String tag) {
        // A null or "" tag gives "publishstate"; tag "screen" gives "publishstate:screen".
        String key = tag == null || tag.isEmpty() ? "publishstate" : "publishstate:" + tag;
        Object state = properties.get(key);
        // Numbers are truncated by intValue, so 3.0 gives 3. Numeric text such as "2" is parsed;
        // anything else, a missing key included, gives 0.
        if (state instanceof Number) {
            return ((Number) state).intValue();
        }
        if (state instanceof String) {
            try {
                return Integer.parseInt((String) state);
            } catch (NumberFormatException e) {
                return PUBLISH_STATE_NONE;
            }
        }
        return PUBLISH_STATE_NONE;
    }

    /** 1 when the user publishes audio (state 1 or 3), else 0. */
    public int audioStatus() {
        int state = getpublishstate("");
        return state == PUBLISH_STATE_AUDIOONLY || state == PUBLISH_STATE_BOTH ? 1 : 0;
    }

    /** 1 when the camera named by tag publishes video (state 2 or 3), else 0. */
    public int videoStatus(String tag) {
        int state = getpublishstate(tag);
        return state == PUBLISH_STATE_VIDEOONLY || state == PUBLISH_STATE_BOTH ? 1 : 0;
    }

    public synchronized void putState(String id, boolean small, boolean muteVideo, boolean muteAudio) {
        // Replaces any earlier state for the same id.
        states.put(id, new RenderState(small, muteVideo, muteAudio));
    }

    public synchronized boolean hasState(String id) {
        return states.containsKey(id);
    }

    public synchronized void removeState(String id) {
        states.remove(id);
    }

    /** Whether the small stream of that id is the one shown. */
    public synchronized boolean isSmall(String id) {
        RenderState state = states.get(id);
        // An unknown id counts as not small.
        return state != null && state.small;
    }

    @Override
    public String toString() {
        // Shows the publishState field, not the property-map value.
        return "RoomUser{peerId=" + peerId + ", nickName=" + nickName + ", role=" + role
                + ", publishState=" + publishState + "}";
    }
}
