/*
 * Builds Universal Image Loader display options that use the same default logo drawable while
 * loading, for empty URIs and on failure. They decode as RGB_565, ignore EXIF orientation and use
 * a plain SimpleBitmapDisplayer.
 */
package app.image;

import android.graphics.Bitmap;

import com.welvinor.module_status.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageOptionsFactory {

    /**
     * Memory cache only. RGB_565 takes 2 bytes per pixel with no alpha channel, so transparent
     * areas are not kept.
     */
    public static DisplayImageOptions createDefaultOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_img_logo_default)
                .showImageOnLoading(R.drawable.common_img_logo_default)
                .showImageOnFail(R.drawable.common_img_logo_default)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Same as the default options except that cacheOnDisk is true.
     */
    public static DisplayImageOptions createCircleOptions() {
        // Each call builds a new options object; disk caching lets an image be reloaded after it
        // leaves the memory cache.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_img_logo_default)
                .showImageOnLoading(R.drawable.common_img_logo_default)
                .showImageOnFail(R.drawable.common_img_logo_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }
}
