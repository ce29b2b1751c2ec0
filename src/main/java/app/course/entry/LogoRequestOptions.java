/*
 * Glide request options that show the default logo drawable as fallback for a null model, as
 * placeholder while loading and on error. Both methods return equal options, a new instance per
 * call.
 */
package app.course.entry;

import com.welvinor.module_common.R;

import com.bumptech.glide.request.RequestOptions;

public class LogoRequestOptions {
    public static RequestOptions defaultLogoRequest() {
        RequestOptions imageRequest = new RequestOptions()
                .fallback(R.drawable.common_img_logo_default)
                .placeholder(R.drawable.common_img_logo_default)
                .error(R.drawable.common_img_logo_default);
        return imageRequest;
    }

    public static RequestOptions placeholderLogoRequest() {
        RequestOptions imageRequest = new RequestOptions()
                .fallback(R.drawable.common_img_logo_default)
                .placeholder(R.drawable.common_img_logo_default)
                .error(R.drawable.common_img_logo_default);
        return imageRequest;
    }
}
