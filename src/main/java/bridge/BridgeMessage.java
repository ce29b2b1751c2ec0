package bridge;

import app.model.ParentAccount;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import w2.f_2;

public class BridgeMessage {
    public static List<BridgeMessage> parseList(String jsonString) {
        // The anonymous subclass keeps ArrayList<BridgeMessage>, element type included, available
        // at runtime.
        Type type = new c3.a_2<ArrayList<BridgeMessage>>() {}.b();
        return new f_2().a(jsonString, type);
    }

    public static BridgeMessage parse(String jsonString) {
        return new f_2().a(jsonString, BridgeMessage.class);
    }

    @x2.c_2("function")
    public String function;

    @x2.c_2("type")
    public String type;

    @x2.c_2("args")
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
            Type type = new c3.a_2<ArrayList<BridgeArgs>>() {}.b();
            return new f_2().a(jsonString, type);
        }

        public static BridgeArgs parse(String jsonString) {
            return new f_2().a(jsonString, BridgeArgs.class);
        }

        /**
         * This may be null when it is never set.
         */
        @x2.c_2("user")
        public ParentAccount user;

        /**
         * The id is a primitive long and defaults to 0 when never set, so 0 cannot be told apart
         * from a missing id.
         */
        @x2.c_2("id")
        public long id;

        @x2.c_2("name")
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
