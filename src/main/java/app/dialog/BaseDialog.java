/*
 * A Dialog base that makes each new instance the current dialog in CaptureSettings and clears that
 * entry on dismiss. An optional callback runs before the framework dismissal.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.util.CaptureSettings;

public class BaseDialog extends Dialog {
    public DismissCallback dismissCallback;
    public Context context;

    public interface DismissCallback {
        void onDismiss();
    }

    public BaseDialog(@NonNull Context context) {
        super(context);
        register(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        register(context);
    }

    public BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        register(context);
    }

    /**
     * Every constructor calls this, so the most recently constructed dialog replaces any earlier
     * one in CaptureSettings.
     */
    private void register(@NonNull Context context) {
        CaptureSettings.getInstance().setDialog(this);
        this.context = context;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void dismiss() {
        // The entry is cleared whichever dialog it holds, so dismissing an older dialog also
        // clears a newer one.
        CaptureSettings.getInstance().setDialog(null);

        // The callback runs before super.dismiss(), while the dialog is still showing.
        if(dismissCallback != null){
            dismissCallback.onDismiss();
        }
        super.dismiss();
    }
}
