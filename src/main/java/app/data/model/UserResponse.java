package app.data.model;

import user.User;

import java.io.Serializable;
import java.util.List;

import w2.f_2;

import x2.c_2;

public class UserResponse implements Serializable {
    @c_2("user")
    public List<User> users;

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * Creates a new converter on every call and passes the text through unchanged.
     */
    public static UserResponse fromJson(String textValue) {
        f_2 converter = new f_2();
        return converter.a(textValue, UserResponse.class);
    }
}
