package net.jalvovia.params;

/**
 * <p><b>This class is deprecated.</b></p>
 */
@Deprecated
public interface StatusLineParams {

    /** The number of garbage lines we will tolerate before the status line. */
    @Deprecated
    public static final String MAX_STATUS_LINE_GARBAGE =
        "http.connection.max-status-line-garbage";

}
