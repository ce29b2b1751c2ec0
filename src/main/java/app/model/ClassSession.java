/*
 * Represents one scheduled class session decoded from JSON by Gson. The begin and end times arrive
 * and stay as raw strings; nothing here parses or compares them. teacher, lesson and userLessons
 * are nested objects decoded into CartResponse, WalletResponse and SkuListResponse respectively,
 * while capacity and userCount are plain ints.
 */
package app.model;

import api.response.CartResponse;
import api.response.SkuListResponse;
import api.response.WalletResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 课节
 */
public class ClassSession implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public long id;

    /// 开始时间<br/>
    @SerializedName("begin_at")
    public String beginAt;

    /// 结束时间<br/>
    @SerializedName("end_at")
    public String endAt;

    /// 状态<br/>
    @SerializedName("status")
    public int status;

    /**
     * Starts at 1 from the field initializer. Gson builds the object through the class's
     * no-argument constructor, so a payload without a type key keeps 1, while an explicit "type":
     * 0 overwrites it with 0. A JSON null also keeps 1, because Gson does not assign null to a
     * primitive.
     */
    @SerializedName("type")
    public int type = 1;

    /// 老师<br/>
    @SerializedName("teacher")
    public CartResponse teacher;

    /// 课时<br/>
    @SerializedName("lesson")
    public WalletResponse lesson;

    /**
     * Matched against the camel-case key userLessons, unlike the snake_case keys of the other
     * fields. A snake_case user_lessons key would not fill it.
     */
    @SerializedName("userLessons")
    public SkuListResponse userLessons;

    /// 班级容量<br/>
    @SerializedName("capacity")
    public int capacity;

    /// 班级人数<br/>
    @SerializedName("user_count")
    public int userCount;

    /**
     * 解析成列表
     */
    public static List<ClassSession> parseList(String content) {
        // The TypeToken keeps ArrayList<ClassSession> so that each element gets the same defaults,
        // including type 1 when the key is absent.
        Type type = new TypeToken<ArrayList<ClassSession>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static ClassSession parse(String content) {
        // Returns null for null or empty input; malformed JSON throws JsonSyntaxException.
        return new Gson().fromJson(content, ClassSession.class);
    }

    /// ID<br/>
    public void setId(long id) {
        this.id = id;
    }

    /// 结束时间<br/>
    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    /// 课时<br/>
    public WalletResponse getLesson() {
        return this.lesson;
    }

    /// 状态<br/>
    public int getStatus() {
        return this.status;
    }

    /// 老师<br/>
    public CartResponse getTeacher() {
        return this.teacher;
    }

    public int getType() {
        return this.type;
    }

    /// 班级人数<br/>
    public int getUserCount() {
        return this.userCount;
    }

    public SkuListResponse getUserLessons() {
        return this.userLessons;
    }

    /// 开始时间<br/>
    public String getBeginAt() {
        return this.beginAt;
    }

    /// 班级容量<br/>
    public int getCapacity() {
        return this.capacity;
    }

    /// ID<br/>
    public long getId() {
        return this.id;
    }

    /// 开始时间<br/>
    public void setBeginAt(String beginAt) {
        this.beginAt = beginAt;
    }

    /// 状态<br/>
    public void setStatus(int status) {
        this.status = status;
    }

    /// 班级人数<br/>
    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /// 班级容量<br/>
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /// 结束时间<br/>
    public String getEndAt() {
        return this.endAt;
    }

    /// 老师<br/>
    public void setTeacher(CartResponse teacher) {
        this.teacher = teacher;
    }

    public void setType(int type) {
        this.type = type;
    }

    /// 课时<br/>
    public void setLesson(WalletResponse lesson) {
        this.lesson = lesson;
    }

    public void setUserLessons(SkuListResponse userLessons) {
        this.userLessons = userLessons;
    }
}
