/*
 * Gson-mapped model holding the list of AvatarInfo entries that arrive under the JSON key "user".
 */
package app.data.model;

import message.AvatarInfo;

import java.io.Serializable;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class UserResponse implements Serializable {
    @SerializedName("user")
    public List<AvatarInfo> users;

    public List<AvatarInfo> getUsers() {
        return users;
    }

    public void setUsers(List<AvatarInfo> users) {
        this.users = users;
    }

    /**
     * Creates a new Gson on each call and maps the whole text onto a UserResponse.
     */
    public static UserResponse fromJson(String textValue) {
        Gson converter = new Gson();
        return converter.fromJson(textValue, UserResponse.class);
    }
}
