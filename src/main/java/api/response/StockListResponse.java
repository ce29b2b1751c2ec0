/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of Assignment and "meta" a
 * PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.Assignment;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class StockListResponse implements Serializable {

    @SerializedName("data")
    public List<Assignment> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<Assignment> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<Assignment> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; absent keys leave data or meta null.
     */
    public static StockListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, StockListResponse.class);
    }


}
