package shop.image;

import android.graphics.Bitmap;

import com.welvinor.module_shop.R;

import display.ImageOptions;

import displayer.ImageDisplayer;

/**
 * Returns new options on each call. The default logo covers an empty URI, loading and failure.
 * RGB_565 decodes at two bytes per pixel and drops alpha.
 */
public class DisplayOptionsFactory {
    public static ImageOptions create() {
        return new ImageOptions.ImageOptionsBuilder()
                .imageForEmptyUri(R.drawable.common_img_logo_default)
                .imageOnLoading(R.drawable.common_img_logo_default)
                .imageOnFail(R.drawable.common_img_logo_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .encodingAware(false)
                .displayer(new ImageDisplayer())
                .build();
    }
}
