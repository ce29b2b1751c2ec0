/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of CouponUsage and "meta" a
 * PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.CouponUsage;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OrderItemListResponse implements Serializable {

    @SerializedName("data")
    public List<CouponUsage> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<CouponUsage> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<CouponUsage> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; absent keys leave data or meta null.
     */
    public static OrderItemListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, OrderItemListResponse.class);
    }

}
