/*
 * Wraps an existing view so the refresh layout can use it as a header. All behaviour comes from
 * InternalAbstract.
 */
package view.scroll;

import android.annotation.SuppressLint;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

import com.scwang.smartrefresh.layout.internal.InternalAbstract;

@SuppressLint("ViewConstructor")
public class TopOverlayView extends InternalAbstract implements RefreshHeader {
    public TopOverlayView(View view) {
        super(view);
    }
}
