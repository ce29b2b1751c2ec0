/*
 * Form for adding or editing one child profile with nickname, gender and birthday. When an intent
 * extra "childEntity" is present the screen is in edit mode: the title changes and initData
 * prefills the fields from it; otherwise it adds a new child. Handler messages 5 and 4 set gender
 * and birthday from the choices the picker dialogs report, and the header's save button runs
 * triggerSave, which validates and then calls create or update. Both requests share callback,
 * which shows a progress dialog while in flight and on success sets RESULT_OK and finishes.
 */
package com.welvinor.module_user.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.api.UserInfoApi;

import callback.ResponseCallback;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_user.R;

import http.ApiResponse;

import app.model.ProfileDetail;

import network.NetworkTask;

import app.userpicker.DatePickerDialog;
import app.userpicker.GenderPickerDialog;

import toast.ToastUtils;

import types.Gender;

import app.util.DateUtils2;
import app.util.KeyboardUtils;
import app.util.StatusBarUtils;

@Route(path = "/user/my/baby/save/activity", name = "我的孩子(添加/修改)")
public class MyBabySaveActivity extends BaseBackSwipeActivity implements View.OnClickListener {

    public static MyBabySaveActivity mInstance;
    /**
     * 昵称
     */
    public EditText nicknameEdit;
    /**
     * Read from nicknameEdit, trimmed, only when save is pressed; it is not kept in step with
     * typing.
     */
    public String nickname;
    /**
     * 性别
     */
    public EditText genderEdit;
    /**
     * The value sent on save; genderEdit only shows its label.
     */
    public Gender gender;
    /**
     * 生日
     */
    public EditText birthdayEdit;
    /**
     * Date as "yyyy-MM-dd", sent on save and passed to the date picker.
     */
    public String birthday;
    /**
     * 进度
     */
    public ProgressDialog progressDialog;

    /**
     * 孩子实体
     */
    @Autowired(desc = "孩子实体", name = "childEntity")
    public ProfileDetail childEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        try {
            // If the intent has no extras, the null Bundle throws, the catch swallows it and
            // childEntity stays null, which selects add mode.
            this.childEntity = (ProfileDetail) extras.getSerializable("childEntity");
        } catch (Exception e) {
            ;
        }

        mInstance = this;
        setContentView(R.layout.user_activity_my_baby_save);
        // The same null check picks the edit or add title, so it must come after childEntity is
        // read.
        initTopBarForBothTxt(
            getString(this.childEntity != null ? R.string.user_title_my_baby_edit : R.string.user_title_my_baby_add),
            R.string.common_actionbar_right_save, null, createRightAction());
        StatusBarUtils.tintStatusBar(this);

        this.initViews();
        // initData writes into the edit texts, so initViews must bind them first.
        this.initData();
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyBabySaveActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MyBabySaveActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 性别
                case 5:
                    try {
                        final String genderStr = (String) msg.obj;
                        // arg1 carries the numeric gender and obj the label to show; if the cast
                        // or conversion throws, neither field is updated.
                        gender = Gender.fromValue(msg.arg1);

                        genderEdit.setText(genderStr);
                    } catch (Exception e) {
                        ;
                    }
                    break;
                // 生日
                case 4:
                    // The string is stored as-is and later sent to the server, so its format must
                    // match what triggerSave and update expect.
                    birthday = (String) msg.obj;
                    birthdayEdit.setText(birthday);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 创建保存按钮的监听
     */
    private HeaderLayout.OnRightIconClickListener createRightAction() {
        return new HeaderLayout.OnRightIconClickListener() {

            /**
             * 头部右上方的按钮事件，点击按下去触发事件
             */
            @Override
            public void onRightIconClick() {
              
                triggerSave();
            }
        };
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        // 昵称
        this.nicknameEdit = (EditText) findViewById(R.id.et_nickname);

        // 性别
        this.genderEdit = (EditText) findViewById(R.id.et_gender);
        // initData replaces this tag with UNKNOWN's value before any comparison reads it.
        this.genderEdit.setTag(9999);
        this.genderEdit.setOnClickListener(this);
        // 生日
        this.birthdayEdit = (EditText) findViewById(R.id.et_birthday);
        this.birthdayEdit.setOnClickListener(this);
    }

