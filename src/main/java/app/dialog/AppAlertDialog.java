/*
 * Builds alert dialogs through a fluent Builder. The caller sets a title, a message, an optional
 * custom view, and up to three buttons, each with text, a listener and a flag for whether a click
 * dismisses first. create() inflates the standard layout or takes the custom view, hides the title
 * or message when unset, and wires each button that has both text and a listener. It then picks
 * button backgrounds from which button texts are set. Dialogs are built through BaseDialog, so
 * each one registers itself with CaptureSettings when constructed.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvinor.module_base.R;

public class AppAlertDialog extends BaseDialog {

    public AppAlertDialog(Context context) {
        super(context);
    }

    public AppAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The fields are public and read only when create() runs, so each create() call builds a new
     * dialog from the values at that moment.
     */
    public static class Builder {
        public Context context;
        public String message;
        public String title;
        public View customView;

        public String positiveText;
        public String negativeText;
        public String neutralText;

        /**
         * These flags decide whether a click dismisses the dialog before its listener runs; the
         * two-argument setters set them to true.
         */
        public boolean positiveCancelable;
        public boolean negativeCancelable;
        public boolean neutralCancelable;

        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            setPositiveButton(positiveText, true, listener);
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setNeutralButton(String neutralText, DialogInterface.OnClickListener listener) {
            setNeutralButton(neutralText, true, listener);
            return this;
        }


        /**
         * Text with a null listener hides the button in the first wiring pass; for the single- and
         * two-button combinations it is shown again as a plain dismiss button.
         */
        public Builder setPositiveButton(String positiveText, boolean isCancelable, DialogInterface.OnClickListener listener) {
            this.positiveCancelable = isCancelable;
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            setNegativeButton(negativeText, true, listener);
            return this;
        }

        public Builder setNeutralButton(String neutralText, boolean isCancelable, DialogInterface.OnClickListener listener) {
            this.neutralCancelable = isCancelable;
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, boolean isCancelable, DialogInterface.OnClickListener listener) {
            this.negativeCancelable = isCancelable;
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public AppAlertDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The dialog is created before the views are wired, so every click listener below can
            // capture it.
            final AppAlertDialog dialog = new AppAlertDialog(context, R.style.AlertDialogStyle);

            // A custom view replaces the whole standard layout. It must contain the title,
            // message, positiveButton, negativeButton and negativeButton_center ids, because they
            // are looked up and used without null checks. The inflate call passes a null root; the
            // size comes from the WRAP_CONTENT params at setContentView.
            View layout = customView != null ? customView : inflater.inflate(R.layout.layout_alert_dialog, null);

            TextView titleView = (TextView) layout.findViewById(R.id.title);
            if (title == null) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

            TextView messageView = (TextView) layout.findViewById(R.id.message);
            // An unset title or message collapses its view with GONE instead of showing empty
            // text.
            if (message == null) {
                messageView.setVisibility(View.GONE);
            } else {
                // Long messages scroll inside the TextView instead of stretching the dialog.
                messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
                messageView.setText(message);
            }

            Button positiveBtn = (Button) layout.findViewById(R.id.positiveButton);
            // A button is wired here only when both its text and its listener are non-null;
            // otherwise it is set to GONE.
            if (positiveText != null && positiveListener != null) {
                positiveBtn.setText(positiveText);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dismissal happens before the listener runs. With the flag false the
                        // dialog stays open, and the listener must dismiss it itself.
                        if (positiveCancelable)
                            dialog.dismiss();
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                positiveBtn.setVisibility(View.GONE);
            }

            Button negativeBtn = (Button) layout.findViewById(R.id.negativeButton);
            if (negativeText != null && negativeListener != null) {
                negativeBtn.setText(negativeText);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeCancelable)
                            dialog.dismiss();
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                negativeBtn.setVisibility(View.GONE);
            }

            // The neutral button uses the negativeButton_center id.
            Button neutralBtn = (Button) layout.findViewById(R.id.negativeButton_center);
            if (neutralText != null && neutralListener != null) {
                neutralBtn.setText(neutralText);
                neutralBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (neutralCancelable)
                            dialog.dismiss();
                        // The neutral listener receives BUTTON_NEGATIVE as its which argument, the
                        // same as the negative button, so a listener shared by both cannot tell
                        // them apart by that value.
                        neutralListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                neutralBtn.setVisibility(View.GONE);
            }


            // Pick button backgrounds for the single- and two-button layouts; buttons with text
            // but no listener are shown again and simply dismiss the dialog
            if (null != positiveText && null == neutralText && null == negativeText) {
                // Only positive text is set. Example: setPositiveButton("OK", null) alone is
                // hidden above, then gets the single-button background here, becomes visible and
                // just dismisses when clicked.
                positiveBtn.setBackgroundResource(R.drawable.dialog_alert_selector_single_btn);
                if (null == positiveListener) {
                    positiveBtn.setVisibility(View.VISIBLE);
                    positiveBtn.setText(positiveText);
                    positiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else if (null == positiveText && null != neutralText && null == negativeText) {
                neutralBtn.setBackgroundResource(R.drawable.dialog_alert_selector_single_btn);

                // The cast requires the button's parent to be a LinearLayout. The left margin is
                // cleared because this button is the only one shown.
                LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) neutralBtn.getLayoutParams();
                linearParam.leftMargin = 0;
                neutralBtn.setLayoutParams(linearParam);

                if (null == neutralListener) {
                    neutralBtn.setVisibility(View.VISIBLE);
                    neutralBtn.setText(neutralText);
                    neutralBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else if (null == positiveText && null == neutralText && null != negativeText) {
                negativeBtn.setBackgroundResource(R.drawable.dialog_alert_selector_single_btn);

                // Only negative text is set; it gets the single-button background and no left
                // margin, like the neutral-only case.
                LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) negativeBtn.getLayoutParams();
                linearParam.leftMargin = 0;
                negativeBtn.setLayoutParams(linearParam);

                if (null == negativeListener) {
                    negativeBtn.setVisibility(View.VISIBLE);
                    negativeBtn.setText(negativeText);
                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else if (null != positiveText && null != neutralText && null == negativeText) {
                // Positive and neutral: positive takes the left background and neutral the right,
                // and neutral keeps its left margin as the gap between them.
                positiveBtn.setBackgroundResource(R.drawable.dialog_alert_selector_left_btn);
                if (null == positiveListener) {
                    positiveBtn.setVisibility(View.VISIBLE);
                    positiveBtn.setText(positiveText);
                    positiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                neutralBtn.setBackgroundResource(R.drawable.dialog_alert_selector_right_btn);
                if (null == neutralListener) {
                    neutralBtn.setVisibility(View.VISIBLE);
                    neutralBtn.setText(neutralText);
                    neutralBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else if (null == positiveText && null != neutralText && null != negativeText) {
                // Neutral and negative: neutral becomes the left button and loses its margin,
                // while negative takes the right background.
                neutralBtn.setBackgroundResource(R.drawable.dialog_alert_selector_left_btn);
                LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) neutralBtn.getLayoutParams();
                linearParam.leftMargin = 0;
                neutralBtn.setLayoutParams(linearParam);

                if (null == neutralListener) {
                    neutralBtn.setVisibility(View.VISIBLE);
                    neutralBtn.setText(neutralText);
                    neutralBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                negativeBtn.setBackgroundResource(R.drawable.dialog_alert_selector_right_btn);
                if (null == negativeListener) {
                    negativeBtn.setVisibility(View.VISIBLE);
                    negativeBtn.setText(negativeText);
                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            // The combinations not matched above are positive with negative, all three, or none.
            // These keep the layout's default backgrounds, and any of their buttons that lacks a
            // listener stays hidden.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
