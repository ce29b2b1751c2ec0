package view.scroll;

import android.annotation.SuppressLint;
import android.view.View;

import refresh.Group;

import wrapper.OverlayView;

/**
 * Lint is suppressed because the only constructor wraps an existing View.
 */
@SuppressLint("ViewConstructor")
public class BottomOverlayView extends OverlayView implements Group {
    public BottomOverlayView(View view) {
        super(view);
    }
}
