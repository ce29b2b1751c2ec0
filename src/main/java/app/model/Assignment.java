/*
 * Represents an assignment decoded by Gson from JSON, with parse for one object and parseList for
 * an array. The getters and setters expose the same public fields that Gson writes, and the course
 * key is decoded into a nested MemberResponse object.
 */
package app.model;

import api.response.MemberResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业
 */
public class Assignment implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public long id;

    /// 作业名称<br/>
    @SerializedName("name")
    public String name;

    /// 作业说明<br/>
    @SerializedName("desc")
    public String desc;

    /// 期次<br/>
    @SerializedName("num")
    public int num;

    /// 内容<br/>
    @SerializedName("content")
    public String content;

    /// 对应课程<br/>
    @SerializedName("course")
    public MemberResponse course;

    /**
     * 解析成列表
     */
    public static List<Assignment> parseList(String content) {
        // The anonymous TypeToken preserves the element type so that Gson creates Assignment
        // objects. An empty JSON array gives an empty list, while empty input gives null.
        Type type = new TypeToken<ArrayList<Assignment>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static Assignment parse(String content) {
        // num is an int, so a quoted number like "3" still parses to 3. A fractional value such as
        // 3.5, or one beyond the int range, throws JsonSyntaxException.
        return new Gson().fromJson(content, Assignment.class);
    }

    /// ID<br/>
    public void setId(long id) {
        this.id = id;
    }

    /// 作业说明<br/>
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /// 作业名称<br/>
    public void setName(String name) {
        this.name = name;
    }

    /// 期次<br/>
    public int getNum() {
        return this.num;
    }

    /// 期次<br/>
    public void setNum(int num) {
        this.num = num;
    }

    /// 对应课程<br/>
    public MemberResponse getCourse() {
        return this.course;
    }

    /// 作业说明<br/>
    public String getDesc() {
        return this.desc;
    }

    /// 作业名称<br/>
    public String getName() {
        return this.name;
    }

    /// 内容<br/>
    public String getContent() {
        return this.content;
    }

    /// 内容<br/>
    public void setContent(String content) {
        this.content = content;
    }

    /// ID<br/>
    public long getId() {
        return this.id;
    }

    /// 对应课程<br/>
    public void setCourse(MemberResponse course) {
        this.course = course;
    }
}
