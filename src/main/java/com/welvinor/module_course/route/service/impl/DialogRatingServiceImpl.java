/*
 * Shows the shared TeacherRatingDialog and sends the rating the user enters to the server. Each
 * show method first checks for a logged-in user and otherwise asks the user-info service to
 * refresh. The show methods differ only in the submit target: course and lesson ids go to
 * ScoreApi, a schedule id goes to ScheduleApi. The submit methods check the input locally before
 * any request, and their callbacks show a toast and dismiss the same singleton dialog.
 */
package com.welvinor.module_course.route.service.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import app.api2.ScheduleApi;
import app.api2.ScoreApi;

import callback.ResponseCallback;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.DialogRatingService;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_course.R;

import app.common.ui.SessionManager;

import app.dialog.BaseDialog;

import com.alibaba.android.arouter.launcher.ARouter;

import app.course.rating.TeacherRatingDialog;

import http.ApiResponse;

import toast.ToastUtils;

@Route(path = "/course/dialog/rating/service")
public class DialogRatingServiceImpl implements DialogRatingService {

    @Override
    public void init(Context context) {
    }

    @Override
    public Dialog showRatingDialogWithListener(Activity activity, boolean cancelable, BaseDialog.DismissCallback dismissCallback) {
        return null;
    }

    @Override
    public Dialog showRatingDialogWithRange(Activity activity, boolean cancelable, long courseId, long lessonId) {

        // Without a logged-in user, no dialog is shown. The user-info service is fetched by route
        // and asked for user info with both flags set. The method then returns null, so callers
        // get no dialog.
        if (!SessionManager.getInstance().isLoggedInWithUser()) {
            UserInfoService userInfoService = (UserInfoService) ARouter.getInstance().build("/user/info/service").navigation(activity);
            if (userInfoService != null) {
                userInfoService.getUserInfoWithFlags(activity, true, true);
            }
            return null;
        }

        // The singleton dialog hands back the chosen score and text, which are sent to ScoreApi
        // keyed by course and lesson.
        return TeacherRatingDialog.getInstance().show(activity, cancelable, new TeacherRatingDialog.TeacherRatingSubmitListener() {
            @Override
            public void onSubmit(int score, String text) {
                submitRating(activity, courseId, lessonId, score, text);
            }
        });
    }

    @Override
    public Dialog showRatingDialog(Activity activity, boolean cancelable, long scheduleId) {
        // Uses the same login guard as showRatingDialogWithRange.
        if (!SessionManager.getInstance().isLoggedInWithUser()) {
            UserInfoService userInfoService = (UserInfoService) ARouter.getInstance().build("/user/info/service").navigation(activity);
            if (userInfoService != null) {
                userInfoService.getUserInfoWithFlags(activity, true, true);
            }
            return null;
        }

        // Here the submission goes to ScheduleApi, keyed by the schedule id.
        return TeacherRatingDialog.getInstance().show(activity, new TeacherRatingDialog.TeacherRatingSubmitListener() {
            @Override
            public void onSubmit(int score, String text) {
                submitSimpleRating(activity, scheduleId, score, text);
            }
        });
    }

    public void submitRating(final Activity activity, long courseId, long lessonId, int score, String content) {

        // A score of 0 is rejected with a warning and nothing is sent; the dialog stays open for
        // another try.
        if (score == 0) {
            ToastUtils.warning(activity, activity.getString(R.string.course_dialog_comment_score_prompt)).show();
            return;
        }

        // Null or empty text is rejected the same way, before any request.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.warning(activity, activity.getString(R.string.course_dialog_comment_content_select_prompt)).show();
            return;
        }

        ScoreApi.submitScore(activity, courseId, lessonId, score, content, new ResponseCallback<Void>(activity) {

            @Override
            public void onFailure(int errorCode, Object message) {
                super.onFailure(errorCode, message);
                // Results are posted with runOnUiThread, so toasts and the dismiss run on the main
                // thread whatever thread delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only a toast is shown and the dialog stays open, so the user
                        // can submit again.
                        ToastUtils.error(activity, activity.getString(R.string.common_btn_failure)).show();
                    }
                });
            }

            @Override
            public void onError(final int errorCode, ApiResponse<?> response) {
                super.onError(errorCode, response);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Of the error codes, only 400 closes the dialog; any other code leaves it
                        // open.
                        if (errorCode == 400)
                            TeacherRatingDialog.getInstance().dismiss();
                    }
                });
            }

            @Override
            public void onSuccess(int code, ApiResponse response) {
                super.onSuccess(code, response);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is wrapped so that an exception from it cannot skip the
                        // dismiss below.
                        try {
                            ToastUtils.info(activity, activity.getString(R.string.course_comment_success)).show();
                        } catch (Exception ignored) {}
                        TeacherRatingDialog.getInstance().dismiss();
                    }
                });
            }

        });
    }

    public void submitSimpleRating(final Activity activity, long scheduleId, int score, String content) {

        if (score == 0) {
            ToastUtils.warning(activity, activity.getString(R.string.course_dialog_comment_score_prompt)).show();
            return;
        }

        if (TextUtils.isEmpty(content)) {
            ToastUtils.warning(activity, activity.getString(R.string.course_dialog_comment_content_select_prompt)).show();
            return;
        }

        // Only failure and success are overridden here, so error responses get the base callback's
        // handling and do not dismiss the dialog.
        ScheduleApi.submitEntry(activity, scheduleId, score, content, new ResponseCallback(activity) {

            @Override
            public void onFailure(int errorCode, Object message) {
                super.onFailure(errorCode, message);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.error(activity, activity.getString(R.string.common_btn_failure)).show();
                    }
                });
            }

            @Override
            public void onSuccess(int code, ApiResponse response) {
                super.onSuccess(code, response);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToastUtils.info(activity, activity.getString(R.string.course_comment_success)).show();
                        } catch (Exception ignored) {}
                        TeacherRatingDialog.getInstance().dismiss();
                    }
                });
            }

        });
    }

}
