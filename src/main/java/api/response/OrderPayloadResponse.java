/*
 * Wraps an AuthToken read from the JSON "data" key; the field is null if the key is missing.
 */
package api.response;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class OrderPayloadResponse implements Serializable {

    @SerializedName("data")
    public AuthToken data;

    public AuthToken getData() {
        return data;
    }

    public void setData(AuthToken data) {
        this.data = data;
    }
}
