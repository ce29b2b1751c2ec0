/*
 * String constants for feed pages and upload object keys; the class cannot be instantiated.
 */
package constants;

import app.config6.AppConstants;

/**
 * Feed page addresses and the object-key formats of uploaded post media; each format takes the
 * token's directory and a UUID.
 */
public final class ShareConstants {

    /** The feed page shown in the feed tab; defines the JS function statusRefresh(). */
    public static final String STATUS_PAGE_URL = AppConstants.appBaseUrl + "/statuses";
    /** The signed-in user's own posts. */
    public static final String STATUS_HISTORY_URL = AppConstants.appBaseUrl + "/status/history";
    /** Shared when no post address is given. */
    public static final String DEFAULT_SHARE_URL = AppConstants.appBaseUrl + "/share";
    /**
     * String.format(VIDEO_FORMAT, dir, uuid) gives "dir/uuid.mp4". The image formats work the same
     * way and give .png and .jpg.
     */
    public static final String VIDEO_FORMAT = "%s/%s.mp4";
    public static final String PNG_FORMAT = "%s/%s.png";
    public static final String JPEG_FORMAT = "%s/%s.jpg";

    /**
     * The private constructor keeps this a constants-only holder.
     */
    private ShareConstants() {
    }
}
