/*
 * Maps the JSON "data" object to one ClassSession; the field stays null when that key is absent.
 */
package api.response;

import app.model.ClassSession;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class ReviewResponse implements Serializable {

    @SerializedName("data")
    public ClassSession data;

    public ClassSession getData() {
        return data;
    }

    public void setData(ClassSession data) {
        this.data = data;
    }
}
