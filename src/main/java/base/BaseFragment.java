/*
 * Gives subclasses optional EventBus registration tied to onCreate and onDestroy. It also gives
 * visibility callbacks that combine the resumed and hidden states, so each fires once per real
 * change. The key and permission hooks do nothing here and wait for the hosting activity to call
 * them.
 */
package base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments. The hosting activity offers key events to the shown fragment
 * first; return true from handleKeyDown to consume one.
 */
public class BaseFragment extends Fragment {

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The default consumes nothing, so the activity handles every key.
        return false;
    }

    /**
     * The hosting activity passes on the permissions the user has just granted.
     */
    public void onPermissionGranted(String[] permissions) {
    }

    /** The view given to initRootView. */
    public View fragmentRootView;

    public void initRootView(View rootView) {
        fragmentRootView = rootView;
    }

    /**
     * Subclasses return true to be registered with EventBus from onCreate to onDestroy.
     */
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters whenever registered, even if useEventBus now returns false, so a subscriber
        // registered elsewhere is also released.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Called when the user starts to see the fragment: it is resumed and not hidden (tabs are
     * shown and hidden by their activity).
     */
    public void onFragmentVisible() {
    }

    /**
     * Called when the user stops seeing the fragment: paused or hidden.
     */
    public void onFragmentInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab that is resumed reports nothing; it becomes visible later through
        // onHiddenChanged(false).
        if (!isHidden()) {
            onFragmentVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onFragmentInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While the fragment is not resumed, showing or hiding it is silent, and onResume reports
        // the change later.
        if (isResumed()) {
            if (hidden) {
                onFragmentInvisible();
            } else {
                onFragmentVisible();
            }
        }
    }
}
