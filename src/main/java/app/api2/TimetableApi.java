/*
 * Lists lesson schedules in a time window with optional teacher, course and status filters, and
 * reads one schedule or its room. Each method builds the schedule service from the context, adds
 * the current token, enqueues the call with the caller's callback and returns it.
 */
package app.api2;

import android.content.Context;

import api.response.CategoryListResponse;
import api.response.ReviewResponse;
import api.response.ShopResponse;

import java.util.HashMap;
import java.util.Map;

import app.common.ui.ApiClient;
import app.course.api.LessonScheduleApi;
import network.NetworkTask;
import callback.ResponseCallback;
import config.Constants;

/**
 * Static wrappers for the lesson schedules (class sessions) and their rooms.
 */
public class TimetableApi {

    private static LessonScheduleApi api(Context context) {
        return ApiClient.getInstance(context).create(LessonScheduleApi.class);
    }

    /**
     * A page of sessions beginning between begin and end ("yyyy-MM-dd HH:mm:ss"), of a teacher and a
     * course (0: any), with one of the statuses in statusCsv.
     */
    public static NetworkTask.Callback<CategoryListResponse> fetchTimetable(Context context, int page, String begin, String end, long teacherId, long courseId, String statusCsv, ResponseCallback<CategoryListResponse> callback) {
        Map<String, String> params = new HashMap<>();
        // begin and end are put without a null check, unlike the filters below, so the window is
        // expected on every call.
        params.put("begin_at", begin);
        params.put("end_at", end);
        // 0 means no filter: for teacherId 0 and courseId 7 only course_id=7 is sent.
        if (teacherId != 0) {
            params.put("teacher_id", String.valueOf(teacherId));
        }
        if (courseId != 0) {
            params.put("course_id", String.valueOf(courseId));
        }
        // statusCsv goes out as one joined string, for example "1,2".
        if (statusCsv != null) {
            params.put("status", statusCsv);
        }
        NetworkTask.Callback<CategoryListResponse> call = api(context).getLessonSchedules(Constants.getToken(), page, params);
        call.enqueue(callback);
        return call;
    }

    /** The class room of a session (204 when there is none). */
    public static NetworkTask.Callback<ShopResponse> fetchByTeacher(Context context, long lessonScheduleId, ResponseCallback<ShopResponse> callback) {
        NetworkTask.Callback<ShopResponse> call = api(context).getLessonScheduleRoom(Constants.getToken(), lessonScheduleId);
        call.enqueue(callback);
        return call;
    }

    /** One session. */
    public static NetworkTask.Callback<ReviewResponse> fetchById(Context context, long lessonScheduleId, ResponseCallback<ReviewResponse> callback) {
        NetworkTask.Callback<ReviewResponse> call = api(context).getLessonSchedule(Constants.getToken(), lessonScheduleId);
        call.enqueue(callback);
        return call;
    }
}
