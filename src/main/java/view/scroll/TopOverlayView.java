package view.scroll;

import android.annotation.SuppressLint;
import android.view.View;

import refresh.Item;

import wrapper.OverlayView;

/**
 * Lint is suppressed because the only constructor wraps an existing View.
 */
@SuppressLint("ViewConstructor")
public class TopOverlayView extends OverlayView implements Item {
    public TopOverlayView(View view) {
        super(view);
    }
}
