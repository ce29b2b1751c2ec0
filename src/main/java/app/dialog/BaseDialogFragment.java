package app.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;

import app.util.CaptureSettings;
import org.greenrobot.eventbus.EventBus;

/**
 * DialogFragment with a Handler, a thread helper, and optional EventBus registration from onCreate
 * to onDestroy.
 */
public class BaseDialogFragment extends DialogFragment{

    public Handler handler;

    public BaseDialogFragment() {
        // Handler() binds to the looper of the constructing thread, so fragments must be created
        // on a thread with a Looper, normally the main thread.
        handler = new Handler();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void runInBackground(final Runnable runnable) {
        // Each call starts a new unpooled thread that is not tied to the fragment's lifecycle.
        Thread runningThread = new Thread(runnable);
        runningThread.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(useEventBus()){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        CaptureSettings.getInstance().setDialog(null);

        if(useEventBus()){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and in that case null is
        // registered.
        CaptureSettings.getInstance().setDialog(getDialog());
    }

    /**
     * Subclasses return true to be registered with EventBus in onCreate, paired with the
     * unregistering in onDestroy.
     */
    public boolean useEventBus(){
        return false;
    }

}
