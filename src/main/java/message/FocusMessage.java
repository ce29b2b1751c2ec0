/*
 * Parsed with Gson by field name, so the JSON keys must be peerId, isReturn and user; missing keys
 * leave null or false. Each constructor sets one field and leaves the others empty.
 */
package message;

import com.google.gson.Gson;
import com.quavero.room.RoomUser;

/**
 * The ToggleWindow room message: whose video goes into the large slot ({"peerId": ...,
 * "isReturn": ...}); without a peer id the teacher's. A user leaving the large slot is carried in
 * "user".
 */
public class FocusMessage {

    private String peerId;
    /**
     * Gson maps the key isReturn to this field by the field's name, not through the isReturn
     * getter.
     */
    private boolean isReturn;
    private RoomUser user;

    public FocusMessage(String peerId) {
        this.peerId = peerId;
    }

    public FocusMessage(RoomUser user) {
        this.user = user;
    }

    public static FocusMessage parse(String json) {
        return new Gson().fromJson(json, FocusMessage.class);
    }

    public String getPeerId() {
        return peerId;
    }

    public boolean isReturn() {
        return isReturn;
    }

    public RoomUser getUser() {
        return user;
    }
}
