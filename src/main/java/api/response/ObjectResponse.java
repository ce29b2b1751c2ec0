/*
 * Maps the JSON "data" object to one Order; the field is null when the key is absent.
 */
package api.response;

import app.model.Order;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class ObjectResponse implements Serializable {

    @SerializedName("data")
    public Order data;

    public Order getData() {
        return data;
    }

    public void setData(Order data) {
        this.data = data;
    }
}
