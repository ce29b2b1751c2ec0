/*
 * Maps each lesson schedule status to the server's integer code, 0 to 6, and back. The codes start
 * at 0 here but at 1 in LessonStatus2, so 1 means NORMAL here and STATUS_PADDING there.
 */
package status;

/**
 * Status of a lesson schedule (a class session), as the course server sends it.
 */
public enum LessonStatus {
    PADDING(0), NORMAL(1), DOING(2), FINISH(3), CANCEL(4), CREATE_ROOM_FAILED(5), INVALID(6);

    private final int code;

    LessonStatus(int code) {
        this.code = code;
    }

    /** The server's code, as put in a status filter. */
    public int getCode() {
        return code;
    }

    /** The status with this code, or null. */
    public static LessonStatus fromCode(int code) {
        // A code outside 0 to 6, such as -1 or 7, makes fromCode return null.
        for (LessonStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
