/*
 * Loads the icon font from assets on the first getTypeface call and reuses the typeface cached in
 * the static field afterwards.
 */
package app.util;

import android.graphics.Typeface;

import com.welvinor.module_base.utils.MyApplication;

public class IconFont {
    public static Typeface typeface = null;

    public static Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(MyApplication.getInstance().getApplicationContext().getAssets(), "fonts/iconfont.ttf");
        }
        return typeface;
    }
}
