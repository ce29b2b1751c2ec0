/*
 * Static helpers that each issue one authenticated notification request through a shared API
 * proxy. Each method reads the current token from Constants at call time, asks the proxy for a
 * call object, enqueues it with the caller's callback, and returns that same call object to the
 * caller.
 */
package api.client;

import android.content.Context;

import api.response.ArticleListResponse;

import app.common.ui.ApiClient;

import notification.NotificationApi;

import network.NetworkTask;

import callback.ResponseCallback;

import config.Constants;

public class RequestHelper {

    public static NotificationApi api;

    /**
     * Builds the proxy from the Retrofit instance on the first call and then returns the cached
     * field, so the Context passed on later calls is not used.
     */
    public static NotificationApi getApi(Context context) {
        if (api == null) {
            api = ApiClient.getRetrofit(context).create(NotificationApi.class);
        }
        return api;
    }

    /**
     * Enqueues markNotificationRead with the token and key. The callback receives the response
     * asynchronously, not before this method returns.
     */
    public static NetworkTask.Callback<Void> postByKey(Context context,
                                                       String key,
                                                       ResponseCallback callback) {
        String token = Constants.getToken();
        NetworkTask.Callback<Void> task = getApi(context).markNotificationRead(token, key);
        task.enqueue(callback);
        return task;
    }

    /**
     * Enqueues getNotifications with the token and the integer id, typed to deliver an
     * ArticleListResponse.
     */
    public static NetworkTask.Callback<ArticleListResponse> fetchById(Context context,
                                                                  int id,
                                                                  ResponseCallback callback) {
        String token = Constants.getToken();
        NetworkTask.Callback<ArticleListResponse> task = getApi(context).getNotifications(token, id);
        task.enqueue(callback);
        return task;
    }

    /**
     * Takes no key and enqueues markAllRead with only the token.
     */
    public static NetworkTask.Callback<Void> fetchDefault(Context context,
                                                          ResponseCallback callback) {
        String token = Constants.getToken();
        NetworkTask.Callback<Void> task = getApi(context).markAllRead(token);
        task.enqueue(callback);
        return task;
    }

    /**
     * Enqueues deleteNotification for the given key.
     */
    public static NetworkTask.Callback<Void> fetchByKey(Context context,
                                                        String key,
                                                        ResponseCallback callback) {
        String token = Constants.getToken();
        NetworkTask.Callback<Void> task = getApi(context).deleteNotification(token, key);
        task.enqueue(callback);
        return task;
    }

}
