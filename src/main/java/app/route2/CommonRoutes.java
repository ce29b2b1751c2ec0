/*
 * Route paths for common screens; the web activity route is "/common/web/activity", and its
 * service route appends "/service" to that.
 */
package app.route2;

public class CommonRoutes extends RouteBase {

    public static final String ROUTE_COMMON = "/common";

    public static final String ROUTE_COMMON_WEB_ACTIVITY = ROUTE_COMMON + "/web" + ACTIVITY_SUFFIX;

    public static final String ROUTE_COMMON_WEB_ACTIVITY_SERVICE = ROUTE_COMMON_WEB_ACTIVITY + SERVICE_SUFFIX;
}
