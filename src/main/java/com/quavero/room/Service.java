/*
 * A plain holder for a service name and a flag that marks it as the default.
 */
package com.quavero.room;

/** A signaling server the room may be switched to. */
public class Service {
    private String serviceName;
    private boolean isDefault;

    public String getServiceName() {
        return serviceName;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
