/*
 * Shows a list of day strings in yyyy-MM-dd form as toolbar cells with a weekday name and day of
 * month, and highlights one selected cell. selectedPosition is the shared state: a click stores
 * the cell's position, rebinds every row so the old highlight clears, and then reports the
 * position to the OnWeekClickListener if one is set.
 */
package course.lesson;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvinor.module_course.R;

import java.util.List;

import app.util.ClickUtils;
import app.util.DateUtils2;

/**
 * Adapter for the days shown in the lesson schedule toolbar
 */
public class WeekAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<String> weeks;
    /**
     * Starts at 0, so the first day is highlighted until a click; setWeeks does not reset it.
     */
    private int selectedPosition = 0;
    // 颜色选中背景
    @DrawableRes
    private int selectedBackgroundRes;
    // 没选中背景颜色
    private int unselectedBackgroundColor;
    // 选中字体颜色
    private int selectedTextColor;
    // 没选中颜色
    private int unselectedTextColor;
    /**
     * Optional; clicks still move the highlight when no listener is set.
     */
    private OnWeekClickListener listener;

    /**
     * index is the adapter position of the clicked day, i.e. its index in the weeks list.
     */
    public interface OnWeekClickListener {
        void onWeekClick(View view, int index);
    }

    public WeekAdapter(Context context, List<String> weeks) {
        this.inflater = LayoutInflater.from(context);
        this.weeks = weeks;

        this.selectedBackgroundRes = R.drawable.course_shape_lesson_schedule_selected_bg;
        // Colors are resolved once here so binding does not look them up per row.
        this.unselectedBackgroundColor = ContextCompat.getColor(context, R.color.theme_gray_5);
        this.selectedTextColor = ContextCompat.getColor(context, android.R.color.white);
        this.unselectedTextColor = ContextCompat.getColor(context, R.color.theme_gray);
    }

    public String getItem(int index) {
        return weeks.get(index);
    }

    @Override
    public int getItemCount() {
        return weeks != null ? weeks.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        WeekViewHolder viewHolder = (WeekViewHolder) holder;
        String week = getItem(position);

        String weekString = DateUtils2.getWeekday(week);
        viewHolder.weekName.setText(inflater.getContext().getString(R.string.course_week_param, weekString));

        // Shows only the day of month, e.g. a string ending in "-07" displays "07".
        String date = DateUtils2.format(week, "yyyy-MM-dd", "dd");
        viewHolder.date.setText(date);

        // Both branches set every background, color, size and visibility, because recycled rows
        // carry the previous state. The selected cell gets the drawable, white 14sp text and a
        // hidden stance view, and others get 12sp gray text on the gray inner background.
        if (selectedPosition == position) {
            viewHolder.itemView.setBackground(ContextCompat.getDrawable(inflater.getContext(), selectedBackgroundRes));
            viewHolder.layoutContent.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.weekName.setTextColor(selectedTextColor);
            viewHolder.date.setTextColor(selectedTextColor);

            viewHolder.stance.setVisibility(View.GONE);
            viewHolder.weekName.setTextSize(14);
            viewHolder.date.setTextSize(14);
        } else {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.layoutContent.setBackgroundColor(unselectedBackgroundColor);
            viewHolder.weekName.setTextColor(unselectedTextColor);
            viewHolder.date.setTextColor(unselectedTextColor);

            viewHolder.stance.setVisibility(View.VISIBLE);
            viewHolder.weekName.setTextSize(12);
            viewHolder.date.setTextSize(12);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速点击
                if (ClickUtils.isFastClick()) {
                    return;
                }

                // The full refresh rebinds the previously selected row so it loses its highlight,
                // and the listener is told afterwards.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onWeekClick(v, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.course_item_lesson_schedule_toolbar, parent, false);
        WeekViewHolder holder = new WeekViewHolder(view);
        holder.layoutContent = (LinearLayout) view.findViewById(R.id.ll_content);
        holder.weekName = (TextView) view.findViewById(R.id.tv_title);
        holder.date = (TextView) view.findViewById(R.id.tv_desc);
        holder.stance = view.findViewById(R.id.v_stance);
        return holder;
    }

    public static class WeekViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutContent;
        private TextView weekName;
        private TextView date;
        private View stance;

        public WeekViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A null list keeps the current days but still refreshes the rows.
     */
    public void setWeeks(List<String> weeks) {
        if (weeks != null) {
            this.weeks = weeks;
        }
        notifyDataSetChanged();
    }

    public void setOnWeekClickListener(OnWeekClickListener listener) {
        this.listener = listener;
    }
}
