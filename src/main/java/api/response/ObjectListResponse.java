/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of Order and "meta" a
 * PaginationMeta with the paging numbers.
 */
package api.response;

import app.model.Order;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ObjectListResponse implements Serializable  {

    @SerializedName("data")
    public List<Order> data;

    @SerializedName("meta")
    public PaginationMeta meta;


    public List<Order> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<Order> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Uses a new Gson each call; keys missing from the input leave fields null.
     */
    public static ObjectListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, ObjectListResponse.class);
    }

}
