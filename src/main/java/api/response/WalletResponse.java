/*
 * Maps the JSON "data" object to one Assignment; the field stays null when the key is absent.
 */
package api.response;

import app.model.Assignment;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class WalletResponse implements Serializable {

    @SerializedName("data")
    public Assignment data;

    public Assignment getData() {
        return data;
    }

    public void setData(Assignment data) {
        this.data = data;
    }

}