    /**
     * 触发保存
     */
    private void triggerSave() {
        // 更新数据
        this.nickname = this.nicknameEdit.getText().toString().trim();

        // 昵称为空
        if (TextUtils.isEmpty(this.nickname)) {
            ToastUtils.warning(this, getString(R.string.user_my_baby_save_nickname_prompt_empty))
                .show();
            return;
        }

        // 出生日期为空
        if (TextUtils.isEmpty(this.birthday)) {
            ToastUtils.warning(this, getString(R.string.user_my_baby_save_birthday_prompt_empty))
                .show();
            return;
        }

        // Chosen only by whether an entity was passed in, so add mode always creates and edit mode
        // always updates.
        if (this.childEntity == null) {
            // 保存
            create();
        } else {
            // 更新
            update();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Defaults for add mode: UNKNOWN gender and today's date; edit mode overwrites them below.
        this.gender = Gender.UNKNOWN;
        this.genderEdit.setText(getString(R.string.user_gender_0));
        this.genderEdit.setTag(Gender.UNKNOWN.getValue());
        this.birthday = DateUtils2.formatNow("yyyy-MM-dd");
        this.birthdayEdit.setText(this.birthday);
        
        if (this.childEntity == null) {
            return;
        }
        
        this.nicknameEdit.setText(this.childEntity.getNickname());
        
      
        try {

            this.gender = Gender.fromValue(this.childEntity.getGender());

            // The tag still holds UNKNOWN's value from above, so the label is rewritten only when
            // the entity differs, e.g. a BOY entity shows user_gender_1 and tags BOY's value.
            if (this.gender.getValue() != ((Integer) this.genderEdit.getTag()).intValue()) {
                switch (this.gender) {
                    case UNKNOWN:
                    	this.genderEdit.setText(getString(R.string.user_gender_0));
                    	this.genderEdit.setTag(Gender.UNKNOWN.getValue());
                        break;
                    case BOY:
                    	this.genderEdit.setText(getString(R.string.user_gender_1));
                    	this.genderEdit.setTag(Gender.BOY.getValue());
                        break;

                    case GIRL:
                    	this.genderEdit.setText(getString(R.string.user_gender_2));
                    	this.genderEdit.setTag(Gender.GIRL.getValue());
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
        	// If fromValue or the tag cast throws, the form falls back to UNKNOWN in both the
        	// field and the view.
        	this.gender = Gender.UNKNOWN;
        	this.genderEdit.setText(getString(R.string.user_gender_0));
        	this.genderEdit.setTag(Gender.UNKNOWN.getValue());
        }

        try {
            // The entity's date carries a time part, "yyyy-MM-dd HH:mm:ss", which is cut down to
            // "yyyy-MM-dd"; if conversion throws, today's date from above stays.
            this.birthday = DateUtils2.convertFormat(this.childEntity.getBirthDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            this.birthdayEdit.setText(this.birthday);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 更新
     */
    private void update() {
    	// 数据没发生变化
    	if (this.childEntity.getNickname().equals(this.nickname)
    			&& this.childEntity.getBirthDate().startsWith(this.birthday)
    			&& this.childEntity.getGender() == this.gender.getValue()) {
    	    this.finish();
    		return;
    	}
    	
    	
    	// 请求服务器保存数据
    	this.request = UserInfoApi.updateUserProfile(this, this.childEntity.getId(), this.gender.getValue(), this.birthday, this.nickname, this.callback);
    }
    
    /**
     * 保存
     */
    private void create() {
        // 请求服务器保存数据
        this.request = UserInfoApi.updateUserInfo(this, this.gender.getValue(), this.birthday, this.nickname, this.callback);
    }

    /**
     * Shared by create and update: onStart shows the progress dialog, onFinish closes it, onError
     * shows a failure toast on the UI thread, and onSuccess returns RESULT_OK so the caller
     * reloads.
     */
    public ResponseCallback<Void> callback = new ResponseCallback<Void>(this) {
        @Override
        public void onError(final int code, final Object rawData) {
            super.onError(code, rawData);
            runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.error(MyBabySaveActivity.this,
                        MyBabySaveActivity.this.getString(R.string.common_btn_failure)).show();
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, ApiResponse<Void> response) {

            super.onSuccess(statusCode, response);
            setResult(RESULT_OK);
            // 关闭界面
            finish();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog();
        }
    };

    /**
     * Null until the first request starts, hence the check.
     */
    private void dismissProgressDialog() {
        if (null != this.progressDialog) {
            this.progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Cancelable is true, so the back key cancels the pending request through the listener;
        // touching outside is disabled so only that path cancels it.
        this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.common_loading_send), false, true,
            new DialogInterface.OnCancelListener() {
                /**
                 * 等待框取消后调用的事件
                 */
                @Override
                public void onCancel(DialogInterface dialog) {
                    // request is set by create or update before this dialog can appear, since the
                    // dialog is opened from the request's onStart.
                    request.cancel();
                }
            });
        this.progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        // 性别
        if (v.getId() == R.id.et_gender) {
            KeyboardUtils.hideKeyboard(this);
            try {
                GenderPickerDialog fragment = new GenderPickerDialog();
                final Bundle parametersMap = new Bundle();
                // The current gender is passed so the picker can open on it; the choice comes back
                // through handler message 5.
                parametersMap.putInt("intent_param_int_gender", this.gender.getValue());
                fragment.setArguments(parametersMap);
                fragment.show(getSupportFragmentManager(), "GenderSelectorDialogFragment");
            } catch (Exception e) {
                ;
            }

            // 生日
        } else if (v.getId() == R.id.et_birthday) {
            KeyboardUtils.hideKeyboard(this);
            try {
                DatePickerDialog fragment = new DatePickerDialog();
                final Bundle parametersMap = new Bundle();
                parametersMap.putString("intent_param_string_date", this.birthday);
                // The current birthday and a start year of 2000 are passed; the chosen date comes
                // back through handler message 4.
                parametersMap.putInt("intent_param_int_start_year", 2000);
                fragment.setArguments(parametersMap);
                fragment.show(getSupportFragmentManager(), "DateSelectorDialogFragment");
            } catch (Exception e) {
                ;
            }
        }
    }

    /**
     * Callback of the current create or update call, cancelled when the progress dialog is
     * cancelled.
     */
    public NetworkTask.Callback<Void> request;
}
