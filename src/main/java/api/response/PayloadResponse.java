/*
 * Maps the JSON "data" object to one Album; the field is null when the key is absent.
 */
package api.response;

import app.model.Album;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class PayloadResponse implements Serializable {

    @SerializedName("data")
    public Album data;

    public Album getData() {
        return data;
    }

    public void setData(Album data) {
        this.data = data;
    }
}
