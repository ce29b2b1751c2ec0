/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of CourseEnrollment and
 * "meta" a PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.CourseEnrollment;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GoodsListResponse implements Serializable {

    @SerializedName("data")
    public List<CourseEnrollment> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<CourseEnrollment> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<CourseEnrollment> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; keys missing from the input leave their fields null.
     */
    public static GoodsListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, GoodsListResponse.class);
    }


}
