package bridge;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import w2.f_2;

public class BridgeParam {
    public static List<BridgeParam> parseList(String jsonString) {
        Type type = new c3.a_2<ArrayList<BridgeParam>>() {}.b();
        return new f_2().a(jsonString, type);
    }

    public static BridgeParam parse(String jsonString) {
        return new f_2().a(jsonString, BridgeParam.class);
    }

    @x2.c_2("type")
    public String type;

    @x2.c_2("key")
    public String key;

    @x2.c_2("value")
    public String value;

    /**
     * This is the only constructor. Declaring it removes Java's implicit no-argument constructor,
     * so every instance built in code must supply type, key and value.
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
