/*
 * Maps the JSON "data" object to one Post; the field is null when the key is absent.
 */
package api.response;

import app.model.Post;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class ProfileResponse implements Serializable {

    @SerializedName("data")
    public Post data;

    public Post getData() {
        return data;
    }

    public void setData(Post data) {
        this.data = data;
    }
}
