/*
 * Gson-mapped enrollment record holding a course object typed MemberResponse, a type code, lesson
 * counts, a status, comments and an expiry string. parse turns one JSON object into an instance
 * and parseList turns an array into an ArrayList, each through its own Gson.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import api.response.ContentListResponse;
import api.response.MemberResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CourseEnrollment implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("course")
    public MemberResponse course;
    @SerializedName("type")
    public int type = 1;
    @SerializedName("lesson_count")
    public int lessonCount;
    /**
     * finishedLessonCount and lessonCount are independent ints, and nothing here checks that the
     * finished count stays at or below the total.
     */
    @SerializedName("user_lesson_finished_count")
    public int finishedLessonCount;
    @SerializedName("status")
    public int status;
    @SerializedName("comments")
    public ContentListResponse comments;
    @SerializedName("expired_at")
    public String expiredAt;

    public static CourseEnrollment parse(String json) {
        return new Gson().fromJson(json, CourseEnrollment.class);
    }

    public static List<CourseEnrollment> parseList(String json) {
        Type lisType = new TypeToken<ArrayList<CourseEnrollment>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getFinishedLessonCount() {
        return finishedLessonCount;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public ContentListResponse getComments() {
        return comments;
    }

    public long getId() {
        return id;
    }

    public void setFinishedLessonCount(int finishedLessonCount) {
        this.finishedLessonCount = finishedLessonCount;
    }

    public MemberResponse getCourse() {
        return course;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCourse(MemberResponse course) {
        this.course = course;
    }

    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }

    public void setComments(ContentListResponse comments) {
        this.comments = comments;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
