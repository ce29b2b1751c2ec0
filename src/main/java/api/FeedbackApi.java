/*
 * Builds the feedback form from the content and the two optional fields, then sends it with the
 * current token through the feedback service and returns the started call.
 */
package api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.common.ui.ApiClient;
import callback.ResponseCallback;
import config.Constants;
import network.NetworkTask;
import service.FeedbackService;

/**
 * Sends the user's feedback.
 */
public class FeedbackApi {

    /**
     * Sends content with the uploaded image's object key (or null) and the path of the screen it
     * came from (or null); returns the call so it can be cancelled.
     */
    public static NetworkTask.Callback<Void> submitFeedback(Context context, String content, String fileObjectPath,
                                                            String routePath, ResponseCallback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // Null optional values are left out of the map rather than sent as empty fields, so the
        // request then carries no image or path key at all.
        if (fileObjectPath != null) {
            params.put("image", fileObjectPath);
        }
        if (routePath != null) {
            params.put("path", routePath);
        }
        NetworkTask.Callback<Void> call = ApiClient.getInstance(context.getApplicationContext())
                .create(FeedbackService.class).submitFeedback(Constants.getToken(), params);
        call.enqueue(callback);
        return call;
    }
}
