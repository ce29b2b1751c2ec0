/*
 * Maps the JSON "data" object to one Address; the field stays null when the key is absent.
 */
package api.response;

import app.model.Address;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class AddressResponse implements Serializable {

    @SerializedName("data")
    public Address data;

    public Address getData() {
        return data;
    }

    public void setData(Address data) {
        this.data = data;
    }
}
