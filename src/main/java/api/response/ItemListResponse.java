/*
 * Maps a JSON body whose "data" array holds IdNameItem entries; no "meta" key is read, so no
 * paging numbers are kept.
 */
package api.response;

import app.model.IdNameItem;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ItemListResponse implements Serializable {

    @SerializedName("data")
    public List<IdNameItem> data;

    public List<IdNameItem> getData() {
        return data;
    }

    public void setData(List<IdNameItem> data) {
        this.data = data;
    }

    /**
     * Uses a new Gson each call; a missing "data" key leaves the list null.
     */
    public static ItemListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, ItemListResponse.class);
    }
}
