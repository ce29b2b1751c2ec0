/*
 * Gson-mapped triple of type, key and value strings. It is parsed from a JSON object or a JSON
 * array string with a new Gson per call, or built directly through the constructor. The getters
 * and setters only store and return the three fields.
 */
package bridge;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

public class BridgeParam {
    public static List<BridgeParam> parseList(String jsonString) {
        // The TypeToken subclass carries the generic list type that fromJson needs to build
        // BridgeParam elements rather than plain maps.
        Type type = new TypeToken<ArrayList<BridgeParam>>() {}.getType();
        return new Gson().fromJson(jsonString, type);
    }

    public static BridgeParam parse(String jsonString) {
        return new Gson().fromJson(jsonString, BridgeParam.class);
    }

    @SerializedName("type")
    public String type;

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;

    /**
     * Assigns all three fields as given, with no null checks.
     */
    public BridgeParam(String type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
