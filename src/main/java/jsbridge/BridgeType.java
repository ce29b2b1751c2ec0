/*
 * Turns a message type string into a constant by exact, case-sensitive name match, with unknown
 * for any other name or null.
 */
package jsbridge;

/**
 * Kinds of message a page sends through the prompt bridge.
 */
public enum BridgeType {
    JSbridge, unknown;

    /**
     * The constant named so, or unknown.
     */
    public static BridgeType fromName(String name) {
        for (BridgeType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return unknown;
    }
}
