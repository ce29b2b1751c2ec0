/*
 * Maps the JSON "data" object to one PromotionActivity; the field stays null if that key is
 * absent.
 */
package api.response;

import app.model.PromotionActivity;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class BannerResponse implements Serializable {

    @SerializedName("data")
    public PromotionActivity data;

    public PromotionActivity getData() {
        return data;
    }

    public void setData(PromotionActivity data) {
        this.data = data;
    }

}
