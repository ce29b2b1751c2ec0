/*
 * Sends a rating for one bought course, with the current token, the score and the text, through
 * the course comment service and returns the started call so it can be cancelled.
 */
package app.api2;

import android.content.Context;

import app.common.ui.ApiClient;
import app.course.api.CourseCommentApi;
import network.NetworkTask;
import callback.ResponseCallback;
import config.Constants;

/**
 * Static wrapper for rating a course the user has bought.
 */
public class CourseApi {

    /** Rates the user's course with a score (1-5) and a text. */
    public static NetworkTask.Callback<Void> submitLesson(Context context, long userCourseId, int score, String content, ResponseCallback<Void> callback) {
        NetworkTask.Callback<Void> call = ApiClient.getInstance(context).create(CourseCommentApi.class)
                .postCourseComment(Constants.getToken(), userCourseId, score, content);
        call.enqueue(callback);
        return call;
    }
}
