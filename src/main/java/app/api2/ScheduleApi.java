/*
 * Reads the user's demo room and tourist room and rates a demo room, all through the same course
 * service built from the context. Each call carries the current token, is enqueued at once with
 * the caller's callback and is returned.
 */
package app.api2;

import android.content.Context;

import api.response.GroupResponse;
import api.response.ImageResponse;

import app.common.ui.ApiClient;
import app.course.api.CourseApi;
import network.NetworkTask;
import callback.ResponseCallback;
import config.Constants;

/**
 * Static wrappers for the user's demo and tourist rooms.
 */
public class ScheduleApi {

    private static CourseApi api(Context context) {
        return ApiClient.getInstance(context).create(CourseApi.class);
    }

    /** The user's demo room (204 when there is none). */
    public static NetworkTask.Callback<GroupResponse> fetchPending(Context context, ResponseCallback<GroupResponse> callback) {
        // The token alone identifies the user, so no room id is needed to look up the demo room.
        NetworkTask.Callback<GroupResponse> call = api(context).getDemoRoom(Constants.getToken());
        call.enqueue(callback);
        return call;
    }

    /** The user's tourist room (204 when there is none). */
    public static NetworkTask.Callback<ImageResponse> fetchMine(Context context, ResponseCallback<ImageResponse> callback) {
        NetworkTask.Callback<ImageResponse> call = api(context).getTourist(Constants.getToken());
        call.enqueue(callback);
        return call;
    }

    /** Rates a demo room. */
    public static NetworkTask.Callback<GroupResponse> submitEntry(Context context, long demoRoomId, int score, String content, ResponseCallback callback) {
        NetworkTask.Callback<GroupResponse> call = api(context).postDemoRoomComment(Constants.getToken(), demoRoomId, score, content);
        call.enqueue(callback);
        return call;
    }
}
