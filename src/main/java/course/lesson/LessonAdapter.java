/*
 * Turns a list of ClassSession records into RecyclerView rows and drives the reserve and cancel
 * actions on each row's button. Each row shows the teacher avatar, lesson name, teacher nickname,
 * labels, a time range and a status button. onCreateViewHolder inflates course_item_lesson and
 * caches its views in LessonViewHolder. onBindViewHolder fills those views and chooses the
 * button's text, background and listener through bindButton. Reserving runs reserveLesson;
 * cancelling goes from onCancelClick's confirmation dialog to cancelReserve. Both call
 * reloadLesson on success, which fetches the session again and puts it back with setLessonAt,
 * while setLessons, setLessonAt and removeLesson change the shared lessons list and notify the
 * RecyclerView.
 */
package course.lesson;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ClassSession;
import app.model.LessonProgress;

import api.response.ReviewResponse;

import com.welvinor.module_common.view.CircularImageView;
import com.welvinor.module_course.R;
import com.welvinor.module_course.activity.LessonScheduleActivity;

import java.util.List;

import http.ApiResponse;

import app.course.entry.LogoImageOptions;
import app.common.ui.SessionManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.api2.ActivityApi;
import app.api2.TimetableApi;

import app.dialog.AppAlertDialog;

import app.util.ClickUtils;
import app.util.DateUtils2;

import router.Router;

import config.UrlConfig;

import toast.ToastUtils;

import callback.ResponseCallback;

import status.LessonStatus;
import status.LessonStatus2;

import course.lesson2.UserLessonFragment;

/**
 * 课程adapter
 */
