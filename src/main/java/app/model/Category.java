/*
 * Holds a category with an id, name, url and sort position, decoded from JSON by Gson. parse
 * handles one object and parseList an array, and the accessors read and write the same public
 * fields.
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
 * 分类
 */
public class Category implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public long id;

    /// 名称<br/>
    @SerializedName("name")
    public String name;

    /// 地址<br/>
    @SerializedName("url")
    public String url;

    /// 排序<br/>
    @SerializedName("sort")
    public int sort;

    /**
     * 解析成列表
     */
    public static List<Category> parseList(String content) {
        // The TypeToken subclass records the generic list type so that each element becomes a
        // Category.
        Type type = new TypeToken<ArrayList<Category>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static Category parse(String content) {
        // Missing keys leave id and sort at 0 and name and url null, so an id of 0 cannot be told
        // apart from an absent one.
        return new Gson().fromJson(content, Category.class);
    }

    /// ID<br/>
    public long getId() {
        return this.id;
    }

    /// 名称<br/>
    public String getName() {
        return this.name;
    }

    /// ID<br/>
    public void setId(long id) {
        this.id = id;
    }

    /// 地址<br/>
    public void setUrl(String url) {
        this.url = url;
    }

    /// 地址<br/>
    public String getUrl() {
        return this.url;
    }

    /// 名称<br/>
    public void setName(String name) {
        this.name = name;
    }

    /// 排序<br/>
    public void setSort(int sort) {
        this.sort = sort;
    }

    /// 排序<br/>
    public int getSort() {
        return this.sort;
    }
}
