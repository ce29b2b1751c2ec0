/*
 * Keeps one app-wide ProgressDialog reference so code elsewhere can dismiss a dialog another part
 * of the app showed. dismiss closes it and drops the singleton, so the next getInstance returns a
 * fresh, empty holder.
 */
package app.common.ui;

import android.app.ProgressDialog;

public class ProgressDialogHolder {

    public ProgressDialog dialog;
    public static ProgressDialogHolder instance;
    public static ProgressDialogHolder getInstance() {
        if (instance == null) {
            synchronized (ProgressDialogHolder.class) {
                if (instance == null) {
                    instance = new ProgressDialogHolder();
                }
            }
        }
        return instance;
    }

    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        try {
            if (dialog != null)
                dialog.dismiss();
            // Skipped when dialog.dismiss throws, so in that case the old holder and its dialog
            // remain.
            instance = null;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
