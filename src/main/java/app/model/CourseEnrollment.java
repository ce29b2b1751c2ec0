package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import api.response.ContentListResponse;
import api.response.MemberResponse;
import w2.f_2;
import x2.c_2;

/**
 * With no serialVersionUID, changing fields alters the computed one. Serializing also fails unless
 * course and comments are null or of Serializable classes.
 */
public class CourseEnrollment implements Serializable {
    @c_2("id")
    public long id;
    @c_2("course")
    public MemberResponse course;
    /**
     * A new instance starts at type 1, not 0.
     */
    @c_2("type")
    public int type = 1;
    @c_2("lesson_count")
    public int lessonCount;
    /**
     * Nothing here keeps finishedLessonCount within 0..lessonCount, and lessonCount may be 0, so
     * guard any ratio of the two.
     */
    @c_2("user_lesson_finished_count")
    public int finishedLessonCount;
    @c_2("status")
    public int status;
    @c_2("comments")
    public ContentListResponse comments;
    @c_2("expired_at")
    public String expiredAt;

    public static CourseEnrollment parse(String json) {
        return new f_2().a(json, CourseEnrollment.class);
    }

    public static List<CourseEnrollment> parseList(String json) {
        // The anonymous subclass keeps ArrayList<CourseEnrollment> past erasure.
        Type lisType = new a_2<ArrayList<CourseEnrollment>>() {}.b();
        return new f_2().a(json, lisType);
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
