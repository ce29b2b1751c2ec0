/*
 * Offers a downloaded update's APK for installing through a tap on a notification, with no dialog.
 * create builds a view intent for the APK, wraps it in a pending intent and posts it on its own
 * low-importance channel.
 */
package com.welvinor.module_common.widget.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welvinor.module_common.R;

import java.io.File;

import org.lzh.framework.updatepluginlib.creator.InstallCreator;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.util.UpdateInstallProvider;

/**
 * Offers the install through a notification instead of a dialog (used while a class room is open).
 */
public class NotificationInstallCreator extends InstallCreator {

    /**
     * The channel created on Android 8 and up, and the channel every notification here is posted
     * to.
     */
    private static final String CHANNEL_ID = "channel_version_update_1";

    @Override
    public Dialog create(Update update, String path, Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; on earlier versions the builder's channel id has no
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    activity.getString(R.string.common_install_title), NotificationManager.IMPORTANCE_LOW));
        }
        // From Android 7 a file:// URI may not leave the app: the installer reads the APK through
        // the update provider, as ApkInstallStrategy hands it over.
        File file = new File(path);
        // The provider authority comes from the package name, as
        // update.plugin.<package>.UpdateInstallProvider.
        Uri apk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? UpdateInstallProvider.getUriByFile(file, "update.plugin." + activity.getPackageName() + ".UpdateInstallProvider", null)
                : Uri.fromFile(file);
        // NEW_TASK lets the installer start from outside an activity; the read grant lets it open
        // the content URI.
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apk, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FLAG_IMMUTABLE stops the holder of the pending intent from changing the install intent.
        PendingIntent pending = PendingIntent.getActivity(activity, 0, install,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Using the version code as the id means a new offer of the same version replaces the old
        // one; auto-cancel removes it once tapped.
        manager.notify(update.getVersionCode(), new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(activity.getApplicationInfo().icon)
                .setContentTitle(activity.getString(R.string.common_install_title))
                .setContentText(activity.getString(R.string.common_install_immediate))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
        // The offer lives only in the notification, so no dialog is returned.
        return null;
    }
}
