/*
 * Maps the JSON "data" object to one StudyRoom; the field stays null when the key is absent.
 */
package api.response;

import app.model.StudyRoom;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class ShopResponse implements Serializable {

    @SerializedName("data")
    public StudyRoom data;

    public StudyRoom getData() {
        return data;
    }

    public void setData(StudyRoom data) {
        this.data = data;
    }
}
