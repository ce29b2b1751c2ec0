/*
 * Maps the JSON "data" object to one ArticleItem; the field stays null when that key is absent.
 */
package api.response;

import app.model.ArticleItem;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class ResultResponse implements Serializable {

    @SerializedName("data")
    public ArticleItem data;

    public ArticleItem getData() {
        return data;
    }

    public void setData(ArticleItem data) {
        this.data = data;
    }
}
