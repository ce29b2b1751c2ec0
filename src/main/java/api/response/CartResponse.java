/*
 * Maps the JSON "data" object to one Instructor; the field stays null when the key is absent.
 */
package api.response;

import app.model.Instructor;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class CartResponse implements Serializable {

    @SerializedName("data")
    public Instructor data;

    public Instructor getData() {
        return data;
    }

    public void setData(Instructor data) {
        this.data = data;
    }
}
