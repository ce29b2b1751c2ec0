/*
 * Holds the paging block read from JSON, where field names differ from their keys: count holds
 * "total", currentPage holds "count", and total holds "current_page". The accessors follow the
 * keys, so getTotal and setTotal use count, getCount and setCount use currentPage, and
 * getCurrentPage and setCurrentPage use total. Int fields stay 0 when their key is absent.
 */
package api.response;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class Pagination implements Serializable {

    @SerializedName("total")
    public int count;

    @SerializedName("count")
    public int currentPage;

    @SerializedName("per_page")
    public int perPage;

    @SerializedName("current_page")
    public int total;

    @SerializedName("total_pages")
    public int totalPages;

    /**
     * As an untyped Object, Gson fills this with a map, list or primitive, matching the JSON
     * shape.
     */
    @SerializedName("links")
    public Object links;

    public int getCount() {
        return currentPage;
    }

    public int getCurrentPage() {
        return total;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setTotal(int total) {
        this.count = total;
    }

    public int getTotal() {
        return count;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setCount(int count) {
        this.currentPage = count;
    }

    public void setCurrentPage(int currentPage) {
        this.total = currentPage;
    }

    public Object getLinks() {
        return links;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setLinks(Object links) {
        this.links = links;
    }
}
