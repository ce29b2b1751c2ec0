/*
 * Maps each of the user's own lesson statuses to its code, 1 to 5, and back. getValue and getCode
 * read the same field and can be used interchangeably.
 */
package status;

/**
 * Status of the user's own lesson (a reservation of a class session).
 */
public enum LessonStatus2 {
    STATUS_PADDING(1), STATUS_DOING(2), STATUS_FINISHED(3), STATUS_MISSED(4), STATUS_INVALID(5);

    private final int value;

    LessonStatus2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }

    /** The status with this value, or null. */
    public static LessonStatus2 fromValue(int value) {
        // An unknown value, such as 0 or 6, makes fromValue return null rather than throw.
        for (LessonStatus2 status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
