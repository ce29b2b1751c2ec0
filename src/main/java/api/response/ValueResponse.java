/*
 * Maps the JSON "data" object to one UserProfile; the field stays null when the key is absent.
 */
package api.response;

import app.model.UserProfile;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class ValueResponse implements Serializable {

    @SerializedName("data")
    public UserProfile data;

    public UserProfile getData() {
        return data;
    }

    public void setData(UserProfile data) {
        this.data = data;
    }
}
