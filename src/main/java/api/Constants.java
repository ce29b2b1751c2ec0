/*
 * Asks the server for the latest app version for the android platform, either in the background
 * through a callback or by blocking, and downloads a file by URL. Each request builds the update
 * service from the application context of the given activity.
 */
package api;

import android.app.Activity;

import java.io.IOException;

import api.response.PaymentResponse;
import app.common.ui.ApiClient;
import callback.ResponseCallback;
import okhttp3.ResponseBody;
import retrofit2.Response;
import service.UpdateService;

/**
 * The update check and the APK download.
 */
public class Constants {

    private static final String PLATFORM = "android";

    private static UpdateService service(Activity activity) {
        return ApiClient.getInstance(activity.getApplicationContext()).create(UpdateService.class);
    }

    /**
     * Asks for the latest version; the answer arrives in the callback.
     */
    public static void request(Activity activity, ResponseCallback<PaymentResponse> callback) {
        service(activity).latestVersionAsync(PLATFORM).enqueue(callback);
    }

    /**
     * Asks for the latest version and waits for it (not on the main thread).
     */
    public static PaymentResponse request(Activity activity) throws IOException {
        // execute blocks the calling thread until the response arrives; a code outside 200-299 and
        // an empty body both end as an IOException carrying the HTTP code.
        Response<PaymentResponse> response = service(activity).latestVersion(PLATFORM).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Update check failed: HTTP " + response.code());
        }
        return response.body();
    }

    /**
     * Downloads the file at url; its bytes arrive in the callback.
     */
    public static void download(Activity activity, String url, ResponseCallback<ResponseBody> callback) {
        service(activity).download(url).enqueue(callback);
    }
}
