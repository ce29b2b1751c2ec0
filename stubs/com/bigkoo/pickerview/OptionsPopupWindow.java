// Stand-in for Android-PickerView 1.x's OptionsPopupWindow (in the customised form the app uses:
// button colours, text size, a cancel callback), which is not served: a bottom popup with one wheel.
package com.bigkoo.pickerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup with a cancel and a confirm button over a wheel of options. Confirm reports the chosen
 * option's index to the listener and closes the popup; cancel (or a touch outside) closes it.
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";

    private final NumberPicker wheel;
    private final TextView btnSubmit;
    private final TextView btnCancel;
    private OnOptionsSelectListener optionsSelectListener;

    public interface OnOptionsSelectListener {

        void onOptionsSelect(int options1, int option2, int options3);

        void onCancel();
    }

    public OptionsPopupWindow(Context context) {
        super(context);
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

        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setConfirmTextColor(ColorStateList colors) {
        btnSubmit.setTextColor(colors);
    }

    public void setCancelTextColor(ColorStateList colors) {
        btnCancel.setTextColor(colors);
    }

    /**
     * The options, top to bottom; textSize in pixels (ignored where the wheel can't size its text).
     */
    public void setPicker(ArrayList<String> optionsItems, int textSize) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, optionsItems.size() - 1));
        wheel.setDisplayedValues(optionsItems.isEmpty() ? null : optionsItems.toArray(new String[0]));
        if (textSize > 0 && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(textSize);
        }
    }

    /** Turns the wheel to this option. */
    public void setSelectOptions(int option1) {
        wheel.setValue(option1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    public void onClick(View v) {
        if (optionsSelectListener != null) {
            if (TAG_CANCEL.equals(v.getTag())) {
                optionsSelectListener.onCancel();
            } else {
                // There is one wheel here, so option2 and option3 are always reported as 0. The
                // library's popup can show up to three linked wheels and report an index for each.
                optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0);
            }
        }
        dismiss();
    }
}
