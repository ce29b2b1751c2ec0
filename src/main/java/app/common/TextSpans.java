/*
 * Builds SpannableStrings for labels: a relative-size span on the first character and theme-colour
 * foreground spans over the whole text or its tail. Each call returns a new object that the caller
 * sets on a TextView.
 */
package app.common;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.welvinor.module_common.R;

/**
 * Styled texts: an enlarged first character (an icon glyph), a coloured tail.
 */
public class TextSpans {

    /** How much larger the first character is drawn. */
    public static final float FIRST_CHAR_SCALE = 1.5f;

    /**
     * The first character enlarged and the whole text in the theme colour.
     */
    public static CharSequence enlargeAndColorFirst(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        // The size span covers index 0 to 1, so it needs at least one character; an empty text
        // comes back unstyled.
        if (text.length() > 0) {
            spannable.setSpan(new RelativeSizeSpan(FIRST_CHAR_SCALE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour is resolved from the given context's resources on every call.
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_color)),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The first character enlarged; the colour is left as it is.
     */
    public static CharSequence enlargeFirstChar(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        if (text.length() > 0) {
            spannable.setSpan(new RelativeSizeSpan(FIRST_CHAR_SCALE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The last nine characters (all of a shorter text) in the theme colour.
     */
    public static CharSequence colorLastNine(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        // Start of the coloured tail, clamped at 0: a 12-character text is coloured from index 3
        // to 12, and a 5-character text entirely.
        int start = Math.max(0, text.length() - 9);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_color)),
                start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
