/*
 * Maps the JSON "data" object to one ProductPackage; the field stays null when that key is absent.
 */
package api.response;

import app.model.ProductPackage;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class StatusResponse implements Serializable {

    @SerializedName("data")
    public ProductPackage data;

    public ProductPackage getData() {
        return data;
    }

    public void setData(ProductPackage data) {
        this.data = data;
    }
}
