/*
 * Gson-mapped progress record that ties an id, an int status and a now string to a user
 * (SkuResponse), a user course (AccountResponse), a lesson (WalletResponse), a schedule
 * (ReviewResponse) and comments (ContentListResponse). parse maps one JSON object and parseList
 * maps an array to instances, with a new Gson per call.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import api.response.AccountResponse;
import api.response.ContentListResponse;
import api.response.ReviewResponse;
import api.response.SkuResponse;
import api.response.WalletResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LessonProgress implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("user")
    public SkuResponse user;
    /**
     * The keys userCourse and lessonSchedule are camelCase in the JSON, unlike the snake_case keys
     * in other models, so renaming them to snake_case would stop these fields from being filled.
     */
    @SerializedName("userCourse")
    public AccountResponse userCourse;
    @SerializedName("lesson")
    public WalletResponse lesson;
    @SerializedName("lessonSchedule")
    public ReviewResponse lessonSchedule;
    @SerializedName("comments")
    public ContentListResponse comments;
    @SerializedName("status")
    public int status;
    /**
     * now holds whatever string the JSON carries under that key; it is not parsed or compared
     * here.
     */
    @SerializedName("now")
    public String now;

    public static LessonProgress parse(String json) {
        return new Gson().fromJson(json, LessonProgress.class);
    }

    public static List<LessonProgress> parseList(String json) {
        Type lisType = new TypeToken<ArrayList<LessonProgress>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    public SkuResponse getUser() {
        return user;
    }

    public ReviewResponse getLessonSchedule() {
        return lessonSchedule;
    }

    public String getNow() {
        return now;
    }

    public int getStatus() {
        return status;
    }

    public AccountResponse getUserCourse() {
        return userCourse;
    }

    public WalletResponse getLesson() {
        return lesson;
    }

    public long getId() {
        return id;
    }

    public ContentListResponse getComments() {
        return comments;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUser(SkuResponse user) {
        this.user = user;
    }

    public void setLessonSchedule(ReviewResponse lessonSchedule) {
        this.lessonSchedule = lessonSchedule;
    }

    public void setComments(ContentListResponse comments) {
        this.comments = comments;
    }

    public void setLesson(WalletResponse lesson) {
        this.lesson = lesson;
    }

    public void setNow(String now) {
        this.now = now;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserCourse(AccountResponse userCourse) {
        this.userCourse = userCourse;
    }
}
