package bridge;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import w2.f_2;

public class ModelAction {
    public static List<ModelAction> parseList(String jsonString) {
        Type type = new c3.a_2<ArrayList<ModelAction>>() {}.b();
        return new f_2().a(jsonString, type);
    }

    public static ModelAction parse(String jsonString) {
        return new f_2().a(jsonString, ModelAction.class);
    }

    /**
     * A primitive long, defaulting to 0 when never set. The getter and setter use the name modelId
     * for this field.
     */
    @x2.c_2("model_id")
    public long model_id;

    @x2.c_2("action")
    public String action;

    @x2.c_2("url")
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
