/*
 * Creates the 50 dp square ring progress view that the image viewer shows while loading, and
 * passes each progress value to it unchanged.
 */
package app.imageviewer;

import android.content.Context;
import android.view.ViewGroup;

import com.welvinor.module_common.utils.image_trans.RingLoadingView;

import it.liuting.imagetrans.listener.ProgressViewGet;

import app.util.DensityUtils;

public class RingLoadingViewFactory implements ProgressViewGet<RingLoadingView> {
    public RingLoadingViewFactory() {
    }

    @Override
    public RingLoadingView getProgress(Context context) {
        RingLoadingView loadingView = new RingLoadingView(context);
        int d = DensityUtils.dpToPx(50);
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(d, d);
        loadingView.setLayoutParams(para);
        return loadingView;
    }

    @Override
    public void onProgressChange(RingLoadingView view, float progress) {
        view.setProgress(progress);
    }
}
