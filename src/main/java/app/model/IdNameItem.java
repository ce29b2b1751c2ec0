package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import w2.f_2;
import x2.c_2;

/**
 * With no serialVersionUID declared, adding or removing a field breaks previously serialized
 * copies.
 */
public class IdNameItem implements Serializable {
    @c_2("id")
    public long id;
    @c_2("name")
    public String name;

    public static IdNameItem parse(String json) {
        return new f_2().a(json, IdNameItem.class);
    }

    public static List<IdNameItem> parseList(String json) {
        // The anonymous subclass keeps the generic list type past erasure.
        Type lisType = new a_2<ArrayList<IdNameItem>>() {}.b();
        return new f_2().a(json, lisType);
    }

    public long getId() {
        return id;
    }
    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
