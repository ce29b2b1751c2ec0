/*
 * Shared path suffixes and default values that the module route classes inherit and concatenate
 * onto their prefixes.
 */
package app.route2;

public class RouteBase {

    public static final String ACTIVITY_SUFFIX = "/activity";

    public static final String SERVICE_SUFFIX = "/service";

    public static final String FRAGMENT_SUFFIX = "/fragment";

    public static final int DEFAULT_REQUEST_CODE = 0x1011;

    public static final int DEFAULT_FLAG = 1;

    /**
     * Unlike the other fields, this is a mutable static flag that starts as false.
     */
    public static boolean initialized = false;


}
