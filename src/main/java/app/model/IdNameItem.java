/*
 * Minimal Gson-mapped pair of a long id and a name. parse reads one JSON object, and parseList
 * reads an array into an ArrayList through a TypeToken.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class IdNameItem implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public String name;

    public static IdNameItem parse(String json) {
        return new Gson().fromJson(json, IdNameItem.class);
    }

    public static List<IdNameItem> parseList(String json) {
        Type lisType = new TypeToken<ArrayList<IdNameItem>>() {}.getType();
        return new Gson().fromJson(json, lisType);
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
