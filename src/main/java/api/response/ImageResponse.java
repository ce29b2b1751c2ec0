/*
 * Maps the JSON "data" object to one LessonItem; the field stays null when the key is absent.
 */
package api.response;

import app.model.LessonItem;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class ImageResponse implements Serializable {

    @SerializedName("data")
    public LessonItem data;

    public LessonItem getData() {
        return data;
    }

    public void setData(LessonItem data) {
        this.data = data;
    }
}
