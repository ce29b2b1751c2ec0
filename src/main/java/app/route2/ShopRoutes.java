/*
 * Route paths for the shop module, combining sub-paths with the inherited suffixes.
 */
package app.route2;

public class ShopRoutes extends RouteBase {

    public static final String ROUTE_SHOP = "/shop";

    /**
     * Spells out the "/shop" prefix literally rather than using ROUTE_SHOP, giving
     * "/shop/preload/web/service".
     */
    public static final String ROUTE_SHOP_PRELOAD_WEB_SERVICE = "/shop/preload/web" + SERVICE_SUFFIX;

    /**
     * The word "fragment" here is part of the literal sub-path, not FRAGMENT_SUFFIX. The result is
     * "/shop/payment/method/dialog/fragment/service".
     */
    public static final String ROUTE_SHOP_PAYMENT_METHOD_DIALOG_FRAGMENT_SERVICE = ROUTE_SHOP + "/payment/method/dialog/fragment" + SERVICE_SUFFIX;
    public static final String ROUTE_SHOP_COUPON_DIALOG_FRAGMENT_SERVICE = ROUTE_SHOP + "/coupon/dialog/fragment" + SERVICE_SUFFIX;
    public static final String ROUTE_SHOP_MY_COUPON_ACTIVITY = ROUTE_SHOP + "/my/coupon" + ACTIVITY_SUFFIX;
    public static final String ROUTE_SHOP_FRAGMENT = ROUTE_SHOP + FRAGMENT_SUFFIX;
    public static final String ROUTE_SHOP_FRAGMENT_SERVICE = ROUTE_SHOP_FRAGMENT + SERVICE_SUFFIX;
    public static final String ROUTE_SHOP_MY_ORDER_ACTIVITY = ROUTE_SHOP + "/my/order" + ACTIVITY_SUFFIX;
}
