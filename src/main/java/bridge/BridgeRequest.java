/*
 * Gson-mapped bridge request carrying a function name, an OrderArgs object, a list of strings
 * under backArgs and a callback string. parse and parseList read one JSON object or a JSON array,
 * creating a new Gson each time. The nested OrderArgs has the same two parsers and holds an order
 * id, a status id and item model ids kept as one string. Accessors only store and return fields.
 */
package bridge;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class BridgeRequest {
    public static List<BridgeRequest> parseList(String jsonString) {
        Type type = new TypeToken<ArrayList<BridgeRequest>>() {}.getType();
        // The TypeToken keeps the element type at runtime so each array entry becomes a
        // BridgeRequest. A null input gives null.
        return new Gson().fromJson(jsonString, type);
    }

    public static BridgeRequest parse(String jsonString) {
        return new Gson().fromJson(jsonString, BridgeRequest.class);
    }

    @SerializedName("function")
    public String function;

    /**
     * The JSON key args decides the mapping, whatever the Java type is named.
     */
    @SerializedName("args")
    public OrderArgs args;

    /**
     * A missing backArgs key leaves this null rather than an empty list.
     */
    @SerializedName("backArgs")
    public List<String> backArgs;

    @SerializedName("callback")
    public String callback;

    public OrderArgs getArgs() {
        return args;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setArgs(OrderArgs args) {
        this.args = args;
    }

    public List<String> getBackArgs() {
        return backArgs;
    }

    public String getFunction() {
        return function;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setBackArgs(List<String> backArgs) {
        this.backArgs = backArgs;
    }

    public String getCallback() {
        return callback;
    }

    public static class OrderArgs {
        public static List<OrderArgs> parseList(String jsonString) {
            Type type = new TypeToken<ArrayList<OrderArgs>>() {}.getType();
            return new Gson().fromJson(jsonString, type);
        }

        public static OrderArgs parse(String jsonString) {
            return new Gson().fromJson(jsonString, OrderArgs.class);
        }
        /**
         * Boxed Long, so an absent order_id or status_id stays null and can be told apart from 0.
         */
        @SerializedName("order_id")
        public Long orderId;

        @SerializedName("status_id")
        public Long statusId;

        /**
         * Held as a single string, so a JSON array under this key would fail to parse.
         */
        @SerializedName("item_model_ids")
        public String itemModelIds;


        public void setOrderId(Long orderId) {
            this.orderId = orderId;
        }

        public String getItemModelIds() {
            return itemModelIds;
        }

        public Long getStatusId() {
            return statusId;
        }

        public void setItemModelIds(String itemModelIds) {
            this.itemModelIds = itemModelIds;
        }

        public Long getOrderId() {
            return orderId;
        }

        public void setStatusId(Long statusId) {
            this.statusId = statusId;
        }
    }
}
