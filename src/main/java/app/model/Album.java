/*
 * Maps an album JSON object onto public fields through Gson, with parse for one object and
 * parseList for an array. The getters and setters touch the same fields that Gson fills by
 * reflection, and the images key is decoded into a nested SectionListResponse.
 */
package app.model;

import api.response.SectionListResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public long id;

    /// 名称<br/>
    @SerializedName("name")
    public String name;

    /// 描述<br/>
    @SerializedName("desc")
    public String desc;

    /// 月龄<br/>
    @SerializedName("month_age")
    public String monthAge;

    /// 是否收藏<br/>
    @SerializedName("is_favour")
    public boolean isFavour;

    /**
     * Decoded as a nested object of that type. An absent or null images key leaves this field
     * null, so readers of getImages must handle null.
     */
    @SerializedName("images")
    public SectionListResponse images;

    /**
     * 解析成列表
     */
    public static List<Album> parseList(String content) {
        // The TypeToken captures ArrayList<Album> so that Gson builds Album elements rather than
        // untyped maps.
        Type type = new TypeToken<ArrayList<Album>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static Album parse(String content) {
        // An id outside the long range, or non-numeric text such as "abc" for id, makes Gson throw
        // JsonSyntaxException.
        return new Gson().fromJson(content, Album.class);
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFavour() {
        return this.isFavour;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setMonthAge(String monthAge) {
        this.monthAge = monthAge;
    }

    public SectionListResponse getImages() {
        return this.images;
    }

    public String getName() {
        return this.name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFavour(boolean favour) {
        this.isFavour = favour;
    }

    public String getMonthAge() {
        return this.monthAge;
    }

    public void setImages(SectionListResponse images) {
        this.images = images;
    }
}
