/*
 * Route paths for the main module, each formed from "/main", an optional sub-path and a RouteBase
 * suffix.
 */
package app.route2;

public class MainRoutes extends RouteBase {

    public static final String ROUTE_MAIN = "/main";

    public static final String ROUTE_MAIN_ACTIVITY = ROUTE_MAIN + ACTIVITY_SUFFIX;

    /**
     * Stacks two suffixes, giving "/main/activity/service".
     */
    public static final String ROUTE_MAIN_ACTIVITY_SERVICE = ROUTE_MAIN_ACTIVITY + SERVICE_SUFFIX;

    public static final String ROUTE_MAIN_SPLASH_ACTIVITY = ROUTE_MAIN + "/splash" + ACTIVITY_SUFFIX;
    /**
     * Resolves to "/main/d/activity".
     */
    public static final String ROUTE_MAIN_D_ACTIVITY = ROUTE_MAIN + "/d" + ACTIVITY_SUFFIX;
    public static final String ROUTE_MAIN_SETTING_ACTIVITY = ROUTE_MAIN + "/setting" + ACTIVITY_SUFFIX;
    public static final String ROUTE_MAIN_FEEDBACK_ACTIVITY = ROUTE_MAIN + "/feedback" + ACTIVITY_SUFFIX;

}
