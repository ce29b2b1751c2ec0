/*
 * Maps the JSON "data" object to one CourseEnrollment; the field stays null when that key is
 * absent.
 */
package api.response;

import app.model.CourseEnrollment;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class AccountResponse implements Serializable {

    @SerializedName("data")
    public CourseEnrollment data;

    public CourseEnrollment getData() {
        return data;
    }

    public void setData(CourseEnrollment data) {
        this.data = data;
    }
}
