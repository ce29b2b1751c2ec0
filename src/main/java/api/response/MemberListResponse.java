/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of CourseDetail and "meta" a
 * PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.CourseDetail;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MemberListResponse implements Serializable {

    @SerializedName("data")
    public List<CourseDetail> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<CourseDetail> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<CourseDetail> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Builds an instance with a new Gson; absent keys leave data or meta null.
     */
    public static MemberListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, MemberListResponse.class);
    }

}