public class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ProgressDialog progressDialog;
    private LayoutInflater inflater;
    private List<ClassSession> lessons;
    /**
     * Shared singleton loader used for every row's avatar.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    /**
     * Id of the logged-in user, or 0 when none could be read; onBindViewHolder matches it against
     * each reservation's user to offer cancellation, and 0 turns that match off.
     */
    private long currentUserId;

    /**
     * Drawable ids for the status button, picked per lesson status in onBindViewHolder and applied
     * by bindButton.
     */
    @DrawableRes
    private int themeButtonRes;
    @DrawableRes
    private int skyBlueButtonRes;
    @DrawableRes
    private int grayButtonRes;
    @DrawableRes
    private int redButtonRes;

    public LessonAdapter(Context context, List<ClassSession> lessons) {
        this.inflater = LayoutInflater.from(context);
        this.lessons = lessons;
        this.imageOptions = LogoImageOptions.defaultImageOptions();

        this.themeButtonRes = R.drawable.common_btn_theme_small_sel;
        this.skyBlueButtonRes = R.drawable.common_btn_sky_blue_small_sel;
        this.grayButtonRes = R.drawable.common_btn_gray_small_bg;
        this.redButtonRes = R.drawable.common_btn_red_small_bg;
        // Any failure reading the session leaves currentUserId at 0; setCurrentUserId can set it
        // later.
        try {
            if (SessionManager.getInstance().isLoggedInWithUser()) {
                currentUserId = SessionManager.getInstance().getUserInfo().getId();
            }
        } catch (Exception e) {
        }
    }

    public ClassSession getItem(int index) {
        return lessons.get(index);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return lessons != null ? lessons.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder here only builds LessonViewHolder.
        final LessonViewHolder lessonHolder = (LessonViewHolder) holder;
        final ClassSession lesson = getItem(position);

        // The avatar's tag keeps the last loaded URL, so rebinding a recycled row with the same
        // URL skips a reload; any exception in the getter chain clears the image and resets the
        // tag to "" so the next valid URL loads.
        try {
            //avatar
            String url = lesson.getTeacher().getData().getAvatar();
            if (!url.equals(lessonHolder.avatar.getTag())) {
                // A fixed query suffix is appended to the URL that is loaded, but the tag stores
                // the bare URL used for the comparison.
                imageLoader.displayImage(url + "?x-oss-process=style/w_240", lessonHolder.avatar,
                        imageOptions);
                lessonHolder.avatar.setTag(url);
            }
        } catch (Exception e) {
            imageLoader.displayImage(null, lessonHolder.avatar, imageOptions);
            lessonHolder.avatar.setTag("");
        }

        // title
        try {
            lessonHolder.title.setText(lesson.getLesson().getData().getName());
        } catch (Exception e) {
            lessonHolder.title.setText("");
        }

        //teacher
        try {
            lessonHolder.desc.setText(lesson.getTeacher().getData().getNickname());
        } catch (Exception e) {
            lessonHolder.desc.setText("");
        }

        // 1v1 label
        try {
            // Only type 2 shows the 1v1 label; every other type and any exception hide it.
            if (lesson.getType() == 2) {
                lessonHolder.label1v1.setVisibility(View.VISIBLE);
            } else {
                lessonHolder.label1v1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            lessonHolder.label1v1.setVisibility(View.GONE);
        }

        //teacher_label
        try {
            // The favour label wins over the lesson-count label; with neither, the label is
            // hidden.
            if (lesson.getTeacher().getData().isFavour()) {
                lessonHolder.descLabel.setText(inflater.getContext().getString(R.string.course_teacher_favour));
                lessonHolder.descLabel.setVisibility(View.VISIBLE);
            } else if (lesson.getTeacher().getData().getLessonCount() > 0) {
                lessonHolder.descLabel.setText(inflater.getContext().getString(R.string.course_teacher_lesson));
                lessonHolder.descLabel.setVisibility(View.VISIBLE);
            } else {
                lessonHolder.descLabel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            lessonHolder.descLabel.setVisibility(View.GONE);
        }

        //time
        int beginPeriod = DateUtils2.toPeriod(DateUtils2.format(lesson.getBeginAt(), "yyyy-MM-dd HH:mm:ss", "HH"));
        String beginTime = DateUtils2.format(lesson.getBeginAt(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
        String endTime = DateUtils2.format(lesson.getEndAt(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
        switch (beginPeriod) {
            case 0:
                int endPeriod = DateUtils2.toPeriod(DateUtils2.format(lesson.getEndAt(), "yyyy-MM-dd HH:mm:ss", "HH"));
                switch (endPeriod) {
                    case 0:
                        lessonHolder.time.setText(inflater.getContext().getString(R.string.course_am_to_am_param, beginTime, endTime));
                        break;
                    case 1:
                        lessonHolder.time.setText(inflater.getContext().getString(R.string.course_am_to_pm_param, beginTime, endTime));
                        break;
                }
                break;
            case 1:
                lessonHolder.time.setText(inflater.getContext().getString(R.string.course_pm_to_pm_param, beginTime, endTime));
                break;
        }

        //status
        try {
            // The button state follows the lesson status code. For NORMAL, a full lesson (e.g.
            // userCount 10 with capacity 10) gets the red button with no listener, and otherwise
            // gets the reserve button.
            switch (LessonStatus.fromCode(lesson.getStatus())) {
                case NORMAL:
                    if (lesson.getUserCount() >= lesson.getCapacity()) {
                        bindButton(lessonHolder, R.string.course_lesson_item_btn_3, redButtonRes, null);
                    } else {
                        bindButton(lessonHolder, R.string.course_lesson_item_btn_1, themeButtonRes,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 防止快速点击
                                        if (ClickUtils.isFastClick()) {
                                            return;
                                        }
                                        reserveLesson(lessonHolder, lesson, position);
                                    }
                                });
                    }

                    // the current user's own reservation can be cancelled
                    try {
                        List<LessonProgress> lessonProgress = lesson.getUserLessons().getData();
                        if (lessonProgress.size() > 0 && currentUserId != 0) {
                            for (final LessonProgress progress : lessonProgress) {
                                if (currentUserId == progress.getUser().getData().getId()) {
                                    if (progress.getStatus() != LessonStatus2.STATUS_INVALID.getCode()) {
                                        bindButton(lessonHolder, R.string.course_lesson_item_btn_14, skyBlueButtonRes, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 防止快速点击
                                                if (ClickUtils.isFastClick()) {
                                                    return;
                                                }
                                                onCancelClick(lessonHolder, lesson, progress, position);
                                            }
                                        });
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case CANCEL:
                    bindButton(lessonHolder, R.string.course_lesson_item_btn_7, grayButtonRes, null);
                    break;
                case DOING:
                    bindButton(lessonHolder, R.string.course_lesson_item_btn_10, grayButtonRes, null);
                    break;
                case FINISH:
                    bindButton(lessonHolder, R.string.course_lesson_item_btn_2, grayButtonRes, null);
                    break;
                case PADDING:
                    bindButton(lessonHolder, R.string.course_lesson_item_btn_11, grayButtonRes, null);
                    break;
                case CREATE_ROOM_FAILED:
                    bindButton(lessonHolder, R.string.course_lesson_item_btn_12, grayButtonRes, null);
                    break;
                case INVALID:
                    bindButton(lessonHolder, R.string.course_lesson_item_btn_13, grayButtonRes, null);
                    break;
                // Statuses with no case here, and any exception from fromCode or the checks, show
                // a gray "unknown" button with no listener.
                default:
                    bindButton(lessonHolder, R.string.common_unknown, grayButtonRes, null);
                    break;
            }
        } catch (Exception e) {
            bindButton(lessonHolder, R.string.common_unknown, grayButtonRes, null);
        }

        // Rebinding replaces the row's listener, which opens the web activity with lessonDetailUrl
        // formatted with the lesson id; fast repeat clicks and failures are ignored.
        lessonHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速点击
                if (ClickUtils.isFastClick()) {
                    return;
                }
                try {
                    String url = String.format(UrlConfig.lessonDetailUrl, lesson.getId());
                    Router.getInstance().build("/common/web/activity")
                            .withString("url", url)
                            .withBoolean("isProgressBar", false)
                            .navigation(inflater.getContext());
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; inflating
        // against parent still gives the layout params.
        View view = inflater.inflate(R.layout.course_item_lesson, parent, false);
        LessonViewHolder holder = new LessonViewHolder(view);
        holder.avatar = (CircularImageView) view.findViewById(R.id.iv_avatar_lesson);
        holder.descLayout = (LinearLayout) view.findViewById(R.id.ll_desc_lesson);
        holder.title = (TextView) view.findViewById(R.id.tv_title_lesson);
        holder.desc = (TextView) view.findViewById(R.id.tv_desc_lesson);
        holder.descLabel = (TextView) view.findViewById(R.id.tv_desc_lesson_label);
        holder.time = (TextView) view.findViewById(R.id.tv_time_lesson);
        holder.goButton = (Button) view.findViewById(R.id.btn_go_lesson);
        holder.label1v1 = (TextView) view.findViewById(R.id.tv_label_1v1);

        // Forces the title and nickname to wrap their content; the casts require both views to sit
        // inside a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        holder.title.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.desc.getLayoutParams();
        lp2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        holder.desc.setLayoutParams(lp2);
        return holder;
    }

    /**
     * Fields are filled once in onCreateViewHolder and reused on every bind of the recycled row.
     */
    public static class LessonViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView avatar;
        private LinearLayout descLayout;
        private TextView title;
        private TextView desc;
        private TextView descLabel;
        private TextView time;
        private Button goButton;
        private TextView label1v1;

        public LessonViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A null list keeps the current data, but the adapter is still refreshed.
     */
    public void setLessons(List<ClassSession> lessons) {
        if (lessons != null) {
            this.lessons = lessons;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first lesson with this id, or -1 when the id is 0 or no lesson
     * matches; the result can be passed straight to setLessonAt.
     */
    public int indexOfLesson(long lessonId) {
        if (lessonId != 0) {
            for (int i = 0; i < lessons.size(); i++) {
                if (lessons.get(i).getId() == lessonId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Ignores -1 and null, so a failed indexOfLesson or an empty reload response changes nothing.
     */
    public void setLessonAt(int index, ClassSession lesson) {
        if (index != -1 && lesson != null) {
            lessons.set(index, lesson);
            notifyItemChanged(index);
        }
    }

    /**
     * Removes the first lesson with this id. position is the row to animate away, and -1 falls
     * back to a full refresh.
     */
    public void removeLesson(int position, long id) {

        for (int i = 0; i < lessons.size(); i++) {
            if (lessons.get(i).getId() == id) {
                lessons.remove(i);
                if (position != -1) {
                    notifyItemRemoved(position);
                    // Rows after the removed one are rebound because their click listeners
                    // captured the old positions. E.g. 5 lessons, remove position 2: 4 remain and
                    // positions 2..3 (count 2) are rebound. Removing the last row makes position
                    // equal the new size, so nothing is rebound.
                    if (position != lessons.size()) {
                        notifyItemRangeChanged(position, lessons.size() - position);
                    }
                } else {
                    notifyDataSetChanged();
                }
                // When the list becomes empty, message 4 goes to LessonScheduleActivity's handler;
                // failures such as a missing instance are ignored.
                if (lessons.size() == 0) {
                    try {
                        LessonScheduleActivity.mInstance.handler.sendEmptyMessage(4);
                    } catch (Exception e) {

                    }
                }
                break;
            }
        }
    }

    /**
     * Passing a null listener clears any earlier one, so a recycled row cannot keep a stale
     * reserve or cancel action.
     */
    private void bindButton(LessonViewHolder holder, @StringRes int stringRes,
                            int backgroundRes, View.OnClickListener listener) {
        holder.goButton.setText(inflater.getContext().getString(stringRes));
        holder.goButton.setBackground(ContextCompat.getDrawable(inflater.getContext(), backgroundRes));
        holder.goButton.setOnClickListener(listener);
    }

    /**
     * Sends the reserve request through ActivityApi.fetchArchived with the lesson id. On success
     * it reloads the lesson, sends message 1 to UserLessonFragment's handler and shows a toast.
     * onFinish dismisses progressDialog only when one is set.
     */
    private void reserveLesson(final LessonViewHolder holder, final ClassSession lesson, final int position) {
        ActivityApi.fetchArchived(inflater.getContext(), lesson.getId(), new ResponseCallback<Void>(inflater.getContext()) {
            @Override
            public void onSuccess(int statusCode, ApiResponse<Void> apiResponse) {
                super.onSuccess(statusCode, apiResponse);
                reloadLesson(lesson, position);
                try {
                    UserLessonFragment.instance.handler.sendEmptyMessage(1);
                } catch (Exception e) {

                }
                ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.info(inflater.getContext(), inflater.getContext().getResources().getString(R.string.course_reserve_success)).show();
                    }
                });

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Takes effect on the next bind, e.g. after a setLessons or notify call.
     */
    public void setCurrentUserId(long id) {
        this.currentUserId = id;
    }

    /**
     * Asks before cancelling. The positive button carries the prompt_cancel text and only closes
     * the dialog, while the negative button carries prompt_confirm and runs cancelReserve.
     * Touching outside does not close it.
     */
    private void onCancelClick(final LessonViewHolder holder, final ClassSession lesson, final LessonProgress progress, final int position) {
        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(inflater.getContext());
        builder.setTitle(inflater.getContext().getString(R.string.course_alert_dialog_course_prompt_title))
                .setMessage(inflater.getContext().getString(R.string.course_alert_dialog_course_prompt_content))
                .setPositiveButton(inflater.getContext().getString(R.string.course_alert_dialog_course_prompt_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setNegativeButton(inflater.getContext().getString(R.string.course_alert_dialog_course_prompt_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelReserve(holder, lesson, progress, position);
                            }
                        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Calls ActivityApi.fetchById with the reservation's id rather than the lesson's. On success
     * it reloads the lesson, passes the reservation as obj of message 5 to UserLessonFragment's
     * handler and shows a toast.
     */
    private void cancelReserve(final LessonViewHolder holder, final ClassSession lesson, final LessonProgress progress, final int position) {
        ActivityApi.fetchById(inflater.getContext(), progress.getId(), new ResponseCallback<Void>(inflater.getContext()) {
            @Override
            public void onSuccess(int statusCode, ApiResponse<Void> apiResponse) {
                super.onSuccess(statusCode, apiResponse);
                reloadLesson(lesson, position);
                try {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = progress;
                    UserLessonFragment.instance.handler.sendMessage(message);
                } catch (Exception e) {

                }
                ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.info(inflater.getContext(), inflater.getContext().getResources().getString(R.string.course_cancel_reserve_success)).show();
                    }
                });

            }
        });
    }

    /**
     * Fetches the lesson again by id and writes the result into position, the row index captured
     * at bind time. An empty or failing body is ignored. On error, message 1 goes to
     * LessonScheduleActivity's handler.
     */
    private void reloadLesson(final ClassSession lesson, final int position) {
        TimetableApi.fetchById(inflater.getContext(), lesson.getId(), new ResponseCallback<ReviewResponse>(inflater.getContext()) {
            @Override
            public void onSuccess(int statusCode, final ApiResponse<ReviewResponse> apiResponse) {
                super.onSuccess(statusCode, apiResponse);
                ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setLessonAt(position, apiResponse.getBody().getData());
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onError(int statusCode, Object data) {
                super.onError(statusCode, data);
                try {
                    LessonScheduleActivity.mInstance.handler.sendEmptyMessage(1);
                } catch (Exception e) {
                }
            }
        });
    }
}
