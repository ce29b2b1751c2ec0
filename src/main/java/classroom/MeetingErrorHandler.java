/*
 * Maps meeting error codes to toasts after dismissing the shared progress dialog. The dismiss
 * happens for every code, including 0 and 100, which show nothing. Listed codes show their own
 * error string, and a group of codes shows a wait-for-network message. Any other code shows that
 * same message with the code appended.
 */
package classroom;

import android.app.Activity;

import com.welvinor.module_class_room.R;

import listener.RoomErrorListener;
import toast.ToastUtils;
import app.common.ui.ProgressDialogHolder;

/**
 * 课堂会议错误监听类
 */
public class MeetingErrorHandler implements RoomErrorListener {

    public Activity activity;

    public MeetingErrorHandler(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onError(int errorcode) {
        ProgressDialogHolder.getInstance().dismiss();
        switch (errorcode) {
            case 0:
                break;
            case 100:
                break;
            case 101:
                // Code 101 shows the string resource named for 5005, and 4012 below reuses the
                // 4008 string.
                ToastUtils.showError(activity, activity.getString(R.string.cr_checkmeeting_error_5005)).show();
                break;
            case 4008:
                ToastUtils.showError(activity, activity.getString(R.string.cr_checkmeeting_error_4008)).show();
                break;
            case 4110:
                ToastUtils.showError(activity, activity.getString(R.string.cr_checkmeeting_error_4110)).show();
                break;

            case 4007:
                ToastUtils.showError(activity, activity.getString(R.string.cr_checkmeeting_error_4007)).show();
                break;
            case 3001:
                ToastUtils.showError(activity, activity.getString(R.string.cr_checkmeeting_error_3001)).show();
                break;
            case 3002:
                ToastUtils.showError(activity, activity.getString(R.string.cr_checkmeeting_error_3002)).show();
                break;
            case 3003:
                ToastUtils.showError(activity, activity.getString(R.string.cr_checkmeeting_error_3003)).show();
                break;
            case 4109:
                ToastUtils.showError(activity, activity.getString(R.string.cr_checkmeeting_error_4109)).show();
                break;
            case 4103:
                ToastUtils.showError(activity, activity.getString(R.string.cr_checkmeeting_error_4103)).show();
                break;
            case 4012:
                ToastUtils.showError(activity, activity.getString(R.string.cr_checkmeeting_error_4008)).show();
                break;
            // These four codes show the plain wait-for-network message without a code.
            case -1:
            case 3:
            case 11:
            case 1502:
                ToastUtils.info(activity, activity.getString(R.string.cr_WaitingForNetwork)).show();
                break;
            default:
                // Example: code 9999 reaches this default and shows the message followed by
                // (9999).
                ToastUtils.info(activity, activity.getString(R.string.cr_WaitingForNetwork) + "(" + errorcode + ")").show();
                break;
        }
    }


}
