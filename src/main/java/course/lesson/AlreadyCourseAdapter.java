/*
 * Shows a list of course enrollments in a RecyclerView, one row each, and lets the user rate an
 * enrollment from its row. Each row shows a cover image, the course name, a label for type 2, and
 * a comment button only while the enrollment has no comments. Tapping a row opens the course
 * detail web page through an ARouter route. The comment button opens the shared
 * CourseRatingDialog, whose submit calls submitComment; on success reloadEnrollment fetches the
 * enrollment again and replaceItem puts it back in the row's position. When the list becomes empty
 * or a reload fails, a message is sent to MyCourseAlreadyFragment's static handler.
 */
package course.lesson;

import com.alibaba.android.arouter.launcher.ARouter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.CourseEnrollment;

import api.response.AccountResponse;

import app.api2.CourseApi;
import app.api2.StatusApi;

import app.course.entry.LogoImageOptions;

import course.lesson2.MyCourseAlreadyFragment;

import app.course.rating.CourseRatingDialog;

import app.util.ClickUtils;

import android.widget.ImageView;
import com.welvinor.module_course.R;

import http.ApiResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import config.UrlConfig;

import callback.ResponseCallback;

import toast.ToastUtils;

import java.util.List;

public class AlreadyCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, and setCourses can swap it; null counts as empty in getItemCount, but
     * getItem, indexOfCourseId and removeItem index into it directly.
     */
    private List<CourseEnrollment> courses = null;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;

    public AlreadyCourseAdapter(Context context, List<CourseEnrollment> courses) {
        this.inflater = LayoutInflater.from(context);
        this.courses = courses;
        imageOptions = LogoImageOptions.defaultImageOptions();
    }

    public CourseEnrollment getItem(int position) {
        return courses.get(position);
    }

    @Override
    public int getItemCount() {
        return courses != null ? courses.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlreadyViewHolder viewHolder = (AlreadyViewHolder) holder;
        // Position at bind time, kept for the rating callback so the reloaded enrollment replaces
        // this row; it changes only when the row is rebound, as the range notification in
        // removeItem does.
        final int index = position;
        final CourseEnrollment enrollment = getItem(position);
        try {
            String cover = enrollment.getCourse().getData().getThumb();
            // The tag holds the last loaded thumb URL, so rebinding the same row skips a reload; a
            // null thumb or any null in the chain ends in the catch, which clears the image and
            // resets the tag so the next real URL loads.
            if (!cover.equals(viewHolder.cover.getTag())) {
                // The style suffix goes only on the request; the tag keeps the bare URL for the
                // comparison above.
                imageLoader.displayImage(cover + "?x-oss-process=style/w_240", viewHolder.cover, imageOptions);
                viewHolder.cover.setTag(cover);
            }
        } catch (Exception e) {
            imageLoader.displayImage(null, viewHolder.cover, imageOptions);
            viewHolder.cover.setTag("");
        }
        try {
            viewHolder.titleView.setText(enrollment.getCourse().getData().getName());
        } catch (Exception e) {
            viewHolder.titleView.setText("");
        }

        try {
            // Type 2 shows the label, and any other value or failure hides it, so a reused holder
            // never keeps a label from another row.
            if (enrollment.getType() == 2) {
                viewHolder.labelView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.labelView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            viewHolder.labelView.setVisibility(View.GONE);
        }

        try {
            // The button appears only when the enrollment has no comments yet, and the title's
            // right margin widens to clear it; every branch sets visibility, listener and margin
            // because holders are reused between rows.
            if (enrollment.getComments().getData().size() <= 0) {
                viewHolder.commentButton.setVisibility(View.VISIBLE);
                // The cast requires the title container to sit in a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.titleLayout.getLayoutParams();
                layoutParams.rightMargin = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.course_title_to_btn_margin_right);
                viewHolder.titleLayout.setLayoutParams(layoutParams);

                viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is a shared instance; its submit passes score and text to
                        // submitComment with this row's enrollment and captured position.
                        CourseRatingDialog.getInstance().show(inflater.getContext(), new CourseRatingDialog.CourseRatingSubmitListener() {
                            @Override
                            public void onSubmit(int score, String str) {
                                submitComment(enrollment, index, score, str);
                            }
                        });
                    }
                });
            } else {
                viewHolder.commentButton.setVisibility(View.GONE);
                viewHolder.commentButton.setOnClickListener(null);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.titleLayout.getLayoutParams();
                layoutParams.rightMargin = 0;
                viewHolder.titleLayout.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            // A null comments wrapper or list ends here and hides the button, the same as a row
            // that already has comments.
            e.printStackTrace();
            viewHolder.commentButton.setVisibility(View.GONE);
            viewHolder.commentButton.setOnClickListener(null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.titleLayout.getLayoutParams();
            layoutParams.rightMargin = 0;
            viewHolder.titleLayout.setLayoutParams(layoutParams);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速点击
                if (ClickUtils.isFastClick()) {
                    return;
                }

                try {
                    // The URL is built from the course's id, not the enrollment id; any failure,
                    // such as a missing course, leaves the tap without effect.
                    String url = String.format(UrlConfig.COURSE_DETAIL_URL, enrollment.getCourse().getData().getId());
                    ARouter.getInstance().build("/common/web/activity")
                            .withString("url", url)
                            .withString("title", inflater.getContext().getString(R.string.course_title_course_detail))
                            .withBoolean("isProgressBar", false)
                            .navigation(inflater.getContext());
                } catch (Exception e) {

                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = this.inflater.inflate(R.layout.course_item_my_course_2_already, parent, false);
        AlreadyViewHolder viewHolder = new AlreadyViewHolder(contentView);

        viewHolder.cover = contentView.findViewById(R.id.iv_cover);
        viewHolder.titleLayout = contentView.findViewById(R.id.ll_title);
        viewHolder.titleView = contentView.findViewById(R.id.tv_title);
        viewHolder.commentButton = contentView.findViewById(R.id.btn_comment);
        viewHolder.labelView = contentView.findViewById(R.id.tv_label_1v1);

        // 标题宽度为包裹内容
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.titleView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    public void setCourses(List<CourseEnrollment> courses) {
        // A null list keeps the current one, but the view is still refreshed.
        if (courses != null) {
            this.courses = courses;
        }

        notifyDataSetChanged();
    }

    /**
     * Compares against each enrollment's own id and returns the first match; an id of 0 returns -1
     * without scanning, and -1 is what replaceItem and removeItem treat as not found.
     */
    public int indexOfCourseId(long id) {
        if (id != 0) {
            for (int i = 0; i < this.courses.size(); ++i) {
                if (this.courses.get(i).getId() == id) {
                    return i;
                }
            }
        }

        return -1;
    }

    public void replaceItem(int index, CourseEnrollment enrollment) {
        // A not-found index or null data is ignored, and only that one row is redrawn.
        if (index != -1 && enrollment != null) {
            this.courses.set(index, enrollment);
            notifyItemChanged(index);
        }
    }

    /**
     * Removes the first enrollment whose id equals courseId; index is used only for the
     * notifications and is taken to be that entry's position.
     */
    public void removeItem(int index, long courseId) {
        for (int i = 0; i < this.courses.size(); ++i) {
            if (this.courses.get(i).getId() == courseId) {
                this.courses.remove(i);
                if (index != -1) {
                    notifyItemRemoved(index);
                    // Rows after the removed one move up, so they are rebound to refresh their
                    // captured positions: with 5 rows and index 2 the size becomes 4 and rows 2 to
                    // 3 change; removing the last row (index 4, new size 4) needs no range update.
                    if (index != this.courses.size()) {
                        notifyItemRangeChanged(index, this.courses.size() - index);
                    }
                } else {
                    notifyDataSetChanged();
                }

                // When the list becomes empty the fragment's handler gets message 4; an exception,
                // such as a missing fragment instance, is swallowed.
                if (this.courses.size() == 0) {
                    try {
                        MyCourseAlreadyFragment.instance.handler.sendEmptyMessage(4);
                    } catch (Exception e) {

                    }
                }

                break;
            }
        }
    }

    public static class AlreadyViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private LinearLayout titleLayout;
        private TextView titleView;
        private Button commentButton;
        private TextView labelView;

        private AlreadyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Also passes index through to reloadEnrollment so the refreshed enrollment replaces that row.
     */
    public void submitComment(final CourseEnrollment enrollment, final int index, int score, String comment) {
        // Both checks run before any request: a score of 0 or empty text only shows a warning
        // toast and leaves the dialog open.
        if (score == 0) {
            ToastUtils.warning(inflater.getContext(), inflater.getContext().getString(R.string.course_dialog_comment_score_prompt)).show();
            return;
        }

        if (TextUtils.isEmpty(comment)) {
            ToastUtils.warning(inflater.getContext(), inflater.getContext().getString(R.string.course_dialog_comment_content_input_prompt)).show();
            return;
        }

        // The callbacks post their UI work through runOnUiThread, which requires the inflater's
        // context to be an Activity.
        CourseApi.submitLesson(inflater.getContext(), enrollment.getId(), score, comment, new ResponseCallback<Void>(inflater.getContext()) {
            @Override
            public void onFailure(int status, Object msg) {
                super.onFailure(status, msg);
                ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.error(inflater.getContext(), inflater.getContext().getString(R.string.common_btn_failure)).show();
                    }
                });
            }

            @Override
            public void onErrorResponse(final int status, ApiResponse<?> errorResponse) {
                super.onErrorResponse(status, errorResponse);
                ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 400 closes the dialog; other error statuses leave it open.
                        if (status == 400) {
                            CourseRatingDialog.getInstance().dismiss();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(int status, ApiResponse<Void> response) {
                super.onSuccess(status, response);

                // The row is refreshed from the server rather than edited locally, so its comment
                // state follows the reloaded data.
                reloadEnrollment(enrollment, index);


                ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToastUtils.info(inflater.getContext(), inflater.getContext().getString(R.string.course_comment_success)).show();
                        } catch (Exception e) {

                        }
                        CourseRatingDialog.getInstance().dismiss();
                    }
                });
            }
        });
    }

    private void reloadEnrollment(final CourseEnrollment enrollment, final int index) {
        // Fetches the enrollment again by its id; the response body's data takes the place of the
        // row at the captured index.
        StatusApi.fetchById(inflater.getContext(), enrollment.getId(), new ResponseCallback<AccountResponse>(inflater.getContext()) {
            @Override
            public void onFailure(int status, Object msg) {
                super.onFailure(status, msg);

                try {
                    // On failure only message 1 goes to the fragment's handler, sent straight from
                    // the callback, and the row stays as it was.
                    MyCourseAlreadyFragment.instance.handler.sendEmptyMessage(1);
                } catch (Exception e) {

                }
            }

            @Override
            public void onSuccess(int status, final ApiResponse<AccountResponse> response) {
                super.onSuccess(status, response);

                ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any failure, such as an empty body, is ignored and the old row
                            // stays.
                            replaceItem(index, response.getBody().getData());
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }
}
