/*
 * Gson-mapped article record with id, name, description, thumbnail and content, read from the JSON
 * keys named in its @SerializedName annotations. parse builds one item from a JSON object and
 * parseList builds an ArrayList from a JSON array, and each call creates a new Gson instance.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ArticleItem implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public String name;
    @SerializedName("desc")
    public String desc;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("content")
    public String content;

    public static ArticleItem parse(String json) {
        return new Gson().fromJson(json, ArticleItem.class);
    }

    public static List<ArticleItem> parseList(String json) {
        // The anonymous TypeToken subclass keeps the generic element type that a plain class
        // literal would lose to erasure, so Gson builds ArticleItem elements rather than maps.
        Type lisType = new TypeToken<ArrayList<ArticleItem>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setName(String name) {
        this.name = name;
    }

}
