/*
 * Gson-mapped selection record that pairs an id and a string type with a course object typed
 * MemberResponse. parse reads a JSON object and parseList reads a JSON array, each with a new
 * Gson.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import api.response.MemberResponse;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class CourseSelection implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("type")
    public String type;
    @SerializedName("course")
    public MemberResponse course;

    public static CourseSelection parse(String json) {
        return new Gson().fromJson(json, CourseSelection.class);
    }

    public static List<CourseSelection> parseList(String json) {
        Type lisType = new TypeToken<ArrayList<CourseSelection>>() {}.getType();
        return new Gson().fromJson(json, lisType);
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
