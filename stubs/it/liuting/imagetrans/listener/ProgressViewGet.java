// Stand-in for it.liuting.imagetrans (ImageTrans image viewer, minified rb.*/tb.*): not served (JitPack only).
package it.liuting.imagetrans.listener;

import android.content.Context;
import android.view.View;

/**
 * Makes the progress view shown while an image loads, and updates it.
 */
public interface ProgressViewGet<T extends View> {

    T getProgress(Context context);

    void onProgressChange(T view, float progress);
}
