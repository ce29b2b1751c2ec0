/*
 * Shows a share dialog with an optional title above a horizontal list of share targets, reached
 * through a lazily created shared instance and marked deprecated. show builds a BaseDialog
 * whenever none is showing, and bindShareList then sets the title and attaches a ShareAdapter for
 * the given share type with no share or image URL. The public handler closes the dialog on
 * MSG_DISMISS, and every dismissal clears the shared instance.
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.BaseDialog;
import app.status.ShareAdapter;

import com.welvinor.module_status.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Deprecated
public class ShareDialog {
    private Context context;

    private View view;

    private String title;

    private RecyclerView shareList;

    private BaseDialog dialog;

    private static final int MSG_DISMISS = 1;

    /**
     * Nulled by the dismiss listener, so getInstance after a dismissal returns a new object.
     */
    public static ShareDialog instance;

    private ShareAdapter adapter;

    public static ShareDialog getInstance() {
        if (instance == null) {
            instance = new ShareDialog();
        }
        return instance;
    }

    /**
     * Passes no title, so the layout's own title text stays.
     */
    public Dialog show(Context context, @ShareType int type) {
        return show(context, null, type);
    }

    public Dialog show(Context context, String title, @ShareType int type) {
        this.context = context;
        // Title and context are stored before the showing check; a repeat call while open changes
        // the fields but not the visible title.
        this.title = title;
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }
        // Throws ClassCastException unless the context is an Activity.
        Activity activity = (Activity) context;
        view = activity.getLayoutInflater().inflate(R.layout.status_dialog_share, null);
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

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ShareDialog.instance = null;
            }
        });
        bindShareList(view, type);
        dialog.show();
        return dialog;
    }


    private void bindShareList(View rootView, int type) {
        // A null or empty title leaves the layout's title text untouched.
        if (!TextUtils.isEmpty(title)) {
            TextView titleTV = (TextView) rootView.findViewById(R.id.tv_share_list_title);
            titleTV.setText(title);
        }
        shareList = (RecyclerView) rootView.findViewById(R.id.list_share_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        shareList.setLayoutManager(layoutManager);
        // The share type comes from the caller and both URLs are null, whereas OperationDialog
        // passes real ones.
        adapter = new ShareAdapter(context, type, null, null);
        shareList.setAdapter(adapter);
    }


    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS:
                    // Any exception from dismiss, including a null dialog before show has run, is
                    // swallowed.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Source-only marker for the share type argument; it has no members and no list of allowed
     * values, so any int still compiles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {
    }
}
