/*
 * Thin wrappers over the feed service for reading, deleting and creating posts. Each builds the
 * service from the Retrofit instance of the given context, puts the current token first, enqueues
 * the call with the caller's callback and returns it. The create path gathers the optional text
 * fields into a map and drops the null ones.
 */
package api;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.response.ProfileResponse;
import app.common.ui.ApiClient;
import callback.ResponseCallback;
import config.Constants;
import network.NetworkTask;

/**
 * Feed requests over the Retrofit service app.api3.StatusApi; each call starts at once and is
 * returned so the caller can cancel it.
 */
public class StatusApi {

    private static app.api3.StatusApi service(Context context) {
        return ApiClient.getRetrofit(context).create(app.api3.StatusApi.class);
    }

    /** GET statuses/{id}?include=images,video. */
    public static NetworkTask.Callback<ProfileResponse> getStatusDetail(Context context, long statusId,
                                                                      ResponseCallback<ProfileResponse> callback) {
        NetworkTask.Callback<ProfileResponse> call = service(context).getStatus(Constants.getToken(), statusId);
        call.enqueue(callback);
        return call;
    }

    /** DELETE statuses/{id}. */
    public static NetworkTask.Callback<Void> deleteStatus(Context context, long statusId, ResponseCallback<Void> callback) {
        NetworkTask.Callback<Void> call = service(context).deleteStatus(Constants.getToken(), statusId);
        call.enqueue(callback);
        return call;
    }

    /**
     * POST statuses: images[] in order, content, and video, link_url, link_title, link_thumb when
     * given.
     */
    public static NetworkTask.Callback<Void> submit(Context context, String content, List<String> images,
                                                    String video, String linkUrl, String linkTitle,
                                                    String coverUrl, ResponseCallback<Void> callback) {
        // content goes through put like the other fields, so a null text is also left out; the
        // images travel separately as a list, which keeps their order.
        Map<String, Object> params = new HashMap<>();
        put(params, "content", content);
        put(params, "video", video);
        put(params, "link_url", linkUrl);
        put(params, "link_title", linkTitle);
        put(params, "link_thumb", coverUrl);
        NetworkTask.Callback<Void> call = service(context).createStatusWithImages(Constants.getToken(), images, params);
        call.enqueue(callback);
        return call;
    }

    /**
     * Skips nulls so the request carries only the fields that were given; an empty string is still
     * sent.
     */
    private static void put(Map<String, Object> params, String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }
}
