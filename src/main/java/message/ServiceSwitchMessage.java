/*
 * A read-only holder that only parse fills, through Gson matching keys to field names; the getter
 * of an absent key returns null.
 */
package message;

import com.google.gson.Gson;

/**
 * The ToggleServer room message: the user ({"peerId"}) who moves to another media server
 * ({"serviceId"}).
 */
public class ServiceSwitchMessage {

    private String peerId;
    private String serviceId;

    public static ServiceSwitchMessage parse(String json) {
        return new Gson().fromJson(json, ServiceSwitchMessage.class);
    }

    public String getPeerId() {
        return peerId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
