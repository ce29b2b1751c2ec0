/*
 * Static helpers built on Android's PackageManager, ActivityManager, Settings and Intents, used
 * for navigation, restart and exit, foreground checks, and version, device and channel names.
 * Lookups that can fail return a fallback (null, "", -1 or "server") instead of throwing, and
 * exits go through the app's activity stack. The constructor throws, so the class is never
 * instantiated.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.welvinor.module_base.utils.MyApplication;

import java.util.List;

/**
 * Activity and application info helpers: launching, foreground state, version and device names.
 */
public class ActivityUtils {
    /**
     * The activity routed at "/main/activity", the bottom (main) screen of the app. Loaded by name
     * so this module does not depend on module_main at compile time.
     */
    public static final String BOTTOM_ACTIVITY_CLASS = "com.welvinor.module_main.activity.MainActivity";

    public ActivityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Starts target from activity. With clearTop an existing instance of target is brought to the
     * front and everything above it is finished, instead of a new instance being stacked.
     */
    public static void startActivityForTarget(Activity activity, Class<?> target, boolean clearTop) {
        Intent intent = new Intent(activity, target);
        if (clearTop) {
            // CLEAR_TOP on its own would finish and recreate the existing instance; adding
            // SINGLE_TOP keeps that instance and delivers the intent to its onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }

    /**
     * The class of the app's bottom activity (the main screen), or null if it cannot be loaded.
     */
    public static Class<?> getBottomActivityClass(Context context) {
        try {
            // Loaded with this class's loader; the result is null when that class is not on the
            // classpath, so callers must check it.
            return Class.forName(BOTTOM_ACTIVITY_CLASS);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * False when the user hid the navigation bar for gestures (the vendors' settings
     * navigationbar_is_min and force_fsg_nav_bar), true otherwise.
     */
    public static boolean isNavigationBarEnabled(Context context) {
        android.content.ContentResolver resolver = context.getContentResolver();
        // Each setting defaults to 0 when it is absent, so devices without these keys count as
        // showing the bar.
        return android.provider.Settings.Global.getInt(resolver, "navigationbar_is_min", 0) == 0
                && android.provider.Settings.Global.getInt(resolver, "force_fsg_nav_bar", 0) == 0;
    }

    /**
     * True for large and extra-large screens.
     */
    public static boolean isPad(Context context) {
        // The size values are ordered small < normal < large < xlarge, so this comparison accepts
        // both large and xlarge.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when this app's process is the foreground process, i.e. one of its activities is visible.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null list from getRunningAppProcesses is treated as background.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named exactly after the package matches, so a secondary process
            // such as "pkg:remote" never counts as foreground.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * versionName from the manifest, or "" if it cannot be read (never null).
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Never null, so the result can be formatted straight into strings such as WebViewHelper's
        // user agent suffix.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * versionCode from the manifest, or -1 if it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is the deprecated int field; -1 marks failure because real version codes are
        // positive.
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra data, which is enough for versionName and versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The name the user gave the device (Settings "device_name", then the Bluetooth name), falling
     * back to manufacturer and model.
     */
    public static String getDeviceName(Context context) {
        String name = null;
        try {
            // Settings.Global.DEVICE_NAME exists only from API 25; older systems go straight to
            // the Bluetooth name.
            if (Build.VERSION.SDK_INT >= 25) {
                name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            }
            // Also reached when the global setting exists but is empty.
            if (TextUtils.isEmpty(name)) {
                name = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            }
        } catch (Exception ignored) {
        }
        // Exceptions in the lookups are swallowed, so this fallback covers them too; e.g.
        // MANUFACTURER "acme" and MODEL "X1" give "acme X1".
        return TextUtils.isEmpty(name) ? Build.MANUFACTURER + " " + Build.MODEL : name;
    }

    /**
     * The UMENG_CHANNEL meta-data of the installed package, or "server" when it is absent.
     */
    public static String getCurrentChannel() {
        try {
            Context context = MyApplication.getInstance();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get("UMENG_CHANNEL") != null) {
                // The meta-data value is an Object, so a number in the manifest, e.g. 7, comes
                // back as "7".
                return String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returned after any exception, which is only printed.
        return "server";
    }

    /**
     * The application label, or "" if it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationInfo(context.getPackageName(), 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The class of the package's launcher activity, or null if there is none.
     */
    public static Class<?> getLauncherActivity(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            // Loaded with this class's loader; null when that class is absent.
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Closes every activity and starts the app again at launcher.
     */
    public static void restartApp(Activity activity, Class<?> launcher) {
        Intent intent = new Intent(activity, launcher);
        // NEW_TASK together with CLEAR_TASK starts the launcher in a fresh task and removes the
        // old activities of that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Finishing comes after startActivity so the start is made from a live activity; finishAll
        // then closes whatever the activity stack tracks.
        stack.ActivityStack.getInstance().finishAll();
    }

    /**
     * Closes every activity of the app.
     */
    public static void exitApp() {
        // Only finishes activities; this call does not kill the process.
        stack.ActivityStack.getInstance().finishAll();
    }

    /**
     * Opens the system screen that lets this app install packages.
     */
    public static void openInstallSettings() {
        Context context = MyApplication.getInstance();
        // The package: URI opens this app's own entry rather than the general list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                android.net.Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is required because the start is made from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
