/*
 * Shows a transparent full-screen dialog fragment that hosts a wheel date picker popup and reports
 * the chosen date to the host activity. onCreate reads the options from the arguments.
 * onActivityCreated builds the popup and posts a message that opens it 200 ms later, anchored at
 * the bottom of the content view. A selection is formatted by date type and sent as message 4, but
 * only when the host is MyBabySaveActivity. Closing the popup dismisses the fragment. The static
 * instance points at the most recently created fragment until its onDestroy clears it.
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

import java.util.Date;

import app.dialog.BaseDialogFragment;
import app.util.DateUtils2;

import com.bigkoo.pickerview.TimePopupWindow;

/**
 * 日历选择器
 */
public class DatePickerDialog extends BaseDialogFragment {
    /**
     * Argument keys; the date string under KEY_DATE has to match the pattern used for the type
     * under KEY_TYPE.
     */
    public static final String KEY_DATE = "intent_param_string_date";
    public static final String KEY_START_YEAR = "intent_param_int_start_year";
    public static final String KEY_END_YEAR = "intent_param_int_end_year";
    public static final String KEY_CYCLIC = "intent_param_boolean_cyclic";
    public static final String KEY_TYPE = "intent_param_int_type";
    public static final String KEY_CANCEL_TEXT = "intent_param_string_cancel_text";

    public View rootView;
    public View contentView;
    public String selectedDate;
    /**
     * Types other than 1 and 2 get the date-only wheels, and a selection then leaves selectedDate
     * unformatted.
     */
    public int dateType;
    public TimePopupWindow datePicker;
    public boolean cyclic;
    public int startYear;
    public int endYear;
    public String cancelText;

    public static DatePickerDialog instance;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        setStyle(STYLE_NORMAL, R.style.transparentFrameWindowStyle);

        // Defaults are type 1, cyclic wheels, and years 1901 through the current year. With no
        // arguments bundle, the first call throws and the catch leaves every field at its Java
        // default (null, 0, false).
        Bundle args = getArguments();
        try {
            selectedDate = args.getString(KEY_DATE);
            dateType = args.getInt(KEY_TYPE, 1);
            cyclic = args.getBoolean(KEY_CYCLIC, true);
            startYear = args.getInt(KEY_START_YEAR, 1901);
            // The default end year is the current date formatted as "yyyy" and parsed back to an
            // int.
            endYear = args.getInt(KEY_END_YEAR, Integer.parseInt(DateUtils2.format(new Date(), "yyyy")));
            cancelText = args.getString(KEY_CANCEL_TEXT);
        } catch (Exception ex) {
            //  ignore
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
        // Keeps the soft keyboard hidden and lets the window resize if one opens.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        initContentView();
        initPicker();

        // The popup is not opened here; handler3 opens it 200 ms later, once the dialog window
        // holding contentView has had time to attach.
        handler3.sendEmptyMessageDelayed(1, 200);
    }

    @SuppressLint("ResourceType")
    private void initPicker() {

        // Preset so that an unrecognised type still builds the date-only picker.
        TimePopupWindow.Type type = TimePopupWindow.Type.YEAR_MONTH_DAY;

        // 1：年月日，2：年月日时分
        switch (dateType) {
            case 1:
                type = TimePopupWindow.Type.YEAR_MONTH_DAY;
                break;
            case 2:
                type = TimePopupWindow.Type.ALL;
                break;
            default:
                break;
        }

        datePicker = new TimePopupWindow(getActivity(), type);

        datePicker.setConfirmTextColor(getResources().getColorStateList(R.drawable.user_btn_wheel_complete_sel));
        datePicker.setCancelTextColor(getResources().getColorStateList(R.drawable.user_btn_wheel_cancel_sel));
        if (cancelText != null) {
            datePicker.getCancelButton().setText(cancelText);
        }
        datePicker.setCyclic(cyclic);
        datePicker.setRange(startYear, endYear);
        datePicker.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                switch (dateType) {
                    case 1:
                        selectedDate = DateUtils2.format(date, "yyyy-MM-dd");
                        break;
                    case 2:
                        selectedDate = DateUtils2.format(date, "yyyy年MM月dd日 HH:mm");
                        break;
                    default:
                        break;
                }

                // Message 4 carries the formatted string in obj; for an unrecognised type it
                // carries the previous selectedDate.
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = selectedDate;
                // Any host other than MyBabySaveActivity gets no message.
                if (getActivity() != null) {
                    if (getActivity() instanceof MyBabySaveActivity) {
                        ((MyBabySaveActivity) getActivity()).handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        datePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Whenever the popup closes, the fragment closes with it, so the empty full-screen
                // dialog is not left on screen.
                DatePickerDialog.this.dismiss();
            }
        });
    }

    private void initContentView() {

        // contentView is the anchor the popup is shown against.
        contentView = rootView.findViewById(R.id.ll_content);
    }

    private void showPicker() {
        Date date = null;

        if (selectedDate != null) {
            // The date-only parse happens first, and type 2 then parses again with its own
            // pattern. With no preset string, date stays null and is handed to the popup as null.
            date = DateUtils2.parse(selectedDate, "yyyy-MM-dd");
            if (selectedDate != null) {
                switch (dateType) {
                    case 1:
                        date = DateUtils2.parse(selectedDate, "yyyy-MM-dd");
                        break;
                    case 2:
                        date = DateUtils2.parse(selectedDate, "yyyy年MM月dd日 HH:mm");
                        break;
                }
            } else {
                date = new Date();
            }
        }
        datePicker.showAtLocation(contentView, Gravity.BOTTOM, 0, 0, date);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler3 = new Handler() {
        public void handleMessage(Message msg) {
            showPicker();
            super.handleMessage(msg);
        }
    };
}
