/*
 * Gson-mapped account with id, nickname, telephone, email and avatar fields, a profile object
 * typed ValueResponse and a children object typed DetailListResponse. parse reads one JSON object
 * and parseList reads a JSON array, and ProfileDetail.parseAccount also produces this type.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import api.response.DetailListResponse;
import api.response.ValueResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ParentAccount implements Serializable {
    @SerializedName("id")
    public long id;
    /**
     * The contact fields are plain strings with no format checks.
     */
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("telephone")
    public String telephone;
    @SerializedName("email")
    public String email;
    @SerializedName("avatar")
    public String avatar;
    /**
     * profile and children are nested JSON objects deserialized into the declared types; an absent
     * or null key leaves the field null.
     */
    @SerializedName("profile")
    public ValueResponse profile;
    @SerializedName("children")
    public DetailListResponse children;

    public static ParentAccount parse(String json) {
        return new Gson().fromJson(json, ParentAccount.class);
    }

    public static List<ParentAccount> parseList(String json) {
        Type lisType = new TypeToken<ArrayList<ParentAccount>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    /**
     * The getters and setters only read and write the public fields, so direct field access and
     * accessor calls see the same values.
     */
    public DetailListResponse getChildren() {
        return children;
    }

    public ValueResponse getProfile() {
        return profile;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setChildren(DetailListResponse children) {
        this.children = children;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProfile(ValueResponse profile) {
        this.profile = profile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
