/*
 * Route paths for the room module, all built on the "/room" prefix.
 */
package app.route2;

public class RoomRoutes extends RouteBase {

    public static final String ROUTE_ROOM = "/room";

    /**
     * Resolves to "/room/class_room/activity". The service route below extends this exact string.
     */
    public static final String ROUTE_ROOM_ACTIVITY = ROUTE_ROOM + "/class_room" + ACTIVITY_SUFFIX;

    public static final String ROUTE_ROOM_ACTIVITY_SERVICE = ROUTE_ROOM_ACTIVITY + SERVICE_SUFFIX;

    public static final String ROUTE_ROOM_JOIN_SERVICE = ROUTE_ROOM + "/join" + SERVICE_SUFFIX;

    public static final String ROUTE_ROOM_DEVICE_DETECTION_ACTIVITY = ROUTE_ROOM + "/device/detection" + ACTIVITY_SUFFIX;

}
