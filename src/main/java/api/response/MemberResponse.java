/*
 * Maps the JSON "data" object to one CourseDetail; the field stays null when that key is absent.
 */
package api.response;

import app.model.CourseDetail;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class MemberResponse implements Serializable {

    @SerializedName("data")
    public CourseDetail data;

    public CourseDetail getData() {
        return data;
    }

    public void setData(CourseDetail data) {
        this.data = data;
    }
}
