/*
 * Gson-mapped profile with an id, a nickname, an int gender code and a birth_date string.
 * parseList reads a JSON array of profiles, while parseAccount reads JSON into a ParentAccount
 * rather than a ProfileDetail.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProfileDetail implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("gender")
    public int gender;
    @SerializedName("birth_date")
    public String birthDate;

    public static List<ProfileDetail> parseList(String json) {
        Type lisType = new TypeToken<ArrayList<ProfileDetail>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    /**
     * The input must carry ParentAccount's keys, such as nickname, telephone and children;
     * ProfileDetail's own fields play no part in this parse.
     */
    public static ParentAccount parseAccount(String json) {
        return new Gson().fromJson(json, ParentAccount.class);
    }

    public String getBirthDate() {
        return birthDate;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
