/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of ClassSession and "meta" a
 * PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.ClassSession;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CategoryListResponse implements Serializable {

    @SerializedName("data")
    public List<ClassSession> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<ClassSession> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<ClassSession> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; absent keys leave data or meta null.
     */
    public static CategoryListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, CategoryListResponse.class);
    }
}
