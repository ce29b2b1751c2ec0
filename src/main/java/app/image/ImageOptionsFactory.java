package app.image;

import android.graphics.Bitmap;

import com.welvinor.module_status.R;

import q3.c_2;

import u3.f_2;

public class ImageOptionsFactory {

    /**
     * Each call builds a new options object. RGB_565 uses two bytes per pixel and has no alpha.
     */
    public static c_2 createDefaultOptions() {
        return new c_2
                .b_2()
                .d(R.drawable.common_img_logo_default)
                .b(R.drawable.common_img_logo_default)
                .c(R.drawable.common_img_logo_default)
                .a(true)
                .c(false)
                .a(Bitmap.Config.RGB_565)
                .e(false)
                .a(new f_2())
                .a();
    }

    /**
     * Same as the default options except that the second c(...) flag is true.
     */
    public static c_2 createCircleOptions() {
        return new c_2
                .b_2()
                .d(R.drawable.common_img_logo_default)
                .b(R.drawable.common_img_logo_default)
                .c(R.drawable.common_img_logo_default)
                .a(true)
                .c(true)
                .a(Bitmap.Config.RGB_565)
                .e(false)
                .a(new f_2())
                .a();
    }
}
