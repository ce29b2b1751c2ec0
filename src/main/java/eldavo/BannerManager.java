/*
 * Registers itself for activity lifecycle callbacks on the Application when constructed. On each
 * onActivityCreated it checks the name filter and, if that passes, adds a banner over the
 * activity's decor view. The banner takes its settings from the activity when it implements
 * BannerConfigProvider and from the stored config otherwise. The other callbacks do nothing, and
 * the Installer methods only construct a manager.
 */
package eldavo;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import app.util.ScreenUtils;

import com.dalrarix.debugbannerlibrary.EldaVoView;
import com.dalrarix.debugbannerlibrary.R;

/**
 * Adds a debug banner to the decor view of every created activity that passes the activity filter.
 */
public class BannerManager implements Application.ActivityLifecycleCallbacks {

    /**
     * an activity name array
     */
    public String[] activityNames;

    /**
     * True makes activityNames a list of activities that get the banner; false makes it a list of
     * activities that don't.
     */
    public boolean showListed;

    public BannerConfig config;

    public void setActivityFilter(boolean showListed, String... activityNames) {
        this.showListed = showListed;
        this.activityNames = activityNames;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (shouldShowBanner(activity)) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            BannerConfig bannerConfig;
            if (activity instanceof BannerConfigProvider) {
                bannerConfig = ((BannerConfigProvider) activity).getBannerConfig();
            } else {
                // The stored config must be non-null for any activity that doesn't supply its own,
                // since its getters are called next.
                bannerConfig = config;
            }
            EldaVoView banner = new EldaVoView(activity, null);
            banner.setBannerText(bannerConfig.getLabel(), bannerConfig.getBackgroundColor());
            banner.setPaintColor(bannerConfig.getTextColor());
            banner.setBannerGravity(bannerConfig.getPosition());
            // Width and height both use banner_default_size, so the banner is a square.
            int size = activity.getResources().getDimensionPixelOffset(R.dimen.banner_default_size);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(size, size);
            decorView.addView(banner, layoutParams);

            // Before KITKAT the banner is moved down by the status bar height, so it isn't drawn
            // beneath the bar.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                banner.setTranslationY(ScreenUtils.getStatusBarHeight(activity));
            }
        }
    }

    public BannerManager(Application application, BannerConfig bannerConfig, boolean showListed, String... activityNames) {
        this.config = bannerConfig;
        application.registerActivityLifecycleCallbacks(this);
        setActivityFilter(showListed, activityNames);
    }

    // Listed activities get the banner when showListed is true, otherwise only unlisted ones do
    private boolean shouldShowBanner(Activity activity) {
        // A null array turns filtering off.
        if (activityNames == null) {
            return true;
        }
        for (String name : activityNames) {
            // Matching uses the simple class name, so activities with the same name in different
            // packages match alike.
            if (name.equals(activity.getClass().getSimpleName())) {
                return showListed ? true : false;
            }
        }

        return showListed ? false : true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * inner static install class
     */
    public static final class Installer {

        public final void install(Application application, BannerConfig config) {
            // No names are passed, so the varargs array is empty, not null. With showListed false
            // no activity is listed, so every activity gets the banner.
            new BannerManager(application, config, false);
        }

        public final void install(Application application, BannerConfig config, boolean showListed, String... activityNames) {
            new BannerManager(application, config, showListed, activityNames);
        }
    }

    public static Installer installer;

    static {
        installer = new Installer();
    }
}
