/*
 * Gson-mapped record pairing a model id with an action string and a url. It is read from a JSON
 * object or a JSON array string with a new Gson for each call. getModelId and setModelId expose
 * the snake_case field under camelCase names.
 */
package bridge;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

public class ModelAction {
    public static List<ModelAction> parseList(String jsonString) {
        Type type = new TypeToken<ArrayList<ModelAction>>() {}.getType();
        return new Gson().fromJson(jsonString, type);
    }

    public static ModelAction parse(String jsonString) {
        return new Gson().fromJson(jsonString, ModelAction.class);
    }

    /**
     * A primitive long, so a missing model_id reads as 0.
     */
    @SerializedName("model_id")
    public long model_id;

    @SerializedName("action")
    public String action;

    @SerializedName("url")
    public String url;

    public String getAction() {
        return action;
    }

    public long getModelId() {
        return model_id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setModelId(long model_id) {
        this.model_id = model_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
