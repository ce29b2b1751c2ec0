/*
 * Factories for Universal Image Loader display options that show the default logo drawable while
 * loading, for an empty URI and on failure, and that cache in memory and on disk. Both methods
 * build identical options, a new object per call.
 */
package app.course.entry;

import android.graphics.Bitmap;

import com.welvinor.module_common.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class LogoImageOptions {

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the
     * cost of alpha; EXIF orientation is ignored when decoding.
     */
    public static DisplayImageOptions defaultImageOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_img_logo_default)
                .showImageOnLoading(R.drawable.common_img_logo_default)
                .showImageOnFail(R.drawable.common_img_logo_default).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }


    public static DisplayImageOptions placeholderImageOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_img_logo_default)
                .showImageOnLoading(R.drawable.common_img_logo_default)
                .showImageOnFail(R.drawable.common_img_logo_default).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

}
