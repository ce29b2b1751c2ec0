/*
 * Builds Glide request options that show the default logo as the fallback for a null model, as the
 * placeholder and on error.
 */
package shop.image;

import com.welvinor.module_shop.R;

import com.bumptech.glide.request.RequestOptions;

public class PlaceholderOptionsFactory {

    public static RequestOptions create() {
        return new RequestOptions()
                .fallback(R.drawable.common_img_logo_default)
                .placeholder(R.drawable.common_img_logo_default)
                .error(R.drawable.common_img_logo_default);
    }
}
