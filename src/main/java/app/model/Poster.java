/*
 * Holds a poster image with an id, a full url and a thumb url, decoded from JSON by Gson through
 * parse or parseList.
 */
package app.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Poster implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public int id;

    /// 图片链接<br/>
    @SerializedName("url")
    public String url;

    /**
     * Filled from the thumb key. It stays null when that key is absent, whatever url holds.
     */
    @SerializedName("thumb")
    public String thumb;

    /**
     * 解析成列表
     */
    public static List<Poster> parseList(String content) {
        // The TypeToken captures the list element type so that entries become Poster objects.
        Type type = new TypeToken<ArrayList<Poster>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static Poster parse(String content) {
        // Returns null for null or empty input; an id beyond the int range throws
        // JsonSyntaxException.
        return new Gson().fromJson(content, Poster.class);
    }

    /// ID<br/>
    public int getId() {
        return this.id;
    }

    /// 图片链接<br/>
    public void setUrl(String url) {
        this.url = url;
    }

    /// ID<br/>
    public void setId(int id) {
        this.id = id;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /// 图片链接<br/>
    public String getUrl() {
        return this.url;
    }
}
