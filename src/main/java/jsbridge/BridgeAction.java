/*
 * Maps function names sent by a page to constants by exact, case-sensitive match, so callers can
 * switch on them; any other name becomes unknown.
 */
package jsbridge;

/**
 * Functions a page calls on the app: the prompt bridge (JsBridgeHandler) and the async bridge
 * (JsTools).
 */
public enum BridgeAction {
    // prompt bridge
    getAccessToken, isInstallEzcast, showStatus,
    // async bridge
    showLoginPage, orderPay, closeWeb, pushToAddresses, couponPicker, openEzcast,
    openEzcastApplicationDetailSetting, openTetherSetting, openComment,
    unknown;

    /**
     * The constant named so, or unknown.
     */
    public static BridgeAction fromName(String name) {
        // A linear scan over the constants; a null name matches none and yields unknown.
        for (BridgeAction action : values()) {
            if (action.name().equals(name)) {
                return action;
            }
        }
        return unknown;
    }
}
