/*
 * Represents a course package decoded from JSON by Gson. It holds a name, a float price, a
 * thumbnail, the courses key decoded as a MemberListResponse, an item key decoded as a
 * PayloadResponse, and an int course_balance. parse reads one object and parseList an array, and
 * all accessors act on the same public fields that Gson fills.
 */
package app.model;

import api.response.MemberListResponse;
import api.response.PayloadResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程套餐
 */
public class ProductPackage implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public long id;

    /// 套餐名称<br/>
    @SerializedName("name")
    public String name;

    /// 套餐价格<br/>
    @SerializedName("price")
    public float price;

    /// 宣传图<br/>
    @SerializedName("thumb")
    public String thumb;

    /// 课程<br/>
    @SerializedName("courses")
    public MemberListResponse courses;

    /**
     * Decoded from the item key as a nested PayloadResponse; null when the key is missing.
     */
    @SerializedName("item")
    public PayloadResponse item;

    /**
     * Read from course_balance as an int. An absent key or a JSON null leaves 0, and a fractional
     * value such as 1.5 throws JsonSyntaxException.
     */
    @SerializedName("course_balance")
    public int courseBalance;

    /**
     * 解析成列表
     */
    public static List<ProductPackage> parseList(String content) {
        // The TypeToken keeps ArrayList<ProductPackage> so that elements are built as packages.
        Type type = new TypeToken<ArrayList<ProductPackage>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static ProductPackage parse(String content) {
        // price is narrowed from double to float, so 99.9 is stored as the nearest float value.
        return new Gson().fromJson(content, ProductPackage.class);
    }

    /// ID<br/>
    public void setId(long id) {
        this.id = id;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getName() {
        return this.name;
    }

    /// 套餐价格<br/>
    public float getPrice() {
        return this.price;
    }

    public String getThumb() {
        return this.thumb;
    }

    /// 套餐名称<br/>
    public void setName(String name) {
        this.name = name;
    }

    /// 课程<br/>
    public MemberListResponse getCourses() {
        return this.courses;
    }

    public PayloadResponse getItem() {
        return this.item;
    }

    /// 套餐价格<br/>
    public void setPrice(float price) {
        this.price = price;
    }

    /// 课程<br/>
    public void setCourses(MemberListResponse courses) {
        this.courses = courses;
    }

    /// ID<br/>
    public long getId() {
        return this.id;
    }

    public void setItem(PayloadResponse item) {
        this.item = item;
    }

    public int getCourseBalance() {
        return this.courseBalance;
    }

    public void setCourseBalance(int courseBalance) {
        this.courseBalance = courseBalance;
    }
}
