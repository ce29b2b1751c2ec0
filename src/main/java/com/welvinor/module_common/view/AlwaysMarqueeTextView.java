/*
 * A TextView that always claims focus, so its marquee keeps scrolling while another view has the
 * real focus.
 */
package com.welvinor.module_common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that scrolls its text as a marquee (with android:ellipsize="marquee" and a single
 * line) even when it does not have the focus.
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // Every isFocused check on this view sees true, including any other behaviour that depends
        // on focus.
        return true;
    }
}
