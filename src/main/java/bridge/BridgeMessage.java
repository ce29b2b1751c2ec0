/*
 * Gson-mapped bridge message holding a function name, a type string and an args object. That args
 * object carries a user account, a numeric id and a name. The static parse and parseList read a
 * JSON object or a JSON array string into instances, with a new Gson for each call. The nested
 * BridgeArgs repeats the same pair of parsers for its own type. Setters and getters only store and
 * return fields; nothing is validated.
 */
package bridge;

import app.model.ParentAccount;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class BridgeMessage {
    public static List<BridgeMessage> parseList(String jsonString) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<BridgeMessage> type at
        // runtime, which a plain class literal would lose. A null input string gives null.
        Type type = new TypeToken<ArrayList<BridgeMessage>>() {}.getType();
        return new Gson().fromJson(jsonString, type);
    }

    public static BridgeMessage parse(String jsonString) {
        return new Gson().fromJson(jsonString, BridgeMessage.class);
    }

    @SerializedName("function")
    public String function;

    @SerializedName("type")
    public String type;

    /**
     * Mapped from the JSON key args as a nested object, so a missing key leaves it null.
     */
    @SerializedName("args")
    public BridgeArgs args;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BridgeArgs getArgs() {
        return args;
    }

    public String getFunction() {
        return function;
    }

    public void setArgs(BridgeArgs args) {
        this.args = args;
    }

    public String getType() {
        return type;
    }

    public static class BridgeArgs {
        public static List<BridgeArgs> parseList(String jsonString) {
            Type type = new TypeToken<ArrayList<BridgeArgs>>() {}.getType();
            return new Gson().fromJson(jsonString, type);
        }

        public static BridgeArgs parse(String jsonString) {
            return new Gson().fromJson(jsonString, BridgeArgs.class);
        }

        @SerializedName("user")
        public ParentAccount user;

        /**
         * A missing id key leaves this at 0, because a primitive long cannot be null.
         */
        @SerializedName("id")
        public long id;

        @SerializedName("name")
        public String name;

        public void setName(String name) {
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public ParentAccount getUser() {
            return user;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setUser(ParentAccount user) {
            this.user = user;
        }

        public String getName() {
            return name;
        }
    }
}
