/*
 * Reads whether the user allows this app's notifications through NotificationManagerCompat, and
 * sends the user to the system page where that is switched. The result comes back under request
 * code 9845.
 */
package com.welvinor.module_base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notification permission state and the system page to change it.
 */
public class NotificationUtils {
    /**
     * Public but always throwing, so no instance can be created.
     */
    public NotificationUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True if the user allows this app to post notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens this app's notification settings (where that page is missing, the app details page)
     * for result 9845, on which the callers turn push on.
     */
    public static void requestNotify(Activity activity) {
        Intent intent = new Intent();
        // From API 26 the page takes the package as EXTRA_APP_PACKAGE. That constant and the
        // action constant do not exist below 26, so the older branch spells the action as a
        // literal.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            // Extras read by the settings app on API 21-25.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        try {
            // When no activity handles the intent, startActivityForResult throws
            // ActivityNotFoundException and the app details page opens instead. It uses the same
            // request code, so the caller's result handling works either way.
            activity.startActivityForResult(intent, 9845);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(details, 9845);
        }
    }
}
