/*
 * Shows a sheet for rating a teacher with one of five stars and any number of six toggleable
 * remark labels, then passes the star value and the selected label texts to a submit listener.
 * getInstance lazily creates a shared static instance, and the dismiss listener clears it. show
 * builds the window and dismiss hooks and calls bindViews. bindViews tags stars 1 to 5 and labels
 * 21 to 26, so one onClick can route to setRating or toggleLabel. selectedLabels collects label
 * texts in selection order and is emptied and nulled on dismiss, while rating returns to 0. When
 * opened with isHome true, dismissal also sends message 1 to two other screens' handlers.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.BaseDialog;
import app.util.ClickUtils;

import com.welvinor.module_course.R;
import com.welvinor.module_course.activity.LessonHistoryActivity;

import course.lesson2.UserLessonFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师评分
 */

public class TeacherRatingDialog implements View.OnClickListener {
    /**
     * Shared instance from getInstance; reset to null when the dialog is dismissed.
     */
    public static TeacherRatingDialog instance;
    public View view;
    public BaseDialog dialog;
    public Context context;
    public TeacherRatingDialog.TeacherRatingSubmitListener listener;
    public Button submitButton;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;
    public TextView label1;
    public TextView label2;
    public TextView label3;
    public TextView label4;
    public TextView label5;
    public TextView label6;
    /**
     * Last clicked star, 1 to 5, or 0 if none was clicked; submitted as it stands.
     */
    public int rating = 0;
    /**
     * Texts of the selected labels in the order they were picked; a new list is made on every show
     * call, and the dismiss callback sets it to null.
     */
    public List<String> selectedLabels;

    public TeacherRatingDialog() {
    }

    public static TeacherRatingDialog getInstance() {
        if (instance == null) {
            instance = new TeacherRatingDialog();
        }

        return instance;
    }

    /**
     * Same as the three-argument show with isHome false, so dismissal does not message the other
     * screens.
     */
    public Dialog show(Context context, TeacherRatingDialog.TeacherRatingSubmitListener listener) {
        return this.show(context, false, listener);
    }

    /**
     * The context must be an Activity because it is cast to one. If a dialog is already showing,
     * it is returned without being rebuilt, and a null listener leaves the earlier listener in
     * place.
     */
    public Dialog show(Context context, final boolean isHome, TeacherRatingDialog.TeacherRatingSubmitListener listener) {
        this.context = context;
        this.selectedLabels = new ArrayList();
        if (this.dialog != null && this.dialog.isShowing()) {
            return this.dialog;
        } else {
            if (listener != null) {
                this.setListener(listener);
            }

            Activity activity = (Activity) context;
            this.view = activity.getLayoutInflater().inflate(R.layout.course_dialog_teacher_rating, null);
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
            // Clearing the static reference makes the next getInstance call build a new object.
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    instance = null;
                }
            });
            // isHome is final so that this callback can still read it when the dialog is later
            // dismissed.
            this.dialog.setDismissCallback(new BaseDialog.DismissCallback() {
                public void onDismiss() {
                    if (isHome) {
                        // Each handler is reached inside its own try, so an exception for one (for
                        // example a NullPointerException when UserLessonFragment.instance is null)
                        // is swallowed and does not stop the message to the other or the resets
                        // below.
                        try {
                            UserLessonFragment.instance.handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                        }

                        try {
                            LessonHistoryActivity.mInstance.handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                        }
                    }

                    // Reset so that a later showing starts with no star chosen.
                    TeacherRatingDialog.this.rating = 0;
                    if (selectedLabels != null) {
                        selectedLabels.clear();
                        TeacherRatingDialog.this.selectedLabels = null;
                    }

                }
            });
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
        this.label1 = dialogView.findViewById(R.id.tv_label_1);
        this.label2 = dialogView.findViewById(R.id.tv_label_2);
        this.label3 = dialogView.findViewById(R.id.tv_label_3);
        this.label4 = dialogView.findViewById(R.id.tv_label_4);
        this.label5 = dialogView.findViewById(R.id.tv_label_5);
        this.label6 = dialogView.findViewById(R.id.tv_label_6);
        // Label tags start at 21 so that onClick can tell them from star tags 1 to 5; toggleLabel
        // subtracts 20 to rebuild the view name.
        this.label1.setTag(21);
        this.label2.setTag(22);
        this.label3.setTag(23);
        this.label4.setTag(24);
        this.label5.setTag(25);
        this.label6.setTag(26);
        // A second tag, keyed by course_remark_label_select, holds each label's selected flag;
        // every label starts unselected, and toggleLabel reads and flips the flag.
        this.label1.setTag(R.id.course_remark_label_select, false);
        this.label2.setTag(R.id.course_remark_label_select, false);
        this.label3.setTag(R.id.course_remark_label_select, false);
        this.label4.setTag(R.id.course_remark_label_select, false);
        this.label5.setTag(R.id.course_remark_label_select, false);
        this.label6.setTag(R.id.course_remark_label_select, false);
        this.label1.setOnClickListener(this);
        this.label2.setOnClickListener(this);
        this.label3.setOnClickListener(this);
        this.label4.setOnClickListener(this);
        this.label5.setOnClickListener(this);
        this.label6.setOnClickListener(this);
        this.submitButton = dialogView.findViewById(R.id.btn_submit);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    if (TeacherRatingDialog.this.listener != null) {
                        // Joins the selected label texts with commas in selection order; for
                        // example, picking labels reading A then C gives "A,C", and picking none
                        // gives an empty string.
                        StringBuilder content = new StringBuilder();
                        if (TeacherRatingDialog.this.selectedLabels.size() > 0) {
                            for (int i = 0; i < TeacherRatingDialog.this.selectedLabels.size(); ++i) {
                                if (i != 0) {
                                    content.append(",");
                                }

                                content.append(TeacherRatingDialog.this.selectedLabels.get(i));
                            }
                        }

                        TeacherRatingDialog.this.listener.onSubmit(rating, content.toString());
                    }

                }
            }
        });
    }

    /**
     * Finds each star and its normal and _checked drawables by resource name. Only the star whose
     * index equals number gets the checked image; for example, number 5 marks star 5 and leaves
     * stars 1 to 4 normal.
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

    /**
     * Turns the tag back into a view name, so tag 23 becomes tv_label_3. If the label was
     * selected, its text is removed from selectedLabels (first matching entry) and the normal
     * background is restored. Otherwise its text is appended and the selected background is set.
     */
    private void toggleLabel(int number) {
        int labelId = this.context.getResources().getIdentifier("tv_label_" + (number - 20), "id", this.context.getPackageName());
        TextView textView = this.view.findViewById(labelId);
        if ((Boolean) textView.getTag(R.id.course_remark_label_select)) {
            this.selectedLabels.remove(textView.getText().toString());
            textView.setTag(R.id.course_remark_label_select, false);
            textView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.course_shape_teacher_remark_normal_bg));
        } else {
            this.selectedLabels.add(textView.getText().toString());
            textView.setTag(R.id.course_remark_label_select, true);
            textView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.course_shape_teacher_remark_select_bg));
        }

    }

    public void onClick(View v) {
        int number = (Integer) v.getTag();
        // Tags above 20 belong to the remark labels, the rest to the stars
        if (number > 20) {
            this.toggleLabel(number);
        } else {
            this.setRating(number);
        }

    }

    /**
     * Does nothing if show has never built a dialog.
     */
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

    }

    public void setListener(TeacherRatingSubmitListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the star value (0 to 5) and the comma-joined texts of the selected labels.
     */
    public static interface TeacherRatingSubmitListener {
        void onSubmit(int rating, String content);
    }
}
