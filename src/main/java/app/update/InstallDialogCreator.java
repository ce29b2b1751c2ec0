/*
 * Builds the install prompt shown after a download finishes. The message is the version name
 * followed by the update content. "Install now" is always present, while the other buttons depend
 * on whether the update is forced and whether it may be ignored. The dialog can only be closed
 * through its buttons.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import app.dialog.AppAlertDialog;
import app.util.ActivityUtils;
import app.util.ClickUtils;
import app.util.NetworkUtils;

import org.lzh.framework.updatepluginlib.R;
import org.lzh.framework.updatepluginlib.creator.InstallCreator;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.util.SafeDialogOper;

public class InstallDialogCreator extends InstallCreator {

    @Override
    public Dialog create(final Update update, final String path, Activity activity) {
        // Returns null instead of a dialog when the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            Log.e("DownDialogCreator--->", "show install dialog failed:activity was recycled or finished");
            return null;
        }
        StringBuilder builder = new StringBuilder();

        // E.g. version name 2.1.0 gives the label, ": 2.1.0", three line breaks, then the update
        // content.
        builder.append(activity.getText(R.string.update_version_name)).append(": ").append(update.getVersionName()).append("\n\n\n");
        builder.append(update.getUpdateContent());
        AppAlertDialog.Builder cmBuilder = new AppAlertDialog.Builder(activity)
                .setTitle(activity.getString(com.welvinor.module_common.R.string.common_install_title))
                .setMessage(builder.toString())
                .setNegativeButton(activity.getString(com.welvinor.module_common.R.string.common_install_immediate), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Repeated taps within the fast-click window are dropped so install is not
                        // sent twice.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // A forced update keeps the dialog open after requesting install, so the
                        // user cannot get past it without installing.
                        if (!update.isForced()) {
                            SafeDialogOper.safeDismissDialog((Dialog) dialog);
                        }

                        sendToInstall(path);
                    }
                });

        // Ignore is offered only for non-forced updates that allow ignoring; it records the ignore
        // through sendCheckIgnore.
        if (!update.isForced() && update.isIgnore()) {
            cmBuilder.setPositiveButton(activity.getString(com.welvinor.module_common.R.string.common_update_ignore), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    sendCheckIgnore(update);
                    SafeDialogOper.safeDismissDialog((Dialog) dialog);
                }
            });
        } else if (update.isForced() && update.isIgnore() && NetworkUtils.isNetworkAvailable()) {
            // Exit is offered only for forced, ignorable updates while the network is available;
            // otherwise a forced update shows just the install button.
            cmBuilder.setPositiveButton(activity.getString(com.welvinor.module_common.R.string.common_update_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // Any exception from dismissing is swallowed so exitApp still runs.
                    try {
                        SafeDialogOper.safeDismissDialog((Dialog) dialog);
                    } catch (Exception e) {
                    }
                    ActivityUtils.exitApp();
                }
            });
        }

        if (!update.isForced()) {
            // Cancel appears only for non-forced updates; exceptions from sendUserCancel are
            // swallowed so the dialog is still dismissed.
            cmBuilder.setNeutralButton(activity.getString(com.welvinor.module_common.R.string.common_update_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    try {
                        sendUserCancel();
                    } catch (Exception e) {
                    }
                    SafeDialogOper.safeDismissDialog((Dialog) dialog);
                }
            });
        }

        Dialog dialog = cmBuilder.create();
        // Together with the next line this stops back presses and outside touches from closing the
        // dialog.
        dialog.setCancelable(false);//设置弹窗不能被取消
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
