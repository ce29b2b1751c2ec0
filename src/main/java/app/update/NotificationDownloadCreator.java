/*
 * Shows download progress as a silent notification instead of a dialog. Each callback instance
 * builds its notification once with its own random id. The start callback posts it, progress posts
 * updates only when the whole percentage rises, and completion or error cancel it.
 */
package app.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_common.R;

import java.io.File;
import java.util.UUID;

import org.lzh.framework.updatepluginlib.callback.UpdateDownloadCB;
import org.lzh.framework.updatepluginlib.creator.DownloadCreator;
import org.lzh.framework.updatepluginlib.model.Update;

public class NotificationDownloadCreator implements DownloadCreator {

    @Override
    public UpdateDownloadCB create(Update update, Activity activity) {
        return new NotificationDownloadCallback(activity);
    }

    public static class NotificationDownloadCallback implements UpdateDownloadCB {
        /**
         * Highest percentage posted so far; starts at 0.
         */
        public int lastProgress;
        public NotificationCompat.Builder builder;
        public NotificationManager notificationManager;
        public int notificationId;

        public NotificationDownloadCallback(Activity activity) {
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // This channel id must match the channel created below on Android O and later.
            builder = new NotificationCompat.Builder(activity, "channel_version_update_1");

            // On O and later, silence is configured on the channel; on older versions it is set on
            // the builder itself.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("group_version_update_1", "版本更新");
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                NotificationChannel mChannel = new NotificationChannel("channel_version_update_1",
                        "下载",
                        NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0});
                mChannel.setSound(null, null);
                mChannel.setDescription("");
                mChannel.setGroup("group_version_update_1");
                notificationManager.createNotificationChannel(mChannel);
                builder.setCategory(Notification.CATEGORY_MESSAGE);
            } else {
                builder.setDefaults(8)
                        .setVibrate(new long[]{0})
                        .setSound(null);

            }
            // Starts at 0 of 100, with the prompt text formatted with 0.
            builder.setProgress(100, 0, false)
                    .setSmallIcon(activity.getApplicationInfo().icon)
                    .setAutoCancel(false)
                    .setContentTitle(activity.getApplication().getString(R.string.app_name))
                    .setContentText(MyApplication.getInstance().getApplicationContext().getString(
                            R.string.common_update_updating_prompt, 0));
            // A random id per instance, so concurrent downloads get separate notifications and
            // cancel removes only this one.
            notificationId = Math.abs(UUID.randomUUID().hashCode());
        }

        @Override
        public void onDownloadComplete(File file) {
            // Removes the progress notification once the file is ready; errors do the same below.
            notificationManager.cancel(notificationId);
        }

        @Override
        public void onDownloadError(Throwable throwable) {
            notificationManager.cancel(notificationId);
        }

        @Override
        public void onDownloadProgress(long current, long total) {
            // E.g. 512 of 2048 bytes gives 0.25 * 100 = 25.
            int progress = (int) ((current * 1.f / total) * 100f);
            // Posts only when the percentage increases, so at most about 100 updates are sent and
            // repeated values are skipped.
            if (lastProgress < progress) {
                lastProgress = progress;
                builder.setProgress(100, progress, false);
                builder.setContentText(MyApplication.getInstance().getApplicationContext().getString(
                        R.string.common_update_updating_prompt, progress));
                notificationManager.notify(notificationId, builder.build());
            }
        }

        @Override
        public void onDownloadStart() {
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
