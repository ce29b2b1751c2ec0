/*
 * Holds an instructor's id, nickname, avatar, follow flag and lesson count, decoded from JSON by
 * Gson through parse or parseList. The accessors and Gson share the same public fields, and no
 * setter is called during parsing.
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
 * 老师
 */
public class Instructor implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public long id;

    /// 昵称<br/>
    @SerializedName("nickname")
    public String nickname;

    /// 头像<br/>
    @SerializedName("avatar")
    public String avatar;

    /// 是否关注<br/>
    @SerializedName("is_favour")
    public boolean isFavour;

    /// 总课数<br/>
    @SerializedName("lesson_count")
    public int lessonCount;

    /**
     * 解析成列表
     */
    public static List<Instructor> parseList(String content) {
        // The TypeToken captures the list element type; without it, Gson could not know to build
        // Instructor objects.
        Type type = new TypeToken<ArrayList<Instructor>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static Instructor parse(String content) {
        // An is_favour given as the JSON string "true" is also read as true. When absent it
        // defaults to false, and an absent lesson_count gives 0.
        return new Gson().fromJson(content, Instructor.class);
    }

    /// ID<br/>
    public void setId(long id) {
        this.id = id;
    }

    /// ID<br/>
    public long getId() {
        return this.id;
    }

    /// 是否关注<br/>
    public boolean isFavour() {
        return this.isFavour;
    }

    /// 头像<br/>
    public String getAvatar() {
        return this.avatar;
    }

    /// 昵称<br/>
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /// 昵称<br/>
    public String getNickname() {
        return this.nickname;
    }

    /// 头像<br/>
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /// 是否关注<br/>
    public void setFavour(boolean favour) {
        this.isFavour = favour;
    }

    /// 总课数<br/>
    public int getLessonCount() {
        return this.lessonCount;
    }

    /// 总课数<br/>
    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }
}
