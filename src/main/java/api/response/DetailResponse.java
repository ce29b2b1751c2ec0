/*
 * Maps the JSON "data" object to one ProfileDetail; the field stays null when that key is absent.
 */
package api.response;

import app.model.ProfileDetail;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class DetailResponse implements Serializable {

    @SerializedName("data")
    public ProfileDetail data;

    public ProfileDetail getData() {
        return data;
    }

    public void setData(ProfileDetail data) {
        this.data = data;
    }
}
