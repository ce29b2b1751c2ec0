// Stand-in for it.liuting.imagetrans (ImageTrans image viewer, minified rb.*/tb.*): not served (JitPack only).
package it.liuting.imagetrans.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loads the viewer's images.
 */
public interface ImageLoad {

    /** Reports the loaded image (null on failure) and the progress. */
    interface LoadCallback {
        void loadFinish(Drawable drawable);

        void progress(float progress);
    }

    void loadImage(String url, LoadCallback callback, ImageView imageView, String unique);

    boolean isCached(String url);

    void cancel(String url, String unique);
}
