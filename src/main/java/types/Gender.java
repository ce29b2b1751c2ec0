/*
 * Maps genders to the integer codes 0 to 2 in both directions; getCode and fromCode are aliases of
 * getValue and fromValue. Unlike the order and lesson enums, the reverse lookup throws on an
 * unknown code such as 3 instead of returning null.
 */
package types;

/**
 * A person's gender as the backend stores it: 0 unknown, 1 boy (male), 2 girl (female). The
 * value is also the row of the gender picker and the suffix of the user_gender_N labels.
 */
public enum Gender {
    UNKNOWN(0),
    BOY(1),
    GIRL(2);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Same as getValue.
     */
    public int getCode() {
        return value;
    }

    /**
     * The gender with this value; any other value throws IllegalArgumentException.
     */
    public static Gender fromValue(int value) {
        for (Gender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        throw new IllegalArgumentException("no gender with value " + value);
    }

    /**
     * Same as fromValue.
     */
    public static Gender fromCode(int code) {
        return fromValue(code);
    }
}
