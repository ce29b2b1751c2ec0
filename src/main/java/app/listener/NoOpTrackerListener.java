package app.listener;

import android.support.annotation.NonNull;

import c4.f_2;
import c4.g_2;
import c4.j_2;
import d4.b_2;

/**
 * Every callback is empty, so subclasses override only the events they need.
 */
public class NoOpTrackerListener implements  TrackerListener {

    @Override
    public void onComplete(@NonNull j_2 layout) {

    }

    @Override
    public void onItemRangeAdded(f_2 item, int intt, int into) {

    }

    public void onItemVisibilityChanged(f_2 item,boolean flag){

    }

    public void onItemScrolled(f_2 item,boolean flag,float fraction,int offset,int size,int maxSize){

    }

    public void onGroupRangeAdded(g_2 group,int intt,int into){

    }

    public void onGroupVisibilityChanged(g_2 group,boolean flag){

    }

    public void onGroupScrolled(g_2 group,boolean flag,float fraction,int offset,int size,int maxSize){

    }

    @Override
    public void onStart(@NonNull j_2 layout) {

    }

    @Override
    public void onChanged(@NonNull j_2 layout, @NonNull b_2 newProgress, @NonNull b_2 lastProgress) {

    }

    @Override
    public void onItemRangeRemoved(f_2 item, int intt, int into) {

    }

    @Override
    public void onGroupRangeRemoved(g_2 group, int intt, int into) {

    }

}
