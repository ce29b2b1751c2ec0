/*
 * Builds Universal Image Loader options that show the default logo for an empty URI, while loading
 * and on failure. They cache in memory and on disk, decode to RGB_565 at 2 bytes per pixel and
 * ignore EXIF data. Each call returns a new options object.
 */
package shop.image;

import android.graphics.Bitmap;

import com.welvinor.module_shop.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class DisplayOptionsFactory {
    public static DisplayImageOptions create() {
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
