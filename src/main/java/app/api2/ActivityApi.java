/*
 * Requests for the user's lesson reservations: a page of them with optional filters, a single one,
 * cancelling one and booking a schedule. Each method builds the lesson service from the context,
 * adds the current token, enqueues the call with the caller's callback and returns it for
 * cancelling.
 */
package app.api2;

import android.content.Context;

import api.response.MediaResponse;
import api.response.SkuListResponse;

import java.util.HashMap;
import java.util.Map;

import app.common.ui.ApiClient;
import app.course.api.UserLessonApi;
import network.NetworkTask;
import callback.ResponseCallback;
import config.Constants;
import order.SortOrder;

/**
 * Static wrappers for the user's lessons (reservations). Each adds the current token, enqueues the
 * call with the given callback and returns it.
 */
public class ActivityApi {

    private static UserLessonApi api(Context context) {
        return ApiClient.getInstance(context).create(UserLessonApi.class);
    }

    /**
     * A page of the user's lessons; from ("yyyy-MM-dd HH:mm:ss", lessons starting then or later)
     * and statusCsv (user lesson statuses joined with ",") may be null.
     */
    public static NetworkTask.Callback<SkuListResponse> fetchFiltered(Context context, int page, SortOrder order, String from, String statusCsv, ResponseCallback<SkuListResponse> callback) {
        // Only the filters that were given go into the query map; with both null the page is
        // unfiltered and ordered only by the sort order's value.
        Map<String, String> params = new HashMap<>();
        if (from != null) {
            params.put("begin_at", from);
        }
        if (statusCsv != null) {
            params.put("status", statusCsv);
        }
        // order must not be null, since its value is read here before the request is built.
        NetworkTask.Callback<SkuListResponse> call = api(context).getUserLessons(Constants.getToken(), page, order.getValue(), params);
        call.enqueue(callback);
        return call;
    }

    /** One of the user's lessons. */
    public static NetworkTask.Callback<MediaResponse> fetchActive(Context context, long userLessonId, ResponseCallback<MediaResponse> callback) {
        NetworkTask.Callback<MediaResponse> call = api(context).getUserLesson(Constants.getToken(), userLessonId);
        call.enqueue(callback);
        return call;
    }

    /** Cancels a reservation. */
    public static NetworkTask.Callback<Void> fetchById(Context context, long userLessonId, ResponseCallback<Void> callback) {
        // Sends the delete for the user lesson; the callback gets no body.
        NetworkTask.Callback<Void> call = api(context).deleteUserLesson(Constants.getToken(), userLessonId);
        call.enqueue(callback);
        return call;
    }

    /** Reserves a place in a lesson schedule. */
    public static NetworkTask.Callback<Void> fetchArchived(Context context, long lessonScheduleId, ResponseCallback<Void> callback) {
        // Posts the schedule id, which creates a user lesson for the user the token belongs to.
        NetworkTask.Callback<Void> call = api(context).postUserLesson(Constants.getToken(), lessonScheduleId);
        call.enqueue(callback);
        return call;
    }
}
