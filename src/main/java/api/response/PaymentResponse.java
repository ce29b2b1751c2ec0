/*
 * Wraps an AppUpdate under the JSON "data" key. parse reads one such object and parseList reads a
 * top-level JSON array of them, each call using a new Gson.
 */
package api.response;

import app.model.AppUpdate;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PaymentResponse {

    @SerializedName("data")
    public AppUpdate data;

    public AppUpdate getData() {
        return data;
    }

    public void setData(AppUpdate data) {
        this.data = data;
    }

    /**
     * Returns null on an empty string; malformed JSON throws JsonSyntaxException.
     */
    public static PaymentResponse parse(String jsonString) {
        return new Gson().fromJson(jsonString, PaymentResponse.class);
    }

    public static List<PaymentResponse> parseList(String jsonString) {
        // Anonymous subclass keeps the generic list type at runtime
        Type type = new TypeToken<ArrayList<PaymentResponse>>() {}.getType();
        return new Gson().fromJson(jsonString, type);
    }
}
