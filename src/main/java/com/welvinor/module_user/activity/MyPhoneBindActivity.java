/*
 * Screen where the user enters a phone number, in one of three modes taken from the launching
 * Intent: phone login, changing the bound phone, or binding a phone after WeChat sign-in. onCreate
 * reads the mode and the "param" extra and sets the top bar title for the mode. It then calls
 * initViews to wire the field and button, and fillPhoneFromUser, which may prefill the number.
 * While the user types, the button background shows whether the text is a valid phone. Tapping the
 * button runs onNextStep, which validates again and routes to the verification-code screen with
 * the mode code and the number. bindMode must be set before initViews runs, because both switches
 * read it.
 */
package com.welvinor.module_user.activity;

import toast.ToastUtils;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_user.R;

import app.common.ui.KeyboardResizer;
import app.common.ui.SessionManager;
import app.util.ClickUtils;
import app.util.KeyboardUtils;
import app.util.LinkValidator;
import app.util.StatusBarUtils;

import mode.PhoneBindMode;

/**
 * 手机号填写
 */

@Route(name = "手机号登录/更改手机号/绑定手机号", path = "/user/my/phone/bind/activity")
public class MyPhoneBindActivity extends BaseBackSwipeActivity implements View.OnClickListener {

    /**
     * Set to each new instance in onCreate and set back to null in onDestroy.
     */
    public static MyPhoneBindActivity mInstance;

    /**
     * Numeric mode code. onCreate overwrites it from the Intent extras, defaulting to the
     * CHANGE_BIND_PHONE code, and converts it into bindMode.
     */
    @Autowired(name = "openMode", desc = "打开模式")
    public int openMode;

    public TextView labelView, titleView;
    public Button nextButton;
    public EditText phoneEditText;
    /**
     * Enum form of openMode. Every mode switch in this class reads it to pick the title, hint,
     * label visibility and navigation extras.
     */
    public PhoneBindMode bindMode;

    /**
     * Shown as the label text, and forwarded as "param2" in WECHAT_BIND_PHONE mode. SignInActivity
     * puts the WeChat access token here when it opens this screen for binding.
     */
    @Autowired(name = "param", desc = "值")
    public String mParam;
    /**
     * Trimmed text of the phone field, refreshed after every edit and again when the next button
     * is tapped.
     */
    public String phone;

