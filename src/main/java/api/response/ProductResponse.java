/*
 * Maps the JSON "data" object to one Poster; the field is null when the key is absent.
 */
package api.response;

import app.model.Poster;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class ProductResponse implements Serializable {

    @SerializedName("data")
    public Poster data;

    public Poster getData() { return data; }

    public void setData(Poster data) { this.data = data; }
}
