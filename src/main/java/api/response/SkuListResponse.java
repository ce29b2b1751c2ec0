/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of LessonProgress and "meta"
 * a PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.LessonProgress;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SkuListResponse implements Serializable {

    @SerializedName("data")
    public List<LessonProgress> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<LessonProgress> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<LessonProgress> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; absent keys leave data or meta null.
     */
    public static SkuListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, SkuListResponse.class);
    }
}
