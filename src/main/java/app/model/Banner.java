/*
 * Holds one banner entry, an image url and a sort position, decoded from JSON by Gson through the
 * parse and parseList helpers.
 */
package app.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Banner图
 */
public class Banner implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public int id;

    /// 图片链接<br/>
    @SerializedName("url")
    public String url;

    /// 排序<br/>
    @SerializedName("sort")
    public int sort;

    /**
     * 解析成列表
     */
    public static List<Banner> parseList(String content) {
        // The TypeToken keeps ArrayList<Banner> at runtime. Gson keeps the array's order and does
        // not sort by the sort field.
        Type type = new TypeToken<ArrayList<Banner>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static Banner parse(String content) {
        // id is an int, so an id above 2147483647 in the JSON fails to parse with
        // JsonSyntaxException rather than wrapping.
        return new Gson().fromJson(content, Banner.class);
    }

    /// ID<br/>
    public int getId() {
        return this.id;
    }

    /// ID<br/>
    public void setId(int id) {
        this.id = id;
    }

    /// 图片链接<br/>
    public String getUrl() {
        return this.url;
    }

    /// 图片链接<br/>
    public void setUrl(String url) {
        this.url = url;
    }

    /// 排序<br/>
    public int getSort() {
        return this.sort;
    }

    /// 排序<br/>
    public void setSort(int sort) {
        this.sort = sort;
    }
}
