package config;

import android.content.Context;

import java.io.IOException;

import app.common.ui.NetworkClient;
import app.common.ui.SessionManager;
import app.config6.ApiConstants;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Small backend calls that are not tied to one screen.
 */
public class Constants {

    public static String getToken() {
        return String.format(ApiConstants.bearerTokenFormat, SessionManager.getInstance().getAccessToken());
    }

    /**
     * Tells the backend that this push device no longer belongs to the signed-in user.
     */
    public static void unbindPushDevice(Context context, String deviceToken) {
        Request request = new Request.Builder()
                .url(ApiConstants.userApiUrl + "/push/devices/" + deviceToken)
                .header(ApiConstants.authorizationHeader, getToken())
                .delete()
                .build();
        NetworkClient.createClient(context.getApplicationContext()).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
