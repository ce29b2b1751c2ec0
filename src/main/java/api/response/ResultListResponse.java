/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of ArticleItem and "meta" a
 * PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.ArticleItem;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ResultListResponse implements Serializable {

    @SerializedName("data")
    public List<ArticleItem> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<ArticleItem> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<ArticleItem> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; absent keys leave data or meta null.
     */
    public static ResultListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, ResultListResponse.class);
    }
}
