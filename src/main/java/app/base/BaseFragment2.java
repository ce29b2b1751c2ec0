/*
 * Turns the pager's visibility hint into show and hide events for subclasses and ties page
 * tracking to both visibility and the resume state, so start and end are each reported once for
 * every stretch in which the page is both shown and resumed.
 */
package app.base;

import android.view.View;

import base.BaseFragment;

/**
 * Base of the pager pages: told when the pager shows the page (onShown, then loadData) and when
 * it moves away (onHidden), from the user-visible hint; page analytics run while the shown page
 * is resumed.
 */
public class BaseFragment2 extends BaseFragment {

    /** The view given to bindRootView. */
    public View boundRootView;

    /**
     * Last visibility seen, so a repeated hint with the same value fires nothing.
     */
    private boolean shown;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !shown) {
            shown = true;
            onShown();
            loadData();
            // Tracking starts here only if the page is already resumed; when the hint arrives
            // before onResume, onResume starts it instead.
            if (isResumed()) {
                trackPageStart();
            }
        } else if (!isVisibleToUser && shown) {
            shown = false;
            onHidden();
            if (isResumed()) {
                trackPageEnd();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shown) {
            trackPageStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A shown page that pauses ends its tracking here and onResume starts it again, which
        // keeps start and end calls paired.
        if (shown) {
            trackPageEnd();
        }
    }

    /**
     * Loads the page's data; called each time the page is shown. Pages check themselves whether
     * their views exist yet.
     */
    public void loadData() {
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    public void trackPageStart() {
    }

    public void trackPageEnd() {
    }

    public void bindRootView(View rootView) {
        boundRootView = rootView;
    }

    /**
     * Runs the task on a new thread.
     */
    public void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
