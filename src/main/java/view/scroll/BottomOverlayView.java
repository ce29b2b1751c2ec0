/*
 * Wraps an existing view so the refresh layout can use it as a footer. All behaviour comes from
 * InternalAbstract.
 */
package view.scroll;

import android.annotation.SuppressLint;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

import com.scwang.smartrefresh.layout.internal.InternalAbstract;

@SuppressLint("ViewConstructor")
public class BottomOverlayView extends InternalAbstract implements RefreshFooter {
    public BottomOverlayView(View view) {
        super(view);
    }
}
