package bridge;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import w2.f_2;

public class BridgeRequest {
    public static List<BridgeRequest> parseList(String jsonString) {
        // The anonymous subclass records ArrayList<BridgeRequest> as its generic superclass, so
        // the element type is still known at runtime; a plain class literal cannot carry it.
        Type type = new c3.a_2<ArrayList<BridgeRequest>>() {}.b();
        return new f_2().a(jsonString, type);
    }

    public static BridgeRequest parse(String jsonString) {
        return new f_2().a(jsonString, BridgeRequest.class);
    }

    @x2.c_2("function")
    public String function;

    @x2.c_2("args")
    public OrderArgs args;

    @x2.c_2("backArgs")
    public List<String> backArgs;

    @x2.c_2("callback")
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
            // As above, the anonymous subclass keeps the element type OrderArgs available at
            // runtime.
            Type type = new c3.a_2<ArrayList<OrderArgs>>() {}.b();
            return new f_2().a(jsonString, type);
        }

        public static OrderArgs parse(String jsonString) {
            return new f_2().a(jsonString, OrderArgs.class);
        }
        /**
         * The ids are boxed Long, so a value that is never set stays null instead of becoming 0.
         */
        @x2.c_2("order_id")
        public Long orderId;

        @x2.c_2("status_id")
        public Long statusId;

        @x2.c_2("item_model_ids")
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
