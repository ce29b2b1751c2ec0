/*
 * Uses the same bottom-sheet fragment pattern to choose a gender from three labels. onCreate reads
 * the preset gender code. onActivityCreated fills the labels and builds the options popup, then
 * posts a message that shows it 200 ms later with the preset row selected. A selection sends
 * message 5 with the label and its code to the handler of MyUserProfileActivity or
 * MyBabySaveActivity, whichever hosts the fragment. Closing the popup dismisses the fragment, and
 * the static instance is cleared in onDestroy.
 */
package app.userpicker;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welvinor.module_user.R;
import com.welvinor.module_user.activity.MyBabySaveActivity;
import com.welvinor.module_user.activity.MyUserProfileActivity;

import java.util.ArrayList;

import app.dialog.BaseDialogFragment;
import types.Gender;
import app.util.ScreenUtils;

import com.bigkoo.pickerview.OptionsPopupWindow;

/**
 * 性别选择器
 */
public class GenderPickerDialog extends BaseDialogFragment {
    public static final String KEY_GENDER = "intent_param_int_gender";
    public View rootView;
    public View contentView;
    public OptionsPopupWindow genderPicker;
    /**
     * The preset gender. When the argument is absent it is read as Gender.BOY's code, and it stays
     * null if reading the arguments throws.
     */
    public Gender gender;

    public static GenderPickerDialog instance;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        setStyle(STYLE_NORMAL, R.style.transparentFrameWindowStyle);

        Bundle args = getArguments();
        try {
            // With no arguments bundle the catch dismisses the fragment right away, and gender
            // stays null.
            gender = Gender.fromValue(args.getInt(KEY_GENDER, Gender.BOY.getValue()));

        } catch (Exception ex) {
            dismiss();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_activity_popup_selector, container);
        return rootView;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        Window dialogWindow = getDialog().getWindow();

        dialogWindow.setWindowAnimations(R.style.main_menu_anim_style);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        initContentView();
        initPicker();

        // As in the date picker, the popup opens 200 ms later through handler4 instead of here.
        handler4.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Filled by initPicker; a label's index is the value later passed to Gender.fromValue.
     */
    public ArrayList<String> genderLabels = new ArrayList<String>();

    @SuppressLint("ResourceType")
    private void initPicker() {

        // Order matters: row i is reported as Gender.fromValue(i), so label i has to describe the
        // gender whose code is i.
        genderLabels.add(getString(R.string.user_gender_0));
        genderLabels.add(getString(R.string.user_gender_1));
        genderLabels.add(getString(R.string.user_gender_2));

        // Any failure while building the popup is swallowed and leaves genderPicker null. The
        // width is divided by 100 before the multiply, so 1080 px and 1099 px both give 30.
        try {
            genderPicker = new OptionsPopupWindow(getActivity());

            genderPicker.setConfirmTextColor(getResources().getColorStateList(R.drawable.user_btn_wheel_complete_sel));
            genderPicker.setCancelTextColor(getResources().getColorStateList(R.drawable.user_btn_wheel_cancel_sel));

            // The second argument is 3% of the screen width.
            genderPicker.setPicker(genderLabels, ScreenUtils.getScreenWidth(getActivity()) / 100 * 3);
            // Only a starting row; showPicker replaces it with the preset before showing.
            genderPicker.setSelectOptions(0);
            genderPicker.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int index, int option2, int option3) {
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = genderLabels.get(index);
                    // obj carries the shown label and arg1 carries the gender code for the chosen
                    // row.
                    msg.arg1 = Gender.fromValue(index).getValue();

                    // The two checks are independent; a host that is neither activity gets no
                    // message.
                    if (getActivity() != null) {
                        if (getActivity() instanceof MyUserProfileActivity) {
                            ((MyUserProfileActivity) getActivity()).handler.sendMessage(msg);
                        }
                        if (getActivity() instanceof MyBabySaveActivity) {
                            ((MyBabySaveActivity) getActivity()).handler.sendMessage(msg);

                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            genderPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    GenderPickerDialog.this.dismiss();
                }
            });
        } catch (Exception ex) {

        }
    }

    private void initContentView() {

        contentView = rootView.findViewById(R.id.ll_content);
    }

    private void showPicker() {
        int initSelection = 0;

        // UNKNOWN maps to the first row, and any other code is used directly as the row index,
        // e.g. code 2 selects the third label.
        initSelection = gender.getValue() == Gender.UNKNOWN.getValue() ? 0 : gender.getValue();

        genderPicker.setSelectOptions(initSelection);
        genderPicker.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler4 = new Handler() {
        // Any message shows the picker; its code is not read.
        public void handleMessage(Message msg) {
            showPicker();
            super.handleMessage(msg);
        }
    };
}
