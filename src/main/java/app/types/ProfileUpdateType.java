/*
 * Maps the four profile update kinds to codes 1 to 4. fromCode scans them in order and returns
 * null for any unlisted code.
 */
package app.types;

public enum ProfileUpdateType {
    UPDATE_INFO(1),
    UPDATE_AVATAR(2),
    UPDATE_PHONE(3),
    UPDATE_WECHAT(4);

    public int code;

    ProfileUpdateType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ProfileUpdateType fromCode(int code) {
        for (ProfileUpdateType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null; // Default case
    }
}
