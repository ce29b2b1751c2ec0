/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of CourseSelection and
 * "meta" a PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.CourseSelection;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CouponListResponse implements Serializable {

    @SerializedName("data")
    public List<CourseSelection> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<CourseSelection> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<CourseSelection> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; keys missing from the input leave their fields null.
     */
    public static CouponListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, CouponListResponse.class);
    }

}
