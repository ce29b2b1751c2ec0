/*
 * Gathers app-level constants: local asset pages for connection errors, a storage key, a
 * user-agent suffix, file extensions, image-style query parts, and web page URLs built from the
 * app base URL.
 */
package app.config6;

public interface AppConstants {
    String connectionRefusedPage = "file:///android_asset/html_error/connection_refused.html";
    String networkWarningPage = "file:///android_asset/html_error/network_warning.html";

    String appUserKey = "app_user";
    /**
     * Starts with a space so it can be appended to an existing user agent; version 1.3.7 gives "
     * HydrusAndroid/1.3.7".
     */
    String userAgentFormat = " HydrusAndroid/%s";
    int pageSize = 1000;

    String pngExtension = ".png";
    String jpgExtension = ".jpg";
    String mp4Extension = ".mp4";

    String separator = "|";
    /**
     * Escaped form of separator for String.split, since a bare | as a regex splits between every
     * character.
     */
    String separatorPattern = "\\|";
    String ossStyleQuery = "?x-oss-process=style/";
    String thumbWidthSmall = "w_120";
    String thumbWidthLarge = "w_240";
    String thumbHeightSmall = "h_120";
    String thumbHeightLarge = "h_240";
    String appPackageName = "com.actionsmicro.ezcast";

    String appBaseUrl = server.ServerConfig.urls.appBaseUrl();
    String termsUrl = appBaseUrl + "/term";
    String privacyUrl = appBaseUrl + "/privacy";
    /**
     * Takes a string then an integer, so "post" and 5 yield the base URL plus /report/post/5.
     */
    String reportUrlFormat = appBaseUrl + "/report/%s/%d";
}
