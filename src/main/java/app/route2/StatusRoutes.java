/*
 * Route paths for the status module; the detail web service route resolves to
 * "/status/detail/web/activity/service".
 */
package app.route2;

public class StatusRoutes extends RouteBase {

    public static final String ROUTE_STATUS = "/status";

    public static final String ROUTE_STATUS_FRAGMENT = ROUTE_STATUS + FRAGMENT_SUFFIX;
    public static final String ROUTE_STATUS_DETAIL_WEB_ACTIVITY = ROUTE_STATUS + "/detail/web" + ACTIVITY_SUFFIX;
    public static final String ROUTE_STATUS_DETAIL_WEB_ACTIVITY_SERVICE = ROUTE_STATUS_DETAIL_WEB_ACTIVITY + SERVICE_SUFFIX;
    public static final String ROUTE_STATUS_SEND_ACTIVITY = ROUTE_STATUS + "/send" + ACTIVITY_SUFFIX;
}
