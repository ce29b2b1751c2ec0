/*
 * Maps the JSON "data" object to one ParentAccount; the field stays null when that key is absent.
 */
package api.response;

import app.model.ParentAccount;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class SkuResponse implements Serializable {

    @SerializedName("data")
    public ParentAccount data;

    public ParentAccount getData() {
        return data;
    }

    public void setData(ParentAccount data) {
        this.data = data;
    }

}
