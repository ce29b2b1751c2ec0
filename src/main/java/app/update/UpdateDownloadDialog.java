/*
 * Builds a full-width progress dialog for update downloads and updates its bar. One shared
 * instance, created on the first getInstance call, keeps the last dialog, its view and its
 * progress bar. showDialog must therefore run before setProgress, and each new showDialog call
 * replaces what the earlier call stored.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welvinor.module_common.R;
import com.welvinor.module_common.view.progressbar.IconRoundCornerProgressBar;

public class UpdateDownloadDialog {
    public static UpdateDownloadDialog instance;

    public static UpdateDownloadDialog getInstance() {
        if (instance == null) {
            instance = new UpdateDownloadDialog();
        }

        return instance;
    }

    public Dialog dialog;
    public View view;
    public Context context;

    /**
     * 返回进度条dialog
     */
    public Dialog showDialog(Context context, boolean isBackCancelable) {
        this.context = context;
        // Because of this cast the context has to be an Activity; any other Context type throws
        // ClassCastException.
        view = ((Activity) context).getLayoutInflater().inflate(R.layout.common_dialog_update_download, null);
        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // wl is the window's own attribute object, so the edits below change it directly before it
        // is passed to onWindowAttributesChanged.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置显示位置

        dialog.onWindowAttributesChanged(wl);
        // 设置返回键是否可取消
        dialog.setCancelable(isBackCancelable);

        progressBar = dialog.findViewById(R.id.pb_irc_view);
        // The dialog is returned without being shown; the caller has to call show().
        return dialog;
    }

    public IconRoundCornerProgressBar progressBar;

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
