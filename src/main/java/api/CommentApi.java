/*
 * Posts a comment on a feed post: it builds the status service from the Retrofit instance of the
 * context, adds the current token, starts the request with the caller's callback and returns the
 * call so the caller can cancel it.
 */
package api;

import android.content.Context;

import app.common.ui.ApiClient;
import callback.ResponseCallback;
import config.Constants;
import network.NetworkTask;

/**
 * Comments on feed posts, over the Retrofit service app.api3.StatusApi.
 */
public class CommentApi {

    /** POST statuses/{id}/comments with content. */
    public static NetworkTask.Callback<Void> sendComment(Context context, long statusId, String content,
                                                         ResponseCallback<Void> callback) {
        NetworkTask.Callback<Void> call = ApiClient.getRetrofit(context).create(app.api3.StatusApi.class)
                .addComment(Constants.getToken(), statusId, content);
        call.enqueue(callback);
        return call;
    }
}
