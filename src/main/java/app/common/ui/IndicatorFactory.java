/*
 * Creates the title view and underline view that a MagicIndicator CommonNavigator adapter returns
 * for each tab, styled with the app's colour resources. Neither view gets text or a click listener
 * here; the caller's adapter supplies those.
 */
package app.common.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.welvinor.module_common.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * The app's tab look for MagicIndicator: gray titles, the selected one and its underline in the
 * theme colour.
 */
public class IndicatorFactory {

    /**
     * A SimplePagerTitleView; the caller sets its text.
     */
    public static IPagerTitleView createTitleView(Context context) {
        SimplePagerTitleView titleView = new SimplePagerTitleView(context);
        // Size is in sp, so the title follows the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setNormalColor(ContextCompat.getColor(context, R.color.main_toolbar_text_color_normal));
        titleView.setSelectedColor(ContextCompat.getColor(context, R.color.theme_color));
        return titleView;
    }

    public static IPagerIndicator createIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // A line height of 2 dp converted to pixels by the display density, e.g. 6 px at density
        // 3.
        indicator.setLineHeight(2 * context.getResources().getDisplayMetrics().density);
        // One colour only, so the line looks the same under every tab.
        indicator.setColors(ContextCompat.getColor(context, R.color.theme_color));
        return indicator;
    }
}
