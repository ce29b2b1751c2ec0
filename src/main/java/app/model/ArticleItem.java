package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import w2.f_2;
import x2.c_2;

/**
 * With no serialVersionUID declared, the computed one changes whenever fields change, and
 * previously serialized copies stop loading.
 */
public class ArticleItem implements Serializable {
    @c_2("id")
    public long id;
    @c_2("name")
    public String name;
    @c_2("desc")
    public String desc;
    @c_2("thumb")
    public String thumb;
    @c_2("content")
    public String content;

    public static ArticleItem parse(String json) {
        return new f_2().a(json, ArticleItem.class);
    }

    public static List<ArticleItem> parseList(String json) {
        // The empty braces create an anonymous subclass, which keeps ArrayList<ArticleItem> past
        // erasure.
        Type lisType = new a_2<ArrayList<ArticleItem>>() {}.b();
        return new f_2().a(json, lisType);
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
