/*
 * Parses a stream announcement once into final identity fields, and keeps mutable per-stream flags
 * beside them: local, the two mutes and first-audio. The attribute map and subscribe counters are
 * public fields that callers read and update directly.
 */
package com.quavero.room;

import com.quavero.utils.AppRTCUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A published stream as the server announces it: {id, extensionId, audio, video, attributes}.
 * The extension id is "peerId" for a main camera, "peerId:kind" for others (yssmall, screen,
 * media...). The subscribe retry counters live here too.
 */
public class Stream {
    private final String streamId;
    private final String extensionId;
    private final boolean audio;
    private final boolean video;
    private boolean local;
    private boolean muteAudio;
    private boolean muteVideo;
    /**
     * Starts true; only setFirstAudio changes it.
     */
    private boolean firstAudio = true;

    /**
     * Stays empty when attributes are missing or fail to convert.
     */
    public HashMap<String, Object> attrMap = new HashMap<>();
    /** Subscribe attempts since the last success. */
    public int subCount;
    /** Seconds to wait before the next subscribe attempt. */
    public int subTime = 1;
    /** The stream's connection reported ready. */
    public boolean isConnected;

    public Stream(JSONObject json) {
        // optLong gives 0 for a missing id, making the id "0"; otherwise it is the decimal text,
        // e.g. 1024 gives "1024".
        streamId = "" + json.optLong("id");
        // A missing extensionId reads as "", and a missing audio or video flag reads as false.
        extensionId = json.optString("extensionId");
        audio = json.optBoolean("audio");
        video = json.optBoolean("video");
        JSONObject attributes = json.optJSONObject("attributes");
        if (attributes != null) {
            try {
                attrMap = (HashMap<String, Object>) AppRTCUtils.jsonToMap(attributes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getStreamId() {
        return streamId;
    }

    public String getExtensionId() {
        return extensionId;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public boolean isMuteVideo() {
        return muteVideo;
    }

    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
    }

    public boolean isFirstAudio() {
        return firstAudio;
    }

    public void setFirstAudio(boolean firstAudio) {
        this.firstAudio = firstAudio;
    }

    @Override
    public String toString() {
        return "Stream{" + streamId + ", " + extensionId + "}";
    }
}
