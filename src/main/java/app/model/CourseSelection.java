package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import api.response.MemberResponse;
import w2.f_2;
import x2.c_2;

public class CourseSelection implements Serializable {
    @c_2("id")
    public long id;
    /**
     * type is a String here, while CourseEnrollment keeps its type as an int.
     */
    @c_2("type")
    public String type;
    @c_2("course")
    public MemberResponse course;

    public static CourseSelection parse(String json) {
        return new f_2().a(json, CourseSelection.class);
    }

    public static List<CourseSelection> parseList(String json) {
        // The empty braces create an anonymous subclass, which keeps ArrayList<CourseSelection>
        // past erasure.
        Type lisType = new a_2<ArrayList<CourseSelection>>() {}.b();
        return new f_2().a(json, lisType);
    }

    public String getType() {
        return type;
    }

    public MemberResponse getCourse() {
        return course;
    }

    public long getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCourse(MemberResponse course) {
        this.course = course;
    }

    public void setId(long id) {
        this.id = id;
    }
}
