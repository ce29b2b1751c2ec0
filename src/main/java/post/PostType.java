/*
 * Post kinds with fixed int codes; getValue gives a kind's code and fromValue maps a code back to
 * its kind.
 */
package post;

/**
 * Kind of a new post, passed to the send screen as the int extra "sign".
 */
public enum PostType {
    POST(0),
    IMAGE(1),
    VIDEO(2),
    LINK(3);

    private final int value;

    PostType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type with this value, or null for an unknown value.
     */
    public static PostType fromValue(int value) {
        // Linear scan over the constants: fromValue(2) gives VIDEO, while fromValue(7) gives null,
        // which callers must check.
        for (PostType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
