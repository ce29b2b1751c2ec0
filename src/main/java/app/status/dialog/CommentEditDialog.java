/*
 * Shows a comment input dialog through a lazily created shared instance and hands the typed text
 * to a CommentSendListener when the send button is tapped. show builds a new BaseDialog whenever
 * none is showing, then bindViews fills the view fields that setupEditor relies on, so that order
 * must hold. A text watcher keeps a 140-character counter, trims input past the limit and switches
 * the send button background, using the button's tag as a Boolean record of which background is
 * on. On dismissal the shared instance is cleared, and the BaseDialog dismiss callback hides the
 * keyboard and empties the field.
 */
package app.status.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.BaseDialog;
import app.util.KeyboardUtils;

import com.welvinor.module_status.R;

public class CommentEditDialog {
    private Context context;

    private View contentView;

    private EditText commentEdit;

    private CommentSendListener listener;

    private BaseDialog dialog;

    private TextView numberText;

    private Button sendButton;

    /**
     * Set back to null by the dismiss listener in show, so the next getInstance call after a
     * dismissal creates a fresh object.
     */
    public static CommentEditDialog instance;

    public static CommentEditDialog getInstance() {
        if (instance == null) {
            instance = new CommentEditDialog();
        }
        return instance;
    }

    /**
     * A null hint keeps whatever hint the layout defines, because setupEditor only sets non-null
     * hints.
     */
    public Dialog show(Context context, CommentSendListener listener) {
        return show(context, null, listener);
    }

    public Dialog show(final Context context, String hint, CommentSendListener listener) {
        // Stored before the early return, so a second call while the dialog is open still replaces
        // the context the text watcher reads its strings from.
        this.context = context;
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }
        // A null listener leaves any listener from an earlier call in place, since the field lives
        // on the shared instance.
        if (null != listener) {
            setListener(listener);
        }
        // Requires an Activity context; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        contentView = activity.getLayoutInflater().inflate(R.layout.status_dialog_comment_edit, null);
        dialog = new BaseDialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.post_comment_edit_anim_style); // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        // Offsets the window vertically by the full display height in pixels, e.g. 1920 on a
        // 1920-pixel-tall display; the width spans the screen and the height wraps the content.
        lp.y = activity.getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标

        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度

        // Asks for the keyboard as soon as the dialog appears and resizes the window so the input
        // stays above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Resets the shared instance so getInstance returns a new object next time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CommentEditDialog.instance = null;
            }
        });
        dialog.setDismissCallback(new BaseDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                if (commentEdit != null) {
                    // Hides the keyboard that SOFT_INPUT_STATE_ALWAYS_VISIBLE opened and empties
                    // the input.
                    KeyboardUtils.hideKeyboard(context, commentEdit);
                    commentEdit.setText("");
                }
            }
        });
        // Must run before setupEditor, which dereferences commentEdit, sendButton and numberText.
        bindViews(contentView);
        setupEditor(hint);
        dialog.show();
        return dialog;
    }

    private void setupEditor(String hint) {
        if (hint != null) {
            commentEdit.setHint(hint);
        }

        // The tag records whether the focused background is on; it starts false to match the
        // normal background, and onTextChanged casts it to Boolean, so it must never be left
        // unset.
        sendButton.setTag(false);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw text with no trimming or length check and leaves the dialog open;
                // closing it is up to the caller, e.g. through dismiss.
                if (listener != null) {
                    String comment = commentEdit.getText().toString();
                    listener.onSend(comment);
                }
            }
        });

        // The counter starts at zero of 140 through the formatted string resource.
        numberText.setText(context.getString(R.string.status_comment_send_length_param, 0, 140));

        commentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back key closes the dialog; returning false leaves the event unconsumed for
                // other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;
            private final int maxLength = 140;

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = commentEdit.getSelectionStart();
                selectionEnd = commentEdit.getSelectionEnd();
                // When the earlier text already exceeded 140 characters, the character before the
                // cursor is removed and the cursor moved back one: a cursor at 141 deletes range
                // 140 to 141 and lands at 140.
                if (previousText.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // Writing the text back with setText runs this watcher again before the cursor
                    // is restored.
                    commentEdit.setText(s);
                    commentEdit.setSelection(tempSelection);
                }

                // The counter appears once the input wraps to three or more lines and hides below
                // that; the visibility checks skip redundant updates.
                if (commentEdit.getLineCount() >= 3 && numberText.getVisibility() == View.GONE) {
                    numberText.setVisibility(View.VISIBLE);
                } else if (commentEdit.getLineCount() < 3 && numberText.getVisibility() == View.VISIBLE) {
                    numberText.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the sequence given before the edit for the length check in
                // afterTextChanged.
                previousText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // At or under 140 characters the counter shows the real length, e.g. 25 characters
                // give 25 of 140.
                if (maxLength - length >= 0) {
                    numberText.setText(context.getString(R.string.status_comment_send_length_param, s.length(), maxLength));
                    // maxLength minus length equals maxLength only for empty text, which resets a
                    // focused button to normal; otherwise a button not yet focused switches to the
                    // focused background.
                    if (maxLength - s.length() == maxLength && (Boolean) sendButton.getTag()) {
                        sendButton.setBackground(ContextCompat.getDrawable(context, R.drawable.status_shape_comment_edit_btn_bg_normal));
                        sendButton.setTag(false);
                    } else if (!((Boolean) sendButton.getTag())) {
                        sendButton.setBackground(ContextCompat.getDrawable(context, R.drawable.status_shape_comment_edit_btn_bg_focused));
                        sendButton.setTag(true);
                    }
                } else {
                    // Over the limit the counter shows zero and the button returns to normal until
                    // afterTextChanged trims the text.
                    numberText.setText(context.getString(R.string.status_comment_send_length_param, 0, maxLength));
                    sendButton.setBackground(ContextCompat.getDrawable(context, R.drawable.status_shape_comment_edit_btn_bg_normal));
                    sendButton.setTag(false);
                }
            }
        });
    }

    /**
     * Does nothing when show has never built a dialog; otherwise dismissal fires the listeners set
     * in show.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void bindViews(View rootView) {
        commentEdit = (EditText) rootView.findViewById(R.id.et_content);
        commentEdit.setImeOptions(6);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        numberText = (TextView) rootView.findViewById(R.id.tv_number);
    }

    public void setListener(CommentSendListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the field's text each time the send button is pressed.
     */
    public interface CommentSendListener {
        void onSend(String text);
    }
}
