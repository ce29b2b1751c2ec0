/*
 * Maps the JSON "data" object to one LessonProgress; the field stays null when that key is absent.
 */
package api.response;

import app.model.LessonProgress;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class MediaResponse implements Serializable {

    @SerializedName("data")
    public LessonProgress data;

    public LessonProgress getData() {
        return data;
    }

    public void setData(LessonProgress data) {
        this.data = data;
    }

}
