// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.business;

import java.io.File;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * Downloads the APK of an update into its file; the send methods report to the builder.
 */
public abstract class DownloadWorker implements Runnable {

    private UpdateBuilder builder;
    private Update update;
    private File file;

    public void setUp(UpdateBuilder builder, Update update, File file) {
        this.builder = builder;
        this.update = update;
        this.file = file;
    }

    @Override
    public void run() {
        builder.downloadStarted();
        try {
            download(update.getUpdateUrl(), file);
        } catch (Throwable t) {
            sendDownloadError(t);
        }
    }

    public abstract void download(String url, File file) throws Exception;

    public void sendDownloadProgress(long current, long total) {
        builder.downloadProgress(current, total);
    }

    public void sendDownloadComplete(File file) {
        builder.downloadComplete(update, file);
    }

    public void sendDownloadError(Throwable t) {
        builder.downloadFailed(t);
    }
}
