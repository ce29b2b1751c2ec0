/*
 * Static helpers that report on and act on the device and its installed apps. getDeviceInfo builds
 * a plain-text report, taking the persistent device id from getDeviceUuid and the install channel
 * from getChannelName. Both of those read a value cached in AppPreferences first and write back
 * what they compute, so later calls return the same value without repeating the lookup. launchApp,
 * openDevelopmentSettings and isPackageInstalled catch exceptions, so a missing screen or package
 * gives false or no action instead of a crash; openAppSettings and openAppDetailSettings catch
 * nothing.
 */
package app.common.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ta.utdid2.device.UTDevice;
import com.welvinor.module_base.utils.MyApplication;

import java.util.List;
import java.util.UUID;

import app.util.ActivityUtils;
import app.util.DeviceInfo;
import app.util.NetworkUtils;

public class DeviceUtils {

    /**
     * Writes a header line and the app name, then one "key:value" line per field, such as
     * "versionCode:42" followed by a newline; the last field, network_operator, has no trailing
     * newline.
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("*device-info*\n");
        sb.append(ActivityUtils.getAppName(context));
        sb.append("\n");

        String versionName = ActivityUtils.getVersionName(context);
        int versionCode = ActivityUtils.getVersionCode(context);

        int build = Build.VERSION.SDK_INT;
        String os = "Android " + Build.VERSION.RELEASE;
        // Tablets get the "Android Pad" prefix, so the os line tells them apart from phones.
        if (ActivityUtils.isPad(context)) {
            os = "Android Pad " + Build.VERSION.RELEASE;
        }
        String device = Build.MODEL;
        String deviceName = ActivityUtils.getDeviceName(context);

        // The debug field is always false. The channel appears twice: channel_original is the
        // cached first-resolved value from getChannelName, and channel_current is whatever
        // ActivityUtils reports now.
        sb
                .append("debug:").append(false).append("\n")
                .append("deviceUniqueId:").append(getDeviceUuid()).append("\n")
                .append("versionCode:").append(versionCode).append("\n")
                .append("versionName:").append(versionName).append("\n")
                .append("build:").append(build).append("\n")
                .append("os:").append(os).append("\n")
                .append("device:").append(device).append("\n")
                .append("deviceName:").append(deviceName).append("\n")
                .append("channel_original:").append(getChannelName()).append("\n")
                .append("channel_current:").append(ActivityUtils.getCurrentChannel()).append("\n")
                .append("rom:").append(DeviceInfo.getInstance().getRomName()).append(" / ").append(DeviceInfo.getInstance().getRomVersion()).append("\n")
                .append("network:");

        NetworkUtils.NetworkType nt = NetworkUtils.getNetworkType();
        // Maps the network type to a label; any type not listed falls to the empty default, which
        // leaves "network:" with no value before the newline.
        switch (nt) {
            case NETWORK_NONE:
                sb.append("none");
                break;
            case NETWORK_WIFI:
                sb.append("WiFi");
                break;
            case NETWORK_2G:
                sb.append("2G");
                break;
            case NETWORK_3G:
                sb.append("3G");
                break;
            case NETWORK_4G:
                sb.append("4G");
                break;
            case NETWORK_MOBILE:
                sb.append("Mobile");
                break;
            default:
        }
        sb.append("\n")
                .append("network_operator:").append(NetworkUtils.getNetworkOperatorName());
        return sb.toString();
    }

    /**
     * 获取设备唯一标识：先取缓存，再取 UTDID，最后生成 UUID
     */
    public static synchronized String getDeviceUuid() {
        // The synchronized method locks on the class, so concurrent first calls cannot each
        // generate and store a different id. A cached value counts as missing when it is empty or
        // the literal string "null".
        String deviceId = AppPreferences.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId) || deviceId.equals("null")) {
            String utdid = UTDevice.getUtdid(MyApplication.getInstance().getApplicationContext());
            // The SDK id is kept only when it is non-null and differs from the rejected constant
            // string; it is then cached, so later calls return it straight from preferences.
            if (utdid != null && !utdid.equals("ffffffffffffffffffffffff")) {
                AppPreferences.getInstance().setDeviceId(utdid);
                deviceId = utdid;
            }
        }
        // As a last resort a random UUID is stored at once, so it stays this device's id from then
        // on instead of changing on every call.
        if (TextUtils.isEmpty(deviceId) || deviceId.equals("null")) {
            deviceId = UUID.randomUUID().toString();
            AppPreferences.getInstance().setDeviceId(deviceId);
        }

        return deviceId;
    }


    public static boolean launchApp(Context context, String packageName) {
        try {
            // Limiting the intent to the given package and the launcher category makes the query
            // return only that app's launcher activities; NEW_TASK lets a non-Activity context
            // start it.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageName);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            // When there are several launcher entries, the first one returned is used; an empty
            // result, an unknown package or any exception while starting gives false.
            if (apps.size() > 0) {
                ResolveInfo info = apps.get(0);
                String launchPackageName = info.activityInfo.packageName;
                String launchClassName = info.activityInfo.name;
                intent.setComponent(new ComponentName(launchPackageName, launchClassName));
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 打开手机的开发者选项
     */
    public static void openDevelopmentSettings(Activity activity) {
        // Tries three ways to reach the developer options screen, each only after the previous
        // start threw; if all three fail, the call does nothing.
        try {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (Exception e1) {
            try {
                ComponentName comname = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                Intent intent = new Intent();
                intent.setComponent(comname);
                intent.setAction("android.intent.action.View");
                activity.startActivity(intent);
            } catch (Exception e2) {
                try {
                    activity.startActivity(new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                } catch (Exception e3) {
                }
            }
        }
    }


    public static String getChannelName() {
        // The first value resolved is cached, so the original channel stays the same even if the
        // app's meta-data changes later; a cached "null" string is treated as unset.
        String channelName = AppPreferences.getInstance().getOriginalChannel();
        if (channelName == null || channelName.equals("null")) {
            try {
                PackageManager packageManager = MyApplication.getInstance().getApplicationContext().getPackageManager();
                // Reads the channel from the application's meta-data; if the key is absent the
                // result is null and the fallback below applies.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(MyApplication.getInstance().getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Falls back to "server", so this method never returns null.
            if (channelName == null || channelName.equals("null")) {
                channelName = "server";
            }
            AppPreferences.getInstance().setOriginalChannel(channelName);
        }
        return channelName;
    }

    /**
     * 判断相应的包名的App是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Scans every installed package for an exact name match; a null packageName or any
            // exception from the package manager gives false.
            List<PackageInfo> infoList = packageManager.getInstalledPackages(0);
            if (infoList != null) {
                for (int i = 0; i < infoList.size(); i++) {
                    String packageNameInfo = infoList.get(i).packageName;
                    if (packageNameInfo.equals(packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 跳转应用详情
     */
    public static void openAppSettings(Activity activity) {
        openAppDetailSettings(activity, activity.getPackageName());
    }

    public static void openAppDetailSettings(Activity activity, String packageName) {
        // The "package:" scheme URI names the app whose system details screen opens; if no
        // activity handles it, startActivity throws to the caller.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivity(intent);
    }
}
