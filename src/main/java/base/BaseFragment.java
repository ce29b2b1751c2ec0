package base;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Base of the app's fragments. The hosting activity offers key events to the shown fragment
 * first; return true from handleKeyDown to consume one.
 */
public class BaseFragment extends Fragment {

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
