/*
 * Static helpers for backend calls. The push-device calls go through send, which adds the bearer
 * token, enqueues the request on an OkHttp client and ignores the outcome. The upload-token call
 * goes through the API client and hands its result to the caller's callback.
 */
package config;

import android.content.Context;

import java.io.IOException;

import app.common.ui.ApiClient;
import app.common.ui.NetworkClient;
import app.common.ui.SessionManager;
import app.config6.ApiConstants;
import app.model.OssUploadToken;
import callback.ResponseCallback;
import network.NetworkTask;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import service.UploadService;
import upload.UploadAccess;

/**
 * Small backend calls that are not tied to one screen.
 */
public class Constants {

    /**
     * The token is read from the session on every call, so requests always carry the current one.
     */
    public static String getToken() {
        return String.format(ApiConstants.bearerTokenFormat, SessionManager.getInstance().getAccessToken());
    }

    /**
     * Tells the backend that this push device belongs to the signed-in user.
     */
    public static void reportPushId(Context context, String registrationId) {
        // Sends a POST with a form body that holds only registration_id.
        send(context, new Request.Builder().url(ApiConstants.userApiUrl + "/user/devices")
                .post(new FormBody.Builder().add("registration_id", registrationId).build()));
    }

    /**
     * Tells the backend that this push device no longer belongs to the signed-in user.
     */
    public static void unbindPushDevice(Context context, String deviceToken) {
        // The device token is appended as a path segment of the DELETE address.
        send(context, new Request.Builder().url(ApiConstants.userApiUrl + "/user/devices/" + deviceToken).delete());
    }

    /**
     * Asks the backend for temporary credentials to upload files that get the given access.
     */
    public static NetworkTask.Callback<OssUploadToken> requestUploadToken(Context context, UploadAccess access, ResponseCallback callback) {
        // The access is sent as its getValue() form, together with the current bearer token.
        NetworkTask.Callback<OssUploadToken> call = ApiClient.getInstance(context).create(UploadService.class)
                .getUploadToken(getToken(), access.getValue());
        // The call is already enqueued when it is returned, so the result arrives only through the
        // callback.
        call.enqueue(callback);
        return call;
    }

    private static void send(Context context, Request.Builder request) {
        // The authorization header is added here, so the two callers never set it themselves.
        request.header(ApiConstants.authorizationHeader, getToken());
        NetworkClient.createClient(context.getApplicationContext()).newCall(request.build()).enqueue(new Callback() {
            // Failures are dropped, and nothing retries or reports them.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed without being read; OkHttp needs this to free the
                // connection.
                response.close();
            }
        });
    }
}
