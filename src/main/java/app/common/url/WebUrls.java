package app.common.url;

import app.config6.AppConstants;

/**
 * Pages of the app's web site opened in the web activity.
 */
public class WebUrls {

    /** The signed-in user's collection. */
    public static String collectUrl = AppConstants.appBaseUrl + "/collect";

    /** The books tab's page. */
    public static String bookUrl = AppConstants.appBaseUrl + "/book";
}
