package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import api.response.AccountResponse;
import api.response.ContentListResponse;
import api.response.ReviewResponse;
import api.response.SkuResponse;
import api.response.WalletResponse;
import w2.f_2;
import x2.c_2;

/**
 * With no serialVersionUID declared, changing fields alters the computed one and breaks earlier
 * serialized copies.
 */
public class LessonProgress implements Serializable {
    @c_2("id")
    public long id;
    /**
     * Serializing fails unless user, userCourse, lesson, lessonSchedule and comments are each null
     * or of a Serializable class.
     */
    @c_2("user")
    public SkuResponse user;
    @c_2("userCourse")
    public AccountResponse userCourse;
    @c_2("lesson")
    public WalletResponse lesson;
    @c_2("lessonSchedule")
    public ReviewResponse lessonSchedule;
    @c_2("comments")
    public ContentListResponse comments;
    @c_2("status")
    public int status;
    /**
     * now stays as text and is not parsed here.
     */
    @c_2("now")
    public String now;

    public static LessonProgress parse(String json) {
        return new f_2().a(json, LessonProgress.class);
    }

    public static List<LessonProgress> parseList(String json) {
        // The anonymous subclass keeps ArrayList<LessonProgress> past erasure.
        Type lisType = new a_2<ArrayList<LessonProgress>>() {}.b();
        return new f_2().a(json, lisType);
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
