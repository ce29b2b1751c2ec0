/*
 * Gson-mapped course record holding an id, name, thumbnail and favourite flag, plus three nested
 * objects: assets as ResultListResponse, teachers as OrderListResponse and comments as
 * ContentListResponse. parse reads one JSON object and parseList reads a JSON array through a
 * TypeToken, and each call creates a new Gson.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import api.response.ContentListResponse;
import api.response.OrderListResponse;
import api.response.ResultListResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CourseDetail implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public String name;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("assets")
    public ResultListResponse assets;
    @SerializedName("teachers")
    public OrderListResponse teachers;
    @SerializedName("comments")
    public ContentListResponse comments;
    @SerializedName("is_favour")
    public boolean isFavour;

    public static CourseDetail parse(String json) {
        return new Gson().fromJson(json, CourseDetail.class);
    }

    public static List<CourseDetail> parseList(String json) {
        Type lisType = new TypeToken<ArrayList<CourseDetail>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    public OrderListResponse getTeachers() {
        return teachers;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * The accessors follow the boolean bean style, isFavour and setFavour, while Gson reads and
     * writes the field directly by reflection.
     */
    public boolean isFavour() {
        return isFavour;
    }

    public ResultListResponse getAssets() {
        return assets;
    }

    public ContentListResponse getComments() {
        return comments;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTeachers(OrderListResponse teachers) {
        this.teachers = teachers;
    }

    public void setAssets(ResultListResponse assets) {
        this.assets = assets;
    }

    public void setComments(ContentListResponse comments) {
        this.comments = comments;
    }

    public void setFavour(boolean favour) {
        isFavour = favour;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
