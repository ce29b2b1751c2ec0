/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of ParentAccount and "meta"
 * a PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.ParentAccount;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProductListResponse implements Serializable {

    @SerializedName("data")
    public List<ParentAccount> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<ParentAccount> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<ParentAccount> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; absent keys leave data or meta null.
     */
    public static ProductListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, ProductListResponse.class);
    }


}
