// Stand-in for com.luck.picture.lib (PictureSelector 2.x): not served on Maven Central (JitPack only).
package com.luck.picture.lib.config;

/**
 * Selection modes, request codes and the result extra of the picture selector.
 */
public final class PictureConfig {

    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    /** The usual request code of the gallery. */
    public static final int CHOOSE_REQUEST = 188;
    /** The usual request code of the camera. */
    public static final int REQUEST_CAMERA = 909;

    /** Intent extra of the result: an ArrayList of LocalMedia (Serializable). */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
