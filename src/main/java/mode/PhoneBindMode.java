/*
 * Converts between the screens' int extra and a mode: getCode writes the code and fromCode reads
 * it back by linear search. getValue and fromValue are the same two operations under other names.
 */
package mode;

/**
 * What the phone-number screens (MyPhoneBindActivity, VerificationCodeActivity) are opened for;
 * passed between them as the int extra "openMode".
 */
public enum PhoneBindMode {
    LOGIN(1), CHANGE_BIND_PHONE(2), WECHAT_BIND_PHONE(3);

    private final int code;

    PhoneBindMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The mode with this code; null for an unknown code.
     */
    public static PhoneBindMode fromCode(int code) {
        // fromCode(2) gives CHANGE_BIND_PHONE, while 0 or 4 gives null, which callers must check.
        for (PhoneBindMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return null;
    }

    public int getValue() {
        return getCode();
    }

    public static PhoneBindMode fromValue(int value) {
        return fromCode(value);
    }
}
