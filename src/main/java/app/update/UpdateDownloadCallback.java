/*
 * Tracks whether an update download is running in a static volatile flag. The flag is shared by
 * all instances and readable from any thread through isDownloading.
 */
package app.update;

import android.content.Context;

import java.io.File;

import app.webbridge.CacheManager;

import org.lzh.framework.updatepluginlib.callback.UpdateDownloadCB;

public class UpdateDownloadCallback implements UpdateDownloadCB {
    public Context context;
    public static volatile boolean downloading = false;

    public static boolean isDownloading() {
        return downloading;
    }

    public UpdateDownloadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart() {
        downloading = true;
    }

    @Override
    public void onDownloadComplete(File file) {
        downloading = false;
    }

    @Override
    public void onDownloadError(Throwable error) {
        String.valueOf(error.getMessage()).contains("Permission denied");
        // An error ends the download and clears the update cache directory, as a failed check
        // does.
        downloading = false;
        CacheManager.clearUpdateDir();
    }

    @Override
    public void onDownloadProgress(long current, long total) {
    }
}
