// Stand-in for it.liuting.imagetrans (ImageTrans image viewer, minified rb.*/tb.*): not served (JitPack only).
package it.liuting.imagetrans;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The overlay of the viewer (e.g. a page indicator) and its reactions to the viewer's events.
 */
public abstract class ImageTransAdapter {

    /** The overlay view laid over the pages; null for none. */
    protected abstract View onCreateView(View parentView, ViewPager viewPager, DialogInterface dialogInterface);

    public void onOpenTransStart() {
    }

    public void onOpenTransEnd() {
    }

    public void onCloseTransStart() {
    }

    public void onCloseTransEnd() {
    }

    public void onPullCancel() {
    }

    public void onPullRange(float range) {
    }

    /** A tap on a page; true when handled. */
    public boolean onClick(View view, int position) {
        return false;
    }

    public void onLongClick(View view, int position) {
    }
}
