// Stand-in for Android-PickerView 1.x's TimePopupWindow (in the customised form the app uses:
// button colours, a reachable cancel button, a cancel callback), which is not served: a bottom
// popup with year / month / day (and hour / minute) wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A popup with a cancel and a confirm button over date wheels. Confirm reports the chosen date to
 * the listener and closes the popup; cancel (or a touch outside) closes it. The day wheel follows
 * the chosen year and month.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";

    /**
     * Only two layouts are offered here, and any type other than ALL hides the hour and minute
     * wheels; the library's Type also has other layouts, such as HOURS_MINS.
     */
    public enum Type {
        /** year, month, day, hour, minute */
        ALL,
        /** year, month, day */
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {

        void onTimeSelect(Date date);

        void onCancel();
    }

    private final Type type;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private final TextView btnSubmit;
    private final TextView btnCancel;
    private int startYear = 1900;
    private int endYear = 2100;
    private OnTimeSelectListener timeSelectListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        this.type = type;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        btnCancel = PickerButtons.create(context, "Cancel", TAG_CANCEL, this);
        btnSubmit = PickerButtons.create(context, "Confirm", TAG_SUBMIT, this);
        bar.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnSubmit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btnSubmit.setGravity(Gravity.END);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        year = wheel(context, wheels, startYear, endYear);
        month = wheel(context, wheels, 1, 12);
        day = wheel(context, wheels, 1, 31);
        hour = wheel(context, wheels, 0, 23);
        minute = wheel(context, wheels, 0, 59);
        if (type != Type.ALL) {
            hour.setVisibility(View.GONE);
            minute.setVisibility(View.GONE);
        }
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);
        root.addView(wheels);
        setContentView(root);
    }

    /**
     * Builds each wheel from the platform NumberPicker, so the wheels look and scroll like the
     * system picker rather than the library's own WheelView.
     */
    private static NumberPicker wheel(Context context, LinearLayout parent, int min, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Limits the day wheel to the days of the chosen month. */
    private void fitDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setConfirmTextColor(ColorStateList colors) {
        btnSubmit.setTextColor(colors);
    }

    public void setCancelTextColor(ColorStateList colors) {
        btnCancel.setTextColor(colors);
    }

    public TextView getCancelButton() {
        return btnCancel;
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setCyclic(boolean cyclic) {
        year.setWrapSelectorWheel(cyclic);
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
        hour.setWrapSelectorWheel(cyclic);
        minute.setWrapSelectorWheel(cyclic);
    }

    /** The years the year wheel offers, both included. */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
        year.setMinValue(startYear);
        year.setMaxValue(endYear);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    /**
     * Turns the wheels to date (now when null; the year kept within the range) and shows the popup.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        year.setValue(Math.max(startYear, Math.min(endYear, calendar.get(Calendar.YEAR))));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        fitDays();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setValue(calendar.get(Calendar.MINUTE));
        showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        if (timeSelectListener != null) {
            if (TAG_CANCEL.equals(v.getTag())) {
                timeSelectListener.onCancel();
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(year.getValue(), month.getValue() - 1, day.getValue());
                if (type == Type.ALL) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());
                    calendar.set(Calendar.MINUTE, minute.getValue());
                }
                timeSelectListener.onTimeSelect(calendar.getTime());
            }
        }
        dismiss();
    }
}
