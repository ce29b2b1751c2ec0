/*
 * Shows a bottom sheet with album and camera choices for the user's photo and passes each tap to a
 * listener set beforehand. One shared instance is created on demand and cleared when its dialog is
 * dismissed, so the next getInstance builds a fresh one. While a dialog is showing, a second show
 * returns it instead of opening another. The context must be an Activity, because it is cast to
 * get the inflater and the display height.
 */
package app.userpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvinor.module_user.R;

import app.dialog.BaseDialog;

/**
 * "拍照"，"从相册"选择用户头像
 */
public class PhotoPickerDialog {
    public Context context;
    /**
     * Must be set before the album or camera row is tapped, since the click handlers call it
     * without a null check.
     */
    public OnPhotoActionListener listener;
    public static PhotoPickerDialog instance;
    public BaseDialog dialog;

    /**
     * Returns the held instance, or a new one after a dismissal has cleared it; a new instance has
     * no listener.
     */
    public static PhotoPickerDialog getInstance() {
        if (instance == null) {
            instance = new PhotoPickerDialog();
        }
        return instance;
    }

    public Dialog show(Context context) {
        return showWithTitle(context, null);
    }

    public Dialog showWithTitle(Context context, String title) {
        this.context = context;

        // Only this instance's own dialog is checked, so a second show while it is visible returns
        // it unchanged.
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }

        // A context that is not an Activity fails this cast with a ClassCastException.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.user_dialog_photo, null);
        dialog = new BaseDialog(context, R.style.transparentFrameWindowStyle);

        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(view, mParam);
        Window dialogWindow = dialog.getWindow();

        dialogWindow.setWindowAnimations(R.style.main_menu_anim_style);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.onWindowAttributesChanged(params);
        // A tap outside closes the sheet, which also clears the shared instance.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the shared instance also drops its listener, so a caller has to set it
                // again after the next getInstance.
                instance = null;
            }
        });

        bindViews(view, dialog, title);

        dialog.show();

        return dialog;
    }

    private void bindViews(View contentView, final Dialog dialog, String title) {
        TextView textView = contentView.findViewById(R.id.tv_title);
        // A null or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }

        LinearLayout tvAlbum = contentView.findViewById(R.id.ll_center01);
        LinearLayout tvTakePhoto = contentView.findViewById(R.id.ll_bottom);
        LinearLayout btnCancel = contentView.findViewById(R.id.ll_cancel);
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing album or camera leaves the dialog open; only cancel, a tap outside or
                // other code closes it.
                listener.onAlbumSelected();
            }
        });

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.take();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    public interface OnPhotoActionListener {
        void take();

        void onAlbumSelected();
    }
}
