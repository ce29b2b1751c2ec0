/*
 * Shows a list of course enrollments in a RecyclerView with a cover image, course name, a label
 * for type 2, an expiry date and a finished-of-total lesson count per row. Tapping a row opens the
 * course detail web page through an ARouter route, guarded against fast repeat taps. The list is
 * held by reference and changed only through setCourses, which refreshes the whole view. Views are
 * looked up once per holder in onCreateViewHolder and filled in onBindViewHolder.
 */
package course.lesson;

import com.alibaba.android.arouter.launcher.ARouter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.CourseEnrollment;

import app.course.entry.LogoImageOptions;

import app.util.ClickUtils;
import app.util.DateUtils2;

import android.widget.ImageView;
import com.welvinor.module_course.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import config.UrlConfig;

import java.util.List;

public class UnderwayCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater = null;
    /**
     * May be null, which getItemCount reports as 0 rows, though getItem would then fail.
     */
    private List<CourseEnrollment> courses = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;

    public UnderwayCourseAdapter(Context context, List<CourseEnrollment> courses) {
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
        UnderwayViewHolder viewHolder = (UnderwayViewHolder) holder;
        final CourseEnrollment enrollment = getItem(position);
        try {
            String cover = enrollment.getCourse().getData().getThumb();
            // The tag keeps the last loaded bare thumb URL, so rebinding the same row skips a
            // reload; a null thumb or missing course ends in the catch, which clears the image and
            // resets the tag.
            if (!cover.equals(viewHolder.cover.getTag())) {
                imageLoader.displayImage(cover + "?x-oss-process=style/w_240", viewHolder.cover, imageOptions);
                viewHolder.cover.setTag(cover);
            }
        } catch (Exception e) {
            imageLoader.displayImage(null, viewHolder.cover, imageOptions);
            viewHolder.cover.setTag("");
        }
        try {
            viewHolder.title.setText(enrollment.getCourse().getData().getName());
        } catch (Exception e) {
            viewHolder.title.setText("");
        }

        try {
            // Type 2 shows the label, and any other value or failure hides it, so reused holders
            // do not keep a label from another row.
            if (enrollment.getType() == 2) {
                viewHolder.labelView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.labelView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            viewHolder.labelView.setVisibility(View.GONE);
        }

        try {
            // The expiry value is read as date plus time and shown as date only; a missing value
            // or parse failure blanks the text.
            viewHolder.centerDesc.setText(inflater.getContext().getString(R.string.course_date_expiration_param,
                    DateUtils2.format(enrollment.getExpiredAt(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")));
        } catch (Exception e) {
            viewHolder.centerDesc.setText("");
        }

        // Finished and total lesson counts fill one string; unlike the other fields this step has
        // no try, so an exception here propagates out of the bind.
        viewHolder.desc.setText(inflater.getContext().getString(R.string.course_already_use_param, enrollment.getFinishedLessonCount(), enrollment.getLessonCount()));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速点击
                if (ClickUtils.isFastClick()) {
                    return;
                }

                try {
                    // The detail URL is built from the course's id, not the enrollment id; any
                    // failure leaves the tap without effect.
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
        View contentView = inflater.inflate(R.layout.course_item_my_course_2_underway, parent, false);
        UnderwayViewHolder viewHolder = new UnderwayViewHolder(contentView);

        viewHolder.cover = contentView.findViewById(R.id.iv_cover);
        viewHolder.title = contentView.findViewById(R.id.tv_title);
        viewHolder.centerDesc = contentView.findViewById(R.id.tv_desc_center);
        viewHolder.desc = contentView.findViewById(R.id.tv_desc);
        viewHolder.labelView = contentView.findViewById(R.id.tv_label_1v1);


        // 标题宽度为包裹内容
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.title.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.title.setLayoutParams(layoutParams);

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
     * Its fields are filled once in onCreateViewHolder and read directly by the enclosing adapter.
     */
    public static class UnderwayViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView centerDesc;
        private TextView desc;
        private TextView labelView;

        private UnderwayViewHolder(View itemView) {
            super(itemView);
        }
    }
}
