/*
 * Holds a user's gender code and intro text, decoded from JSON by Gson through parse or parseList,
 * with accessors over the same public fields.
 */
package app.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息
 */
public class UserProfile implements Serializable {

    /// 性别<br/>
    @SerializedName("gender")
    public int gender;

    /// 个人简介<br/>
    @SerializedName("intro")
    public String intro;

    /**
     * 解析成列表
     */
    public static List<UserProfile> parseList(String content) {
        // The TypeToken captures ArrayList<UserProfile> so that elements become UserProfile
        // objects.
        Type type = new TypeToken<ArrayList<UserProfile>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static UserProfile parse(String content) {
        // A missing gender reads as 0 and a missing intro as null; a quoted gender like "1" still
        // parses to 1.
        return new Gson().fromJson(content, UserProfile.class);
    }

    /// 性别<br/>
    public int getGender() {
        return this.gender;
    }

    /// 性别<br/>
    public void setGender(int gender) {
        this.gender = gender;
    }

    /// 个人简介<br/>
    public void setIntro(String intro) {
        this.intro = intro;
    }

    /// 个人简介<br/>
    public String getIntro() {
        return this.intro;
    }
}
