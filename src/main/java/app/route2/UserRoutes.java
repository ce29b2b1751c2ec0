/*
 * Route paths for the user module, mostly activities under "/user".
 */
package app.route2;

public class UserRoutes extends RouteBase {

    public static final String ROUTE_USER = "/user";

    /**
     * Written as a literal rather than from ROUTE_USER, giving "/user/info/service".
     */
    public static final String ROUTE_USER_INFO_SERVICE = "/user/info" + SERVICE_SUFFIX;

    public static final String ROUTE_USER_MY_FRAGMENT = ROUTE_USER + "/my" + FRAGMENT_SUFFIX;

    public static final String ROUTE_USER_SIGN_IN_ACTIVITY = ROUTE_USER + "/sign_in" + ACTIVITY_SUFFIX;
    public static final String ROUTE_USER_MY_ADDRESS_ACTIVITY = ROUTE_USER + "/my/address" + ACTIVITY_SUFFIX;
    /**
     * Extends the address path with "/save", giving "/user/my/address/save/activity". The baby
     * save route below follows the same pattern.
     */
    public static final String ROUTE_USER_MY_ADDRESS_SAVE_ACTIVITY = ROUTE_USER + "/my/address/save" + ACTIVITY_SUFFIX;
    public static final String ROUTE_USER_ADDRESS_AREA_ACTIVITY = ROUTE_USER + "/address/area" + ACTIVITY_SUFFIX;
    public static final String ROUTE_USER_MY_PROFILE_ACTIVITY = ROUTE_USER + "/my/profile" + ACTIVITY_SUFFIX;
    public static final String ROUTE_USER_MY_PHONE_BIND_ACTIVITY = ROUTE_USER + "/my/phone/bind" + ACTIVITY_SUFFIX;
    /**
     * Resolves to "/user/verification/code/activity".
     */
    public static final String ROUTE_USER_VERIFICATION_CODE_ACTIVITY = ROUTE_USER + "/verification/code" + ACTIVITY_SUFFIX;
    public static final String ROUTE_USER_MY_BABY_ACTIVITY = ROUTE_USER + "/my/baby" + ACTIVITY_SUFFIX;
    public static final String ROUTE_USER_MY_BABY_SAVE_ACTIVITY = ROUTE_USER + "/my/baby/save" + ACTIVITY_SUFFIX;

}
