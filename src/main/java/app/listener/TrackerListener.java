/*
 * Combines the start, completion and state-change callbacks with footer (item) and header (group)
 * events: ranges added and removed, visibility flips and scrolling.
 */
package app.listener;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

public interface TrackerListener extends LifecycleListener,SwitchListener {
    void onItemRangeAdded(RefreshFooter item,int intt,int into);
    void onItemVisibilityChanged(RefreshFooter item,boolean flag);
    /**
     * Footer and header scroll callbacks share one parameter list, so an implementation can send
     * both through common code.
     */
    void onItemScrolled(RefreshFooter item,boolean flag,float fraction,int offset,int size,int maxSize);
    void onGroupRangeAdded(RefreshHeader group,int intt,int into);
    void onGroupVisibilityChanged(RefreshHeader group,boolean flag);
    void onGroupScrolled(RefreshHeader group,boolean flag,float fraction,int offset,int size,int maxSize);
    void onItemRangeRemoved(RefreshFooter item,int intt,int into);
    void onGroupRangeRemoved(RefreshHeader group,int intt,int into);
}
