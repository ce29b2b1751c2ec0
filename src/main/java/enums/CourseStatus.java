/*
 * Each constant carries a fixed int code, NORMAL 1 and FINISH 2, which getValue returns.
 */
package enums;

/**
 * Status of a course the user has bought: still being studied or finished.
 */
public enum CourseStatus {
    NORMAL(1), FINISH(2);

    private final int value;

    CourseStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
