/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of PromotionActivity and
 * "meta" a PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.PromotionActivity;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class BannerListResponse implements Serializable {

    @SerializedName("data")
    public List<PromotionActivity> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<PromotionActivity> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<PromotionActivity> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; keys missing from the input leave their fields null.
     */
    public static BannerListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, BannerListResponse.class);
    }

}
