/*
 * A two-field value object that Gson fills by field name from JSON, or that the two-argument
 * constructor fills directly; it can be Java-serialized.
 */
package message;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A user's picture in the class room: the showTrophy message's payload and an entry of the room's
 * record ({"userId": peer id, "url": picture}).
 */
public class AvatarInfo implements Serializable {

    private String userId;

    private String url;

    /**
     * Leaves both fields null; keys missing from the JSON given to parse also leave their fields
     * null.
     */
    public AvatarInfo() {
    }

    public AvatarInfo(String userId, String url) {
        this.userId = userId;
        this.url = url;
    }

    /** Reads {"userId", "url"}; throws on text that is not such JSON. */
    public static AvatarInfo parse(String json) {
        return new Gson().fromJson(json, AvatarInfo.class);
    }

    public String getUserId() {
        return userId;
    }

    public String getUrl() {
        return url;
    }
}
