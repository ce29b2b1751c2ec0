/*
 * Route paths for the course module, built as the "/course" prefix, a sub-path, and a suffix
 * inherited from RouteBase. Because every part is a constant, each path is a compile-time constant
 * string.
 */
package app.route2;

public class CourseRoutes extends RouteBase {

    public static final String ROUTE_COURSE = "/course";

    public static final String ROUTE_COURSE_MY_ACTIVITY = ROUTE_COURSE + "/my" + ACTIVITY_SUFFIX;
    public static final String ROUTE_COURSE_LESSON_SCHEDULE_ACTIVITY = ROUTE_COURSE + "/lesson/schedule" + ACTIVITY_SUFFIX;
    public static final String ROUTE_COURSE_LESSON_HISTORY_ACTIVITY = ROUTE_COURSE + "/lesson/history" + ACTIVITY_SUFFIX;
    /**
     * Appends the service suffix to the full activity path, giving
     * "/course/lesson/history/activity/service".
     */
    public static final String ROUTE_COURSE_LESSON_HISTORY_ACTIVITY_SERVICE = ROUTE_COURSE_LESSON_HISTORY_ACTIVITY + SERVICE_SUFFIX;

    public static final String ROUTE_COURSE_USER_LESSON_FRAGMENT = ROUTE_COURSE + "/user/lesson" + FRAGMENT_SUFFIX;
    /**
     * Resolves to "/course/user/lesson/fragment/service".
     */
    public static final String ROUTE_COURSE_USER_LESSON_FRAGMENT_SERVICE = ROUTE_COURSE_USER_LESSON_FRAGMENT + SERVICE_SUFFIX;

    /**
     * Service-only routes have no activity or fragment segment, for example
     * "/course/demo/service".
     */
    public static final String ROUTE_COURSE_DEMO_SERVICE = ROUTE_COURSE + "/demo" + SERVICE_SUFFIX;
    public static final String ROUTE_COURSE_TOURIST_SERVICE = ROUTE_COURSE + "/tourist" + SERVICE_SUFFIX;

    public static final String ROUTE_COURSE_DIALOG_RATING_SERVICE = ROUTE_COURSE  + "/dialog/rating" + SERVICE_SUFFIX;
}
