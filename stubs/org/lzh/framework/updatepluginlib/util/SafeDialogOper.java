// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Shows and dismisses dialogs only while their activity is alive.
 */
public class SafeDialogOper {

    public static void safeShowDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && alive(dialog.getContext())) {
            dialog.show();
        }
    }

    public static void safeDismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && alive(dialog.getContext())) {
            dialog.dismiss();
        }
    }

    private static boolean alive(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
