package app.enums;

/**
 * How the user signed in; stored in AppPreferences as its int value.
 */
public enum LoginMode {
    DEFAULT(0), WECHAT(1);

    private final int value;

    LoginMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
