/*
 * Maps login and logout to codes 1 and 2. fromCode returns null for any other code, so callers
 * must check for null.
 */
package app.types;

public enum LoginAction {
    LOGIN(1),
    LOGOUT(2);

    public int code;

    LoginAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static LoginAction fromCode(int code) {
        for (LoginAction action : values()) {
            if (action.getCode() == code) {
                return action;
            }
        }
        return null; // Default case
    }
}
