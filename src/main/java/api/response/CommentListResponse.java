/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of OrderProduct and "meta" a
 * PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.OrderProduct;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CommentListResponse implements Serializable {

    @SerializedName("data")
    public List<OrderProduct> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<OrderProduct> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<OrderProduct> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; absent keys leave data or meta null.
     */
    public static CommentListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, CommentListResponse.class);
    }


}
