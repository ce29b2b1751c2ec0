/*
 * Builds a new set of Universal Image Loader options on each call; both sets decode to RGB_565 and
 * rotate images by their EXIF orientation.
 */
package app.common.ui;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welvinor.module_common.R;

/**
 * Universal Image Loader display options shared by the screens.
 */
public class DefaultDisplayOptions {

    /**
     * A user's avatar: the default avatar while loading, for an empty URI and on failure; cached
     * in memory and on disk.
     */
    public static DisplayImageOptions defaultUserAvatarOptions() {
        // One drawable covers the loading, empty and failed states, so a missing avatar and a slow
        // one look the same.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_shape_avatar_default)
                .showImageForEmptyUri(R.drawable.user_shape_avatar_default)
                .showImageOnFail(R.drawable.user_shape_avatar_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    /** No placeholder images; cached in memory and on disk (the image viewer). */
    public static DisplayImageOptions noPlaceholderOptions() {
        // RGB_565 uses two bytes per pixel instead of four and has no alpha, so transparent areas
        // of these images do not show through.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }
}
