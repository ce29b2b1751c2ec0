package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import api.response.DetailListResponse;
import api.response.ValueResponse;
import w2.f_2;
import x2.c_2;

/**
 * With no serialVersionUID, changing fields alters the computed one. Serializing fails unless
 * profile and children are null or of Serializable classes.
 */
public class ParentAccount implements Serializable {
    @c_2("id")
    public long id;
    @c_2("nickname")
    public String nickname;
    @c_2("telephone")
    public String telephone;
    @c_2("email")
    public String email;
    @c_2("avatar")
    public String avatar;
    @c_2("profile")
    public ValueResponse profile;
    @c_2("children")
    public DetailListResponse children;

    public static ParentAccount parse(String json) {
        return new f_2().a(json, ParentAccount.class);
    }

    public static List<ParentAccount> parseList(String json) {
        // The empty braces create an anonymous subclass, which keeps ArrayList<ParentAccount> past
        // erasure.
        Type lisType = new a_2<ArrayList<ParentAccount>>() {}.b();
        return new f_2().a(json, lisType);
    }

    public DetailListResponse getChildren() {
        return children;
    }

    public ValueResponse getProfile() {
        return profile;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setChildren(DetailListResponse children) {
        this.children = children;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProfile(ValueResponse profile) {
        this.profile = profile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
