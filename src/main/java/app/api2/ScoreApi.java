/*
 * Sends a rating for one taken lesson: the user lesson id, the score and the text go into a string
 * map, and the lesson id goes with the current token to the lesson comment service.
 */
package app.api2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.common.ui.ApiClient;
import app.course.api.LessonCommentApi;
import network.NetworkTask;
import callback.ResponseCallback;
import config.Constants;

/**
 * Static wrapper for rating a lesson the user took.
 */
public class ScoreApi {

    /** Rates the user's lesson userLessonId of lesson lessonId with a score (1-5) and a text. */
    public static NetworkTask.Callback<Void> submitScore(Context context, long lessonId, long userLessonId, int score, String content, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Numbers are turned into strings because the form map holds only strings.
        params.put("user_lesson_id", String.valueOf(userLessonId));
        params.put("score", String.valueOf(score));
        params.put("content", content);
        NetworkTask.Callback<Void> call = ApiClient.getInstance(context).create(LessonCommentApi.class)
                .postLessonComment(Constants.getToken(), lessonId, params);
        call.enqueue(callback);
        return call;
    }
}
