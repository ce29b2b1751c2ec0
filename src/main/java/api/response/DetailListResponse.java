/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of ProfileDetail and "meta"
 * a PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.ProfileDetail;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DetailListResponse implements Serializable {

    @SerializedName("data")
    public List<ProfileDetail> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<ProfileDetail> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<ProfileDetail> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; absent keys leave data or meta null.
     */
    public static DetailListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, DetailListResponse.class);
    }

}
