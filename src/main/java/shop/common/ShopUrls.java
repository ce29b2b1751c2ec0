package shop.common;

import app.config6.AppConstants;

/**
 * Pages of the shop on the app's web site.
 */
public class ShopUrls {

    /** The shop tab's page. */
    public static final String SHOP_URL = AppConstants.appBaseUrl + "/shop";

    /** An order's page; takes the order id. */
    public static final String ORDER_DETAIL_URL = AppConstants.appBaseUrl + "/shop/orders/%d";

    /** A coupon's page; takes the coupon id. */
    public static final String COUPON_DETAIL_URL = AppConstants.appBaseUrl + "/shop/coupons/%d";
}
