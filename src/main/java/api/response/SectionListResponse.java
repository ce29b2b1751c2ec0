/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of Category and "meta" a
 * PaginationMeta with the paging numbers.
 */
package api.response;

import app.model.Category;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SectionListResponse implements Serializable {

    @SerializedName("data")
    public List<Category> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<Category> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<Category> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) { this.meta = meta; }

    /**
     * Uses a new Gson each call; keys missing from the input leave fields null.
     */
    public static SectionListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, SectionListResponse.class);
    }
}
