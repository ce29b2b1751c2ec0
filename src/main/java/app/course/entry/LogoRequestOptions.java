package app.course.entry;

import com.welvinor.module_common.R;

import h2.h_2;

/**
 * Every request uses the default logo drawable in all three slots.
 */
public class LogoRequestOptions {
    public static h_2 defaultLogoRequest() {
        h_2 imageRequest = new h_2()
                .e(R.drawable.common_img_logo_default)
                .b(R.drawable.common_img_logo_default)
                .c(R.drawable.common_img_logo_default);
        return imageRequest;
    }

    /**
     * Same as defaultLogoRequest(). Each call builds a new request.
     */
    public static h_2 placeholderLogoRequest() {
        h_2 imageRequest = new h_2()
                .e(R.drawable.common_img_logo_default)
                .b(R.drawable.common_img_logo_default)
                .c(R.drawable.common_img_logo_default);
        return imageRequest;
    }
}
