/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of Notification and "meta" a
 * PaginationMeta carrying the paging numbers.
 */
package api.response;

import app.model.Notification;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ArticleListResponse implements Serializable {

    @SerializedName("data")
    public List<Notification> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<Notification> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<Notification> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Parses with a new Gson each call; absent keys leave data or meta null.
     */
    public static ArticleListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, ArticleListResponse.class);
    }
}
