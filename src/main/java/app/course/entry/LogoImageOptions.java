package app.course.entry;

import android.graphics.Bitmap;

import com.welvinor.module_common.R;

import q3.c_2;
import u3.f_2;

/**
 * Logo image options. The default logo drawable fills all three drawable slots, and bitmaps decode
 * as RGB_565, two bytes per pixel with no alpha.
 */
public class LogoImageOptions {

    public static c_2 defaultImageOptions() {
        return new c_2.b_2().d(R.drawable.common_img_logo_default)
                .b(R.drawable.common_img_logo_default)
                .c(R.drawable.common_img_logo_default).a(true).c(true)
                .a(Bitmap.Config.RGB_565)
                .e(false)
                .a(new f_2())
                .a();
    }


    /**
     * Builds options identical to defaultImageOptions(). Each call returns a new instance.
     */
    public static c_2 placeholderImageOptions() {
        return new c_2.b_2().d(R.drawable.common_img_logo_default)
                .b(R.drawable.common_img_logo_default)
                .c(R.drawable.common_img_logo_default).a(true).c(true)
                .a(Bitmap.Config.RGB_565)
                .e(false)
                .a(new f_2())
                .a();
    }

}
