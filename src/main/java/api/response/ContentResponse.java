/*
 * Maps the JSON "data" object to one Comment; the field stays null when the key is absent.
 */
package api.response;

import app.model.Comment;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class ContentResponse implements Serializable {

    @SerializedName("data")
    public Comment data;

    public Comment getData() {
        return data;
    }

    public void setData(Comment data) {
        this.data = data;
    }
}
