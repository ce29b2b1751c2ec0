/*
 * Route paths for the message module: "/msg/activity", "/msg/fragment" and
 * "/msg/fragment/service".
 */
package app.route2;

public class MessageRoutes extends RouteBase {

    public static final String ROUTE_MSG = "/msg";

    public static final String ROUTE_MSG_ACTIVITY = ROUTE_MSG + ACTIVITY_SUFFIX;

    public static final String ROUTE_MSG_FRAGMENT = ROUTE_MSG + FRAGMENT_SUFFIX;

    public static final String ROUTE_MSG_FRAGMENT_SERVICE = ROUTE_MSG_FRAGMENT + SERVICE_SUFFIX;

}
