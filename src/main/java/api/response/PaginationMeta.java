/*
 * Wraps the "pagination" object nested under a list reply's "meta" key, so callers reach paging
 * numbers through getMeta().getPagination().
 */
package api.response;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class PaginationMeta implements Serializable {

    @SerializedName("pagination")
    public Pagination pagination;

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
