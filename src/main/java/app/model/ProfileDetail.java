package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import w2.f_2;
import x2.c_2;

public class ProfileDetail implements Serializable {
    @c_2("id")
    public long id;
    @c_2("nickname")
    public String nickname;
    /**
     * gender is 0 when not set.
     */
    @c_2("gender")
    public int gender;
    @c_2("birth_date")
    public String birthDate;

    public static List<ProfileDetail> parseList(String json) {
        // The anonymous subclass keeps ArrayList<ProfileDetail> past erasure.
        Type lisType = new a_2<ArrayList<ProfileDetail>>() {}.b();
        return new f_2().a(json, lisType);
    }

    /**
     * Returns a ParentAccount, not a ProfileDetail. For this class there is only the list parser.
     */
    public static ParentAccount parseAccount(String json) {
        return new f_2().a(json, ParentAccount.class);
    }

    public String getBirthDate() {
        return birthDate;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
