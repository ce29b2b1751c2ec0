/*
 * Maps the JSON "data" object to one CourseLessonItem; the field stays null when that key is
 * absent.
 */
package api.response;

import app.model.CourseLessonItem;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class GroupResponse implements Serializable {

    @SerializedName("data")
    public CourseLessonItem data;

    public CourseLessonItem getData() {
        return data;
    }

    public void setData(CourseLessonItem data) {
        this.data = data;
    }
}
