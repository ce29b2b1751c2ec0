/*
 * Maps each sign-in mode to a fixed int, so the mode can be stored as a number.
 */
package app.enums;

/**
 * How the user signed in; stored in AppPreferences as its int value.
 */
public enum LoginMode {
    DEFAULT(0), WECHAT(1), QQ(2);

    private final int value;

    LoginMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The mode stored under value; DEFAULT for an unknown value.
     */
    public static LoginMode fromValue(int value) {
        // Linear search over the constants: 2 gives QQ, while 7 or a negative value gives DEFAULT.
        for (LoginMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return DEFAULT;
    }
}
