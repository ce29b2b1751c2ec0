/*
 * Builds a permission-explanation dialog. createDialog fills a shared AppAlertDialog.Builder with
 * a close button, an open button and a message. The open button's action depends on the permission
 * and openSettings, and the message is chosen by the permission string. The builder is created
 * once per PermissionPromptDialog instance and reused, so each call overwrites the buttons and
 * message set by the previous one. The caller shows the returned builder.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import com.welvinor.module_base.R;
import com.welvinor.module_base.utils.NotificationUtils;

import stack.ActivityStack;
import app.dialog.AppAlertDialog;
import permission.PermissionHelper;

/**
 * 权限确认对话框
 */

public class PermissionPromptDialog {
    /**
     * Matched by both the click handler and the message switch to select the notification path.
     */
    public static final String NOTIFICATION_PERMISSION = "android.permission.NOTIFICATION";
    public AppAlertDialog.Builder dialog;



    public AppAlertDialog.Builder createDialog(final Activity activity, final String permission, final boolean openSettings) {
        if (dialog == null) {
            // Created only on the first call, with the top activity from ActivityStack rather than
            // the activity argument. The title is set only here, so later calls keep the first
            // title.
            dialog = new AppAlertDialog.Builder(ActivityStack.getInstance().getTopActivity()).setTitle(activity.getString(R.string.alert_dialog_permission_prompt_title));
        }

        dialog.setPositiveButton(activity.getString(R.string.alert_dialog_permission_prompt_close), new DialogInterface.OnClickListener() {
            // The close button has an empty handler, so it adds no action of its own.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.setNegativeButton(activity.getString(R.string.alert_dialog_permission_prompt_open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (permission.equals(NOTIFICATION_PERMISSION)) {
                    //通知权限的检查和请求
                    NotificationUtils.requestNotify(activity);
                } else if (openSettings) {
                    // With openSettings, the overlay permission is requested directly and any
                    // other permission opens the settings screen. Without openSettings, the
                    // request is repeated.
                    if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                        PermissionHelper.with(activity).requestPermission("android.permission.SYSTEM_ALERT_WINDOW");
                    } else {
                        PermissionHelper.with(activity).requestSettings();
                    }
                } else {
                    PermissionHelper.with(activity).requestPermissionAgain(permission);
                }

            }
        });
        // permission must be non-null: switching on null throws NullPointerException before the
        // builder is returned.
        switch (permission) {
            case Manifest.permission.CAMERA:
                dialog.setMessage(activity.getString(R.string.alert_dialog_permission_prompt_content_CAMERA));
                break;
            case Manifest.permission.RECORD_AUDIO:
                dialog.setMessage(activity.getString(R.string.alert_dialog_permission_prompt_content_RECORD_AUDIO));
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                dialog.setMessage(activity.getString(R.string.alert_dialog_permission_prompt_content_ACCESS_COARSE_LOCATION));
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                dialog.setMessage(activity.getString(R.string.alert_dialog_permission_prompt_content_READ_EXTERNAL_STORAGE));
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                dialog.setMessage(activity.getString(R.string.alert_dialog_permission_prompt_content_WRITE_EXTERNAL_STORAGE));
                break;

            case Manifest.permission.READ_PHONE_STATE:
                dialog.setMessage(activity.getString(R.string.alert_dialog_permission_prompt_content_READ_PHONE_STATE));
                break;
            case NOTIFICATION_PERMISSION:
                dialog.setMessage(activity.getString(R.string.alert_dialog_permission_prompt_content_Notification));
                break;
            case "android.permission.SYSTEM_ALERT_WINDOW":
                dialog.setMessage(activity.getString(R.string.alert_dialog_permission_prompt_content_SYSTEM_ALERT_WINDOW));
                break;
            default:
                // Any permission not listed, such as ACCESS_FINE_LOCATION, gets the generic
                // settings-screen message.
                dialog.setMessage(activity.getString(R.string.alert_dialog_permission_prompt_content_settings_screen));
                break;
        }

        return dialog;
    }



}
