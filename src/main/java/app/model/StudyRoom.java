/*
 * Describes a live room as decoded from JSON by Gson. It holds identifiers, a name, begin, end and
 * now times as raw strings, two room passwords, a demo flag, and a lessonSchedule object decoded
 * as a ReviewResponse. Nothing here compares now with beginAt or endAt, so any check of whether a
 * room is open is left to callers reading these strings. parse and parseList are the entry points,
 * and the accessors share the fields that Gson fills.
 */
package app.model;

import api.response.ReviewResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播间
 */
public class StudyRoom implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public long id;

    /// 直播间名称<br/>
    @SerializedName("name")
    public String name;

    /// 房间号<br/>
    @SerializedName("room_id")
    public String roomId;

    /// 开始时间<br/>
    @SerializedName("begin_at")
    public String beginAt;

    /// 结束时间<br/>
    @SerializedName("end_at")
    public String endAt;

    /// 昵称<br/>
    @SerializedName("nickname")
    public String nickname;

    /// 用户房间密码<br/>
    @SerializedName("user_password")
    public String userPassword;

    /// 助教房间密码<br/>
    @SerializedName("supervisor_password")
    public String supervisorPassword;

    /// 创建时间<br/>
    @SerializedName("created_at")
    public String createdAt;

    /**
     * userId is a String, so a numeric user_id such as 1001 in the JSON is stored as the text
     * "1001".
     */
    @SerializedName("user_id")
    public String userId;

    /**
     * Read from is_demo; an absent key or a JSON null leaves false.
     */
    @SerializedName("is_demo")
    public boolean isDemo;

    /// 当前时间<br/>
    @SerializedName("now")
    public String now;

    /// 课程安排<br/>
    @SerializedName("lessonSchedule")
    public ReviewResponse lessonSchedule;

    /**
     * 解析成列表
     */
    public static List<StudyRoom> parseList(String content) {
        // The TypeToken captures the list element type so that each entry becomes a StudyRoom.
        Type type = new TypeToken<ArrayList<StudyRoom>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static StudyRoom parse(String content) {
        // roomId is also a String, so both "room_id": 5 and "room_id": "5" give "5".
        // lessonSchedule is matched only by the camel-case key lessonSchedule and stays null when
        // that key is missing.
        return new Gson().fromJson(content, StudyRoom.class);
    }

    /// ID<br/>
    public void setId(long id) {
        this.id = id;
    }

    /// 创建时间<br/>
    public String getCreatedAt() {
        return this.createdAt;
    }

    /// 结束时间<br/>
    public String getEndAt() {
        return this.endAt;
    }

    /// ID<br/>
    public long getId() {
        return this.id;
    }

    /// 昵称<br/>
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /// 直播间名称<br/>
    public String getName() {
        return this.name;
    }

    /// 昵称<br/>
    public String getNickname() {
        return this.nickname;
    }

    /// 房间号<br/>
    public String getRoomId() {
        return this.roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /// 用户房间密码<br/>
    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * Defaults to false, so a room from a payload without is_demo reads as not a demo here.
     */
    public boolean isDemo() {
        return this.isDemo;
    }

    /// 开始时间<br/>
    public String getBeginAt() {
        return this.beginAt;
    }

    /// 创建时间<br/>
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /// 结束时间<br/>
    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    /// 直播间名称<br/>
    public void setName(String name) {
        this.name = name;
    }

    /// 课程安排<br/>
    public ReviewResponse getLessonSchedule() {
        return this.lessonSchedule;
    }

    /// 房间号<br/>
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /// 当前时间<br/>
    public void setNow(String now) {
        this.now = now;
    }

    /// 助教房间密码<br/>
    public void setSupervisorPassword(String supervisorPassword) {
        this.supervisorPassword = supervisorPassword;
    }

    /// 当前时间<br/>
    public String getNow() {
        return this.now;
    }

    /// 助教房间密码<br/>
    public String getSupervisorPassword() {
        return this.supervisorPassword;
    }

    /// 用户房间密码<br/>
    public String getUserPassword() {
        return this.userPassword;
    }

    /// 开始时间<br/>
    public void setBeginAt(String beginAt) {
        this.beginAt = beginAt;
    }

    /// 课程安排<br/>
    public void setLessonSchedule(ReviewResponse lessonSchedule) {
        this.lessonSchedule = lessonSchedule;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Writes the same field that isDemo reads and that is_demo fills during parsing.
     */
    public void setDemo(boolean isDemo) {
        this.isDemo = isDemo;
    }
}
