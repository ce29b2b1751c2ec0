// Stand-in part of Android-PickerView 1.x (not served): the text buttons of the picker popups.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Makes a popup's cancel or confirm button; the tag ("cancel" / "submit") tells them apart.
 */
final class PickerButtons {

    private PickerButtons() {
    }

    static TextView create(Context context, String text, String tag, View.OnClickListener listener) {
        TextView button = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setTextSize(16);
        button.setText(text);
        button.setTag(tag);
        button.setClickable(true);
        button.setOnClickListener(listener);
        return button;
    }
}
