package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import api.response.SkuResponse;
import w2.f_2;
import x2.c_2;

/**
 * With no serialVersionUID, changing fields breaks earlier serialized copies. Serializing fails
 * unless user is null or Serializable.
 */
public class Comment implements Serializable {
    @c_2("id")
    public long id;
    @c_2("user")
    public SkuResponse user;
    @c_2("content")
    public String content;

    public static Comment parse(String json) {
        return new f_2().a(json, Comment.class);
    }

    public static List<Comment> parseList(String json) {
        // The anonymous subclass keeps ArrayList<Comment> past erasure.
        Type lisType = new a_2<ArrayList<Comment>>() {}.b();
        return new f_2().a(json, lisType);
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
