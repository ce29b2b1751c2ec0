/*
 * Gives an empty body to every TrackerListener callback: start and completion, state changes, and
 * the footer and header range, visibility and scroll events. Callers can pass it wherever a
 * listener is required but no reaction is wanted. It can also be subclassed so that only the
 * needed callbacks are overridden. Because the class is not abstract, it must keep a body for each
 * interface method.
 */
package app.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class NoOpTrackerListener implements  TrackerListener {

    @Override
    public void onComplete(@NonNull RefreshLayout layout) {

    }

    @Override
    public void onItemRangeAdded(RefreshFooter item, int intt, int into) {

    }

    public void onItemVisibilityChanged(RefreshFooter item,boolean flag){

    }

    public void onItemScrolled(RefreshFooter item,boolean flag,float fraction,int offset,int size,int maxSize){

    }

    public void onGroupRangeAdded(RefreshHeader group,int intt,int into){

    }

    public void onGroupVisibilityChanged(RefreshHeader group,boolean flag){

    }

    public void onGroupScrolled(RefreshHeader group,boolean flag,float fraction,int offset,int size,int maxSize){

    }

    /**
     * onStart and onComplete come from the two interfaces behind LifecycleListener, and onChanged
     * comes from SwitchListener.
     */
    @Override
    public void onStart(@NonNull RefreshLayout layout) {

    }

    @Override
    public void onChanged(@NonNull RefreshLayout layout, @NonNull RefreshState newProgress, @NonNull RefreshState lastProgress) {

    }

    @Override
    public void onItemRangeRemoved(RefreshFooter item, int intt, int into) {

    }

    @Override
    public void onGroupRangeRemoved(RefreshHeader group, int intt, int into) {

    }

}
