/*
 * Reads the courses the user has bought, either a page filtered by status or a single course,
 * through the user course service built from the context. Both add the current token and return
 * the enqueued call.
 */
package app.api2;

import android.content.Context;

import api.response.AccountResponse;
import api.response.GoodsListResponse;

import java.util.HashMap;
import java.util.Map;

import app.common.ui.ApiClient;
import app.course.api.UserCourseApi;
import network.NetworkTask;
import callback.ResponseCallback;
import config.Constants;

/**
 * Static wrappers for the courses the user has bought.
 */
public class StatusApi {

    private static UserCourseApi api(Context context) {
        return ApiClient.getInstance(context).create(UserCourseApi.class);
    }

    /** A page of the user's courses with the given CourseStatus value. */
    public static NetworkTask.Callback<GoodsListResponse> fetchByStatus(Context context, int page, int status, ResponseCallback<GoodsListResponse> callback) {
        Map<String, String> params = new HashMap<>();
        // The status filter is always sent, so there is no unfiltered listing here; an int such as
        // 2 goes out as the string "2".
        params.put("status", String.valueOf(status));
        NetworkTask.Callback<GoodsListResponse> call = api(context).getUserCourses(Constants.getToken(), page, params);
        call.enqueue(callback);
        return call;
    }

    /** One of the user's courses. */
    public static NetworkTask.Callback<AccountResponse> fetchById(Context context, long userCourseId, ResponseCallback<AccountResponse> callback) {
        NetworkTask.Callback<AccountResponse> call = api(context).getUserCourse(Constants.getToken(), userCourseId);
        call.enqueue(callback);
        return call;
    }
}
