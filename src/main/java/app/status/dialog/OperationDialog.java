/*
 * Shows a dialog with a horizontal row of share targets and a horizontal row of status operations,
 * reached through a lazily created shared instance. show builds the dialog whenever none is
 * showing, bindViews creates both adapters and the cancel button, and setupOperations then fills
 * the operation adapter, so bindViews must run first. The operation adapter is given the
 * OperationListener passed to show, and the public handler lets other code close the dialog by
 * sending MSG_DISMISS. Every dismissal clears the shared instance.
 */
package app.status.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import app.dialog.BaseDialog;
import app.status.ShareAdapter;
import app.status.StatusOperationAdapter;

import com.welvinor.module_status.R;

import java.util.ArrayList;
import java.util.List;

public class OperationDialog {
    private Context context;

    private View view;

    private RecyclerView shareList;

    private RecyclerView operationList;

    private Button cancelButton;

    private BaseDialog dialog;

    /**
     * Reset to null by the dismiss listener, so getInstance after a dismissal creates a new
     * object.
     */
    public static OperationDialog instance;

    private ShareAdapter shareAdapter;

    private StatusOperationAdapter operationAdapter;

    /**
     * Handed to StatusOperationAdapter in bindViews; changing the field later does not reach an
     * adapter already built.
     */
    private OperationListener listener;

    /**
     * Message code the handler treats as a request to close the dialog.
     */
    static final int MSG_DISMISS = 1;

    public static OperationDialog getInstance() {
        if (instance == null) {
            instance = new OperationDialog();
        }
        return instance;
    }

    public Dialog show(Context context, boolean isSelf, String shareUrl, String imageUrl, OperationListener listener) {
        this.context = context;
        // Assigned before the showing check, so a repeat call while open replaces this field but
        // not the listener the open adapter already holds.
        this.listener = listener;
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }
        // Requires an Activity context; anything else fails this cast.
        Activity activity = (Activity) context;
        view = activity.getLayoutInflater().inflate(R.layout.status_dialog_status_operation, null);
        dialog = new BaseDialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_anim_style); // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        // Vertical offset equals the display height in pixels; the width spans the screen and the
        // height wraps the content.
        lp.y = activity.getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标

        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        // Keeps the keyboard hidden when the dialog opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        // Clears the shared instance on every dismissal, whether from an outside touch, the cancel
        // button or the handler.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OperationDialog.instance = null;
            }
        });
        bindViews(view, shareUrl, imageUrl);
        setupOperations(isSelf);
        dialog.show();
        return dialog;
    }

    private void bindViews(View rootView, String shareUrl, String imageUrl) {
        shareList = (RecyclerView) rootView.findViewById(R.id.rv_share);
        shareList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Share type 1 is used with the share url and image url passed to show.
        shareAdapter = new ShareAdapter(context, 1, shareUrl, imageUrl);
        shareList.setAdapter(shareAdapter);

        operationList = (RecyclerView) rootView.findViewById(R.id.rv_operation);
        operationList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Relies on listener having been set already, which show does before calling bindViews.
        operationAdapter = new StatusOperationAdapter(context, listener);
        operationList.setAdapter(operationAdapter);

        cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void setupOperations(boolean isSelf) {
        List<StatusOperationAdapter.OperationItem> itemList = new ArrayList<>();
        // The owner of the status gets a delete entry ahead of the report entry; anyone else gets
        // report only, so the list holds one or two items.
        if (isSelf) {
            itemList.add(new StatusOperationAdapter.OperationItem(R.drawable.status_icon_status_operation_item_delete,
                    context.getResources().getString(R.string.status_dialog_status_operation_item_title_delete)));
        }
        itemList.add(new StatusOperationAdapter.OperationItem(R.drawable.status_icon_status_operation_item_report,
                context.getResources().getString(R.string.status_dialog_status_operation_item_title_report)));
        operationAdapter.setItems(itemList);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS:
                    // Only closes a dialog that is still open; other message codes go straight to
                    // the default handling.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Callbacks the operation adapter receives; which item calls which method is decided inside
     * that adapter.
     */
    public interface OperationListener {
        void onPrimaryAction();

        void onSecondaryAction();
    }
}
