package app.listener;

import c4.f_2;
import c4.g_2;

/**
 * Combines start, complete and switch callbacks with item and group range, visibility and scroll
 * events.
 */
public interface TrackerListener extends LifecycleListener,SwitchListener {
    void onItemRangeAdded(f_2 item,int intt,int into);
    void onItemVisibilityChanged(f_2 item,boolean flag);
    void onItemScrolled(f_2 item,boolean flag,float fraction,int offset,int size,int maxSize);
    void onGroupRangeAdded(g_2 group,int intt,int into);
    void onGroupVisibilityChanged(g_2 group,boolean flag);
    void onGroupScrolled(g_2 group,boolean flag,float fraction,int offset,int size,int maxSize);
    void onItemRangeRemoved(f_2 item,int intt,int into);
    void onGroupRangeRemoved(g_2 group,int intt,int into);
}
