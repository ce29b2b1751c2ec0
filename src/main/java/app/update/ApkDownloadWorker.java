/*
 * Downloads the update APK for the update library and feeds its progress, completion and error
 * callbacks. A progress listener is registered first and forwards byte counts to
 * sendDownloadProgress until the final callback. The request then goes through the app's HTTP
 * layer, and on success the whole response body is written to the target file before completion is
 * reported. If a class-room activity is present and notifications are enabled, the install prompt
 * is first switched to a notification.
 */
package app.update;

import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_base.utils.NotificationUtils;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_common.widget.update.NotificationInstallCreator;

import java.io.File;
import java.io.IOException;

import router.Router;
import okhttp3.ResponseBody;
import http.ApiResponse;
import stack.ActivityStack;
import app.progress.ProgressListenerManager;
import app.progress.ProgressNotifier;
import callback.ResponseCallback;
import api.Constants;
import app.util.FileUtils;

import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.business.DownloadWorker;

public class ApkDownloadWorker extends DownloadWorker {
    @Override
    public void download(String url, final File file) throws Exception {
        try {
            // Registered before the request is issued; on the callback with done true it
            // unregisters itself, so one listener serves one download.
            ProgressListenerManager.register(new ProgressNotifier() {
                @Override
                public void onProgress(long hasSize, long totalSize, boolean done) {
                    sendDownloadProgress(hasSize, totalSize);
                    if (done) {
                        ProgressListenerManager.unregister();
                    }
                }
            });
            Constants.download(ActivityStack.getInstance().getTopActivity(), url, new ResponseCallback<ResponseBody>(ActivityStack.getInstance().getTopActivity()) {
                @Override
                public void onSuccess(int code, ApiResponse<ResponseBody> response) {
                    super.onSuccess(code, response);
                    try {
                        HandlerMessageService roomService = (HandlerMessageService) Router.getInstance().build("/room/class_room/activity/service").navigation();
                        // while a class room is open, offer the install through a notification instead
                        if (roomService != null && roomService.getFragmentActivity() != null &&
                                NotificationUtils.isNotificationEnabled(MyApplication.getInstance().getApplicationContext())) {
                            // Set on the config from UpdateConfig.getConfig() before
                            // sendDownloadComplete, so the install step that follows completion
                            // uses the notification creator.
                            UpdateConfig.getConfig().installDialogCreator(new NotificationInstallCreator());
                        }
                        // The body is read fully into memory with bytes() and then written in one
                        // go; any IOException from reading or writing is reported through
                        // sendDownloadError instead of completion.
                        FileUtils.writeBytes(file.getAbsolutePath(), response.getBody().bytes());
                        sendDownloadComplete(file);
                    } catch (IOException e) {
                        sendDownloadError(e);
                    }
                }

                @Override
                public void onError(int errorCode, Object error) {
                    super.onError(errorCode, error);
                    // Non-Throwable errors are wrapped, e.g. errorCode 404 becomes an IOException
                    // with the message "Download failed: HTTP 404".
                    sendDownloadError(error instanceof Throwable ? (Throwable) error : new IOException("Download failed: HTTP " + errorCode));
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while registering or starting the request are reported as download
            // errors, so download() does not rethrow them.
            sendDownloadError(e);
        }
    }
}
