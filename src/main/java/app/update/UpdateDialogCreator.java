/*
 * Builds the non-cancelable prompt that offers an update. "Update now" always starts the download
 * and closes the dialog. Ignore, exit and cancel buttons depend on whether the update is forced or
 * ignorable and on hideIgnore. For non-forced updates with notifications enabled, a toast says the
 * download continues in the background.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_base.utils.NotificationUtils;

import org.lzh.framework.updatepluginlib.R;
import org.lzh.framework.updatepluginlib.creator.DialogCreator;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.util.SafeDialogOper;

import toast.ToastUtils;
import app.dialog.AppAlertDialog;
import app.util.ActivityUtils;
import app.util.ClickUtils;
import app.util.Logger;

public class UpdateDialogCreator extends DialogCreator {
    /**
     * When true, both the ignore and the exit button are left out.
     */
    public boolean hideIgnore = false;

    public UpdateDialogCreator() {
    }

    public UpdateDialogCreator(boolean hideIgnore) {
        this.hideIgnore = hideIgnore;
    }

    @Override
    public Dialog create(final Update update, final Activity context) {//如果Activity没销毁
        // Returns null instead of a dialog when the activity is gone or finishing.
        if (context == null || context.isFinishing()) {
            Logger.infoTagged("DialogCreator--->", "Activity was recycled or finished,dialog shown failed!");
            return null;
        }
        StringBuilder content = new StringBuilder();
        // Same layout as the install prompt: version label and name, three line breaks, then the
        // update content.
        content.append(context.getText(R.string.update_version_name)).append(": ").append(update.getVersionName()).append("\n\n\n");
        content.append(update.getUpdateContent());
        final AppAlertDialog.Builder builder = new AppAlertDialog.Builder(context)
                .setMessage(content.toString())
                .setTitle(context.getString(com.welvinor.module_common.R.string.common_update_title))
                .setNegativeButton(context.getString(com.welvinor.module_common.R.string.common_update_immediate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // Exceptions from starting the download are swallowed so the dialog is
                        // still dismissed.
                        try {
                            sendDownloadRequest(update);
                        } catch (Exception e) {
                        }
                        SafeDialogOper.safeDismissDialog((Dialog) dialog);
                        // Forced updates skip the toast; otherwise it shows only if notifications
                        // are enabled, where progress will appear.
                        if (!update.isForced()) {
                            boolean isNotificationEnabled = NotificationUtils.isNotificationEnabled(MyApplication.getInstance().getApplicationContext());
                            if (isNotificationEnabled) {
                                ToastUtils.makeText(context, context.getString(com.welvinor.module_common.R.string.common_update_backstage_update_prompt)).show();
                            }
                        }
                    }
                });

        // Ignorable and not forced gives an ignore button, and ignorable and forced gives an exit
        // button; otherwise there is neither.
        if (update.isIgnore() && !update.isForced() && !hideIgnore) {
            builder.setPositiveButton(context.getString(com.welvinor.module_common.R.string.common_update_ignore), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    try {
                        sendUserIgnore(update);
                    } catch (Exception e) {
                    }
                    SafeDialogOper.safeDismissDialog((Dialog) dialog);
                }
            });
        } else if (update.isIgnore() && update.isForced() && !hideIgnore) {
            builder.setPositiveButton(context.getString(com.welvinor.module_common.R.string.common_update_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    SafeDialogOper.safeDismissDialog((Dialog) dialog);
                    // Dismisses first, then leaves the app, since a forced update cannot be
                    // skipped.
                    ActivityUtils.exitApp();//强制更新直接退出
                }
            });
        }

        if (!update.isForced()) {
            // Cancel appears only for non-forced updates.
            builder.setNeutralButton(context.getString(com.welvinor.module_common.R.string.common_update_cancel), new DialogInterface.OnClickListener() {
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

        Dialog dialog = builder.create();
        // Back presses and outside touches cannot close it; only the buttons do.
        dialog.setCancelable(false);//设置弹窗不能被取消
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
