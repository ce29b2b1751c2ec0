/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of Instructor and "meta" a
 * PaginationMeta with the paging numbers.
 */
package api.response;

import app.model.Instructor;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OrderListResponse implements Serializable {

    @SerializedName("data")
    public List<Instructor> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<Instructor> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<Instructor> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Uses a new Gson each call; keys missing from the input leave fields null.
     */
    public static OrderListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, OrderListResponse.class);
    }
}
