/*
 * Maps one page of a list reply: the JSON "data" array becomes a List of Address and "meta"
 * becomes a PaginationMeta holding the paging numbers.
 */
package api.response;

import app.model.Address;
import java.io.Serializable;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AddressListResponse implements Serializable {

    @SerializedName("data")
    public List<Address> data;

    @SerializedName("meta")
    public PaginationMeta meta;

    public List<Address> getData() {
        return data;
    }

    public PaginationMeta getMeta() {
        return meta;
    }

    public void setData(List<Address> data) {
        this.data = data;
    }

    public void setMeta(PaginationMeta meta) {
        this.meta = meta;
    }

    /**
     * Uses a new Gson on each call; keys missing from the input leave the matching fields null.
     */
    public static AddressListResponse fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, AddressListResponse.class);
    }
}