    private void initViews() {
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.labelView = (TextView) findViewById(R.id.tv_label);
        this.phoneEditText = (EditText) findViewById(R.id.et_phone);
        this.phoneEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.nextButton = (Button) findViewById(R.id.btn_next_step);
        this.nextButton.setOnClickListener(this);
        this.phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, including the programmatic setText in fillPhoneFromUser,
                // so the background always matches the current text. For example, a partial number
                // gets the gray background and a number that LinkValidator accepts gets the theme
                // one. Only the background changes: the button stays clickable, and onNextStep
                // checks the number again.
                phone = getPhoneEditText(MyPhoneBindActivity.this).getText().toString().trim();
                if (!LinkValidator.isValidPhone(phone)) {
                    getNextButton(MyPhoneBindActivity.this).setBackground(ContextCompat.getDrawable(MyPhoneBindActivity.this, R.drawable.common_btn_gray_bg));
                } else {
                    getNextButton(MyPhoneBindActivity.this).setBackground(ContextCompat.getDrawable(MyPhoneBindActivity.this, R.drawable.common_btn_theme_sel));
                }
            }
        });
        // LOGIN and WECHAT_BIND_PHONE hide the title and label and use the generic hint, while
        // CHANGE_BIND_PHONE shows them and asks for the new number. INVISIBLE keeps their layout
        // space, so the field does not shift between modes.
        switch (bindMode) {
            case LOGIN:
                this.titleView.setVisibility(View.INVISIBLE);
                this.labelView.setVisibility(View.INVISIBLE);
                this.phoneEditText.setHint(getString(R.string.user_phone_hint));
                break;
            case CHANGE_BIND_PHONE:
                this.titleView.setVisibility(View.VISIBLE);
                this.labelView.setVisibility(View.VISIBLE);
                this.phoneEditText.setHint(getString(R.string.user_phone_new_hint));
                break;
            case WECHAT_BIND_PHONE:
                this.titleView.setVisibility(View.INVISIBLE);
                this.labelView.setVisibility(View.INVISIBLE);
                this.phoneEditText.setHint(getString(R.string.user_phone_hint));
                break;
            default:
                break;
        }
    }

    private void fillPhoneFromUser() {
        try {
            // Only LOGIN mode prefills, and only when the stored telephone contains no "*"
            // character, so a masked number never lands in the field. Any exception while reading
            // the session, such as a null telephone, just skips the prefill.
            if (bindMode.getCode() == PhoneBindMode.LOGIN.getCode()) {
                if (SessionManager.getInstance().getUserInfo() != null && !SessionManager.getInstance().getUserInfo().getTelephone().contains("*")) {
                    this.phoneEditText.setText(SessionManager.getInstance().getUserInfo().getTelephone());
                }
            }
        } catch (Exception ignored) {
        }
        // Runs in every mode and outside the try, so the label always shows mParam, or empty text
        // when it is null.
        this.labelView.setText(mParam);
    }

    /**
     * Checks run in order: empty input gets the hint toast, an invalid number gets the
     * user_phone_falseness toast, and only a valid number continues.
     */
    private void onNextStep() {
        this.phone = this.phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(this.phone)) {
            ToastUtils.showError(this, getString(R.string.user_phone_hint)).show();
        } else if (LinkValidator.isValidPhone(this.phone)) {
            // When changing the bound phone, re-entering the current number is rejected before the
            // keyboard closes or any navigation happens. The test is exact string equality with
            // the stored telephone.
            if (bindMode.getCode() == PhoneBindMode.CHANGE_BIND_PHONE.getCode() && SessionManager.getInstance().getUserInfo() != null && this.phone.equals(SessionManager.getInstance().getUserInfo().getTelephone())) {
                ToastUtils.showError(this, getString(R.string.user_update_phone_identical_prompt)).show();
                return;
            }
            KeyboardUtils.hideKeyboard(this);
            // Every mode goes to the same verification-code route, passing its own mode code and
            // the number as "param". Only WECHAT_BIND_PHONE also sends mParam as "param2".
            switch (bindMode) {
                case LOGIN:
                    ARouter.getInstance().build("/user/verification/code/activity").withInt("openMode", PhoneBindMode.LOGIN.getCode()).withString("param", this.phone).navigation(this);
                    break;
                case CHANGE_BIND_PHONE:
                    ARouter.getInstance().build("/user/verification/code/activity").withInt("openMode", PhoneBindMode.CHANGE_BIND_PHONE.getCode()).withString("param", this.phone).navigation(this);
                    break;
                case WECHAT_BIND_PHONE:
                    ARouter.getInstance().build("/user/verification/code/activity").withInt("openMode", PhoneBindMode.WECHAT_BIND_PHONE.getCode()).withString("param", this.phone).withString("param2", this.mParam).navigation(this);
                    break;
                default:
                    break;
            }
        } else {
            ToastUtils.showError(this, getString(R.string.user_phone_falseness)).show();
        }
    }

    public void onClick(View view) {
        // The fast-click check runs first, so a rapid second tap is dropped before the view id is
        // even looked at.
        if (!ClickUtils.isFastClick() && view.getId() == R.id.btn_next_step) {
            onNextStep();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // A missing extras bundle is replaced by an empty one, so the lookups below fall back to
        // their defaults: no openMode means CHANGE_BIND_PHONE, and no param means null.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        try {
            this.openMode = bundle.getInt("openMode", PhoneBindMode.CHANGE_BIND_PHONE.getCode());
            // If reading or converting the mode throws, the exception is swallowed and the fields
            // keep their previous values.
            this.bindMode = PhoneBindMode.fromCode(this.openMode);
            this.mParam = bundle.getString("param");
        } catch (Exception ignored) {
        }
        setContentView(R.layout.user_activity_my_phone_bind);

        KeyboardResizer.attachTo(this);
        // Same mode split as in initViews; a mode outside the three cases leaves
        // initTopBarForLeftIcon uncalled.
        switch (bindMode) {
            case LOGIN:
                initTopBarForLeftIcon(getString(R.string.user_title_login_phone), 0);
                break;
            case CHANGE_BIND_PHONE:
                initTopBarForLeftIcon(getString(R.string.user_title_phone_change), 0);
                break;
            case WECHAT_BIND_PHONE:
                initTopBarForLeftIcon(getString(R.string.user_title_phone_bind), 0);
                break;
            default:
                break;
        }
        StatusBarUtils.tintStatusBar(this);
        // initViews must run before fillPhoneFromUser, because fillPhoneFromUser writes into the
        // phone field and label views that initViews looks up.
        initViews();
        this.fillPhoneFromUser();
    }

    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    /**
     * Page analytics: the page end and session pause reported here pair with the start and resume
     * calls in onResume.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyPhoneBindActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MyPhoneBindActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * Static accessors that let the anonymous TextWatcher reach this instance's views and phone;
     * setPhone returns the value it stored.
     */
    public static EditText getPhoneEditText(MyPhoneBindActivity instance) {
        return instance.phoneEditText;
    }

    public static Button getNextButton(MyPhoneBindActivity instance) {
        return instance.nextButton;
    }

    public static String getPhone(MyPhoneBindActivity instance) {
        return instance.phone;
    }

    public static String setPhone(MyPhoneBindActivity instance, String value) {
        instance.phone = value;
        return value;
    }
}
