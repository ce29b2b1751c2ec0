/*
 * Shows a rating sheet where the user picks one of five stars and can type optional text, then
 * passes the star value and the text to a submit listener. getInstance lazily creates a shared
 * static instance, and the dialog's dismiss listener clears it, so the next getInstance call
 * builds a fresh object. show inflates the layout, configures the window, registers dismiss hooks
 * and calls bindViews. bindViews routes star clicks through onClick to setRating and routes the
 * submit button to the listener. The rating field holds the last clicked star and is reset to 0 on
 * dismiss.
 */
package app.course.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.BaseDialog;
import app.util.ClickUtils;
import app.util.KeyboardUtils;

import com.welvinor.module_course.R;

/**
 * 课时评分
 */

public class CourseRatingDialog implements View.OnClickListener {
    /**
     * Shared instance handed out by getInstance; the dialog's dismiss listener sets it back to
     * null.
     */
    public static CourseRatingDialog instance;
    public View view;
    public BaseDialog dialog;
    public Context context;
    public CourseRatingDialog.CourseRatingSubmitListener listener;
    public EditText contentEditText;
    public Button submitButton;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;
    /**
     * Last clicked star, from 1 to 5; 0 means no star was clicked since the dialog was built or
     * last dismissed, and 0 is then what gets submitted.
     */
    public int rating = 0;

    public CourseRatingDialog() {
    }

    public static CourseRatingDialog getInstance() {
        if (instance == null) {
            instance = new CourseRatingDialog();
        }

        return instance;
    }

    /**
     * The context is cast to Activity to inflate the layout and read the display height, so it
     * must be an Activity. If a dialog is already showing, it is returned as is, without rebinding
     * views or replacing the listener; a null listener keeps the one set earlier.
     */
    public Dialog show(Context context, CourseRatingDialog.CourseRatingSubmitListener listener) {
        this.context = context;
        if (this.dialog != null && this.dialog.isShowing()) {
            return this.dialog;
        } else {
            if (listener != null) {
                this.setListener(listener);
            }

            Activity activity = (Activity) context;
            this.view = activity.getLayoutInflater().inflate(R.layout.course_dialog_course_rating, null);
            this.dialog = new BaseDialog(context, R.style.transparentFrameWindowStyle);
            this.dialog.setContentView(this.view, new LinearLayout.LayoutParams(-1, -2));
            Window w = this.dialog.getWindow();
            w.setWindowAnimations(R.style.main_menu_anim_style);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.x = 0;
            // The vertical offset is set to the full display height reported by the activity's
            // window manager.
            lp.y = activity.getWindowManager().getDefaultDisplay().getHeight();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            w.setSoftInputMode(18);
            this.dialog.onWindowAttributesChanged(lp);
            this.dialog.setCanceledOnTouchOutside(true);
            // Dropping the static reference makes getInstance create a new dialog object on its
            // next call.
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    instance = null;
                }
            });
            // Hides the keyboard, empties the typed text and resets the star value so that earlier
            // input is not carried into a later showing.
            this.dialog.setDismissCallback(new BaseDialog.DismissCallback() {
                public void onDismiss() {
                    if (contentEditText != null) {
                        KeyboardUtils.hideKeyboard(context, contentEditText);
                        contentEditText.setText("");
                    }

                    rating = 0;
                }
            });
            // Binding runs after view and context are assigned above, because setRating later
            // looks up stars through both.
            this.bindViews(this.view, this.dialog);
            this.dialog.show();
            return this.dialog;
        }
    }

    private void bindViews(View dialogView, Dialog dialog) {
        this.star1 = dialogView.findViewById(R.id.icon_star_1);
        this.star2 = dialogView.findViewById(R.id.icon_star_2);
        this.star3 = dialogView.findViewById(R.id.icon_star_3);
        this.star4 = dialogView.findViewById(R.id.icon_star_4);
        this.star5 = dialogView.findViewById(R.id.icon_star_5);
        // Each integer tag carries that star's value; onClick reads it back and passes it to
        // setRating.
        this.star1.setTag(1);
        this.star2.setTag(2);
        this.star3.setTag(3);
        this.star4.setTag(4);
        this.star5.setTag(5);
        this.star1.setOnClickListener(this);
        this.star2.setOnClickListener(this);
        this.star3.setOnClickListener(this);
        this.star4.setOnClickListener(this);
        this.star5.setOnClickListener(this);
        this.contentEditText = dialogView.findViewById(R.id.et_content);
        this.submitButton = dialogView.findViewById(R.id.btn_submit);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Submission is skipped whenever ClickUtils.isFastClick returns true.
                if (!ClickUtils.isFastClick()) {
                    if (listener != null) {
                        listener.onSubmit(rating, contentEditText.getText().toString());
                    }

                }
            }
        });
    }

    /**
     * Finds each star by the resource name icon_star_1 to icon_star_5 and its drawables
     * course_icon_rating_N and course_icon_rating_N_checked. Only the star whose index equals
     * number gets the checked image; for example, number 3 gives star 3 checked and stars 1, 2, 4
     * and 5 normal.
     */
    private void setRating(int number) {
        this.rating = number;

        for (int i = 1; i <= 5; ++i) {
            int starId = this.context.getResources().getIdentifier("icon_star_" + i, "id", this.context.getPackageName());
            int drawableNormal = this.context.getResources().getIdentifier("course_icon_rating_" + i, "drawable", this.context.getPackageName());
            int drawableChecked = this.context.getResources().getIdentifier("course_icon_rating_" + i + "_checked", "drawable", this.context.getPackageName());
            ImageView imageView = this.view.findViewById(starId);
            if (i != number) {
                imageView.setImageDrawable(ContextCompat.getDrawable(this.context, drawableNormal));
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(this.context, drawableChecked));
            }
        }

    }

    public void onClick(View v) {
        // Every view registered with this listener in bindViews is a star tagged with an Integer
        // from 1 to 5, so the cast yields that star value.
        int number = (Integer) v.getTag();
        this.setRating(number);
    }

    /**
     * Does nothing if show has never built a dialog.
     */
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

    }

    public void setListener(CourseRatingSubmitListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the star value (0 to 5) and the current text of the content field when submit is
     * pressed.
     */
    public static interface CourseRatingSubmitListener {
        void onSubmit(int rating, String content);
    }
}
