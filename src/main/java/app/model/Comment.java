/*
 * Gson-mapped comment with an id, text content and a user field typed as SkuResponse. parse reads
 * one JSON object and parseList reads a JSON array into an ArrayList, using a new Gson each time.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import api.response.SkuResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Comment implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("user")
    public SkuResponse user;
    @SerializedName("content")
    public String content;

    public static Comment parse(String json) {
        return new Gson().fromJson(json, Comment.class);
    }

    public static List<Comment> parseList(String json) {
        // TypeToken captures ArrayList<Comment>, so the elements come back as Comment objects.
        Type lisType = new TypeToken<ArrayList<Comment>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    public SkuResponse getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUser(SkuResponse user) {
        this.user = user;
    }
}
