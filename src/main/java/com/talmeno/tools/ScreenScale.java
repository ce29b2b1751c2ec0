/*
 * Computes one static factor in init and applies it in scaleView by walking the view tree
 * depth-first. Each view is marked with a tag before its sizes are touched. Before init the factor
 * is 1, so scaleView does nothing and marks nothing, and views reached then are scaled on a later
 * call.
 */
package com.talmeno.tools;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvinor.module_class_room.R;

/**
 * Scales room views laid out for a 640 x 360 dp landscape screen to the screen at hand: sizes,
 * margins, paddings and text sizes are multiplied by the smaller of the two screen ratios. Each
 * view is scaled once, however often scaleView reaches it.
 */
public class ScreenScale {

    public static final int DESIGN_WIDTH_DP = 640;
    public static final int DESIGN_HEIGHT_DP = 360;

    private static float scale = 1f;

    /**
     * Measures the screen (in landscape terms: the longer side is the width).
     */
    public static void init(Application application) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        // Taking the longer side as width makes the factor the same in portrait and landscape.
        float widthDp = Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        float heightDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        // Example: 2340×1080 px at density 2.75 is about 851×393 dp, giving ratios 1.33 and 1.09,
        // so the scale is 1.09. A screen of exactly 640×360 dp gives 1.
        scale = Math.min(widthDp / DESIGN_WIDTH_DP, heightDp / DESIGN_HEIGHT_DP);
    }

    /**
     * @return the factor views are scaled by (1 before init)
     */
    public static float getScale() {
        return scale;
    }

    /**
     * Scales the view and all its children once.
     *
     * @param tag names the caller, for logs
     */
    public static void scaleView(View view, String tag) {
        if (view == null || scale == 1f) {
            return;
        }
        // A marked group returns here before its children are visited, so children added to it
        // later are scaled only by calling scaleView on them directly.
        if (Boolean.TRUE.equals(view.getTag(R.id.cr_screen_scaled))) {
            return;
        }
        view.setTag(R.id.cr_screen_scaled, Boolean.TRUE);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only positive sizes are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep
            // their meaning.
            if (lp.width > 0) {
                lp.width = scaled(lp.width);
            }
            if (lp.height > 0) {
                lp.height = scaled(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(scaled(mlp.leftMargin), scaled(mlp.topMargin),
                        scaled(mlp.rightMargin), scaled(mlp.bottomMargin));
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(scaled(view.getPaddingLeft()), scaled(view.getPaddingTop()),
                scaled(view.getPaddingRight()), scaled(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // getTextSize is in pixels and the new size is set in pixels, so the factor applies
            // once and the user's font scale is not applied again. For example, 30 px at 1.09
            // becomes 32.7 px.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i), tag);
            }
        }
    }

    /**
     * Rounds to the nearest pixel, so 10 px at 1.09 (10.9) becomes 11.
     */
    private static int scaled(int px) {
        return Math.round(px * scale);
    }
}
