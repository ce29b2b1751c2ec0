/*
 * Builds a new Universal Image Loader options object on each call. It shows one default logo while
 * loading, for an empty URI and on failure, and caches in memory and on disk. The old image stays
 * in the view until the new one loads.
 */
package util.feedback;

import android.graphics.Bitmap;

import com.welvinor.module_main.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 图像显示引擎配置
 */
public class DefaultImageOptions {
    /**
     * RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888, so
     * transparent areas are not kept.
     */
    public static DisplayImageOptions createDefaultOptions(){
        return new DisplayImageOptions.Builder()
                // 设置图片下载期间显示的图片
                .showImageOnLoading(R.drawable.common_img_logo_default)
                 // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.common_img_logo_default)
                 // 设置图片加载或解码过程中发生错误显示的图片
                .showImageOnFail(R.drawable.common_img_logo_default)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                 // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                 // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)
                 // 设置图片在下载前是否重置，复位
                .resetViewBeforeLoading(false)
                 // 设置图片的显示方式
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }
}
