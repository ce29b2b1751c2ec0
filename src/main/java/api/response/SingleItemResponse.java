/*
 * Maps the JSON "data" object to one IdNameItem; the field stays null when that key is absent.
 */
package api.response;

import app.model.IdNameItem;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class SingleItemResponse implements Serializable {

    @SerializedName("data")
    public IdNameItem data;

    public IdNameItem getData() {
        return data;
    }

    public void setData(IdNameItem data) {
        this.data = data;
    }
}
