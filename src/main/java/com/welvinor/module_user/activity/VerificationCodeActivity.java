/*
 * Lets the user enter a four-digit SMS code for the phone number passed as "param", then submits
 * it in one of three modes chosen by the "openMode" extra: SMS login, WeChat phone binding, or
 * changing the bound phone. onCreate resolves the mode, builds the views, registers an SMS
 * receiver when permissions allow, and in those modes sends a code at once if the countdown button
 * allows it. The bind button, or a code delivered to setCodeValue, leads through onClick to the
 * mode's submit method. That method validates input, shows a cancelable progress dialog and keeps
 * the returned call so the dialog's cancel can abort it. Each success ends by posting message 1 to
 * finishHandler, which closes the phone-bind and sign-in screens and finishes this one with
 * RESULT_OK.
 */
package com.welvinor.module_user.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.response.ApiError;
import api.response.AuthToken;

import app.api.AccountApi;
import callback.ResponseCallback;
import app.common.ui.ApiClient;
import app.common.ui.AppPreferences;
import app.common.ui.DeviceUtils;
import app.common.ui.KeyboardResizer;
import app.common.ui.SessionManager;
import app.types.LoginAction;
import app.types.ProfileUpdateType;
import toast.ToastUtils;
import app.util.ClickUtils;
import app.util.KeyboardUtils;
import app.util.LinkValidator;
import app.util.StatusBarUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_common.utils.JavaPropertyUtils;
import com.welvinor.module_user.R;
import com.welvinor.module_user.receiver.SMSBroadcastReceiver;
import com.welvinor.module_user.view.VerificationCodeView;

import app.enums.LoginMode;

import java.lang.annotation.Annotation;

import http.ApiResponse;

import mode.PhoneBindMode;

import network.NetworkTask;

import org.greenrobot.eventbus.EventBus;

import user.sms.SmsCountdownButton;

import com.google.gson.Gson;

@Route(name = "验证码", path = "/user/verification/code/activity")
public class VerificationCodeActivity extends BaseBackSwipeActivity implements View.OnClickListener, SMSBroadcastReceiver.CodeListener {

    /**
     * Raw integer mode from the "openMode" extra, which onCreate converts into loginMode.
     */
    @Autowired(name = "openMode", desc = "模式")
    public int openMode;
    /**
     * Decides which buttons act and which submit method runs; every switch on it does nothing for
     * modes other than LOGIN, CHANGE_BIND_PHONE and WECHAT_BIND_PHONE.
     */
    public PhoneBindMode loginMode;
    /**
     * The phone number in every mode: it must pass LinkValidator.isMobile before any send or
     * submit, it is shown as the title, and onCreate closes the screen when it is absent.
     */
    @Autowired(name = "param", desc = "值")
    public String mParam;
    /**
     * Passed only to AccountApi.signIn in the WeChat bind flow, as that call's first argument.
     */
    @Autowired(name = "param2", desc = "值2")
    public String mParam2;

    /**
     * Created lazily in onCreate or onResume around smsCodeButton; it is stopped in onPause and
     * started after a code request succeeds.
     */
    public SmsCountdownButton countdown;                           //当前倒计时
    /**
     * Holds whichever progress dialog was shown last; every request's onFinish dismisses the one
     * held here.
     */
    public ProgressDialog loadingDialog;
    public TextView titleLabel;                                       //控件
    public Button smsCodeButton;
    public VerificationCodeView codeView;                             //验证码

    public Button bindButton;
    /**
     * Last code read from codeView by a submit method, kept here only after that method has read
     * it.
     */
    public String inputCode;
    /**
     * Each call field keeps the pending request of one flow, so that flow's dialog cancel listener
     * can abort it.
     */
    public NetworkTask.Callback<Void> sendCodeCall;
    public NetworkTask.Callback<AuthToken> loginCall;
    public NetworkTask.Callback<Void> updateCall;
    public NetworkTask.Callback<AuthToken> wechatLoginCall;

    /**
     * Created and registered only when both SMS permissions are held at start or granted later;
     * onDestroy unregisters it when it exists.
     */
    public SMSBroadcastReceiver smsReceiver;                           //接收
    /**
     * Static handle to the live screen, set in onCreate and cleared both in onDestroy and in
     * finishWithResult.
     */
    public static VerificationCodeActivity mInstance;           //Activity

    /**
     * The handler is built as the activity is constructed, so it runs on that thread's looper and
     * message 1 from any request callback does its finishing there. Message 1 closes the
     * phone-bind and sign-in screens that are still open, then finishes this one; any exception in
     * those steps is swallowed.
     */
    @SuppressLint("HandlerLeak")
    public Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    if (MyPhoneBindActivity.mInstance != null)
                        MyPhoneBindActivity.mInstance.finish();

                    if (SignInActivity.mInstance != null)
                        SignInActivity.mInstance.finish();

                    finishWithResult();
                } catch (Exception e) {
                    // pass
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the extras are checked, so even a screen that closes at once for lack of
        // "param" holds the static handle until onDestroy clears it.
        mInstance = this;
        // The injector may already have filled these fields, but they are read again here from the
        // same extras. With no extras at all, bundle is null, both blocks below end in their catch
        // clauses, the mode is never set and the screen finishes.
        Bundle bundle = this.getIntent().getExtras();

        try {
            // A missing "openMode" falls back to PhoneBindMode.LOGIN's value, so an intent
            // carrying only "param" behaves as SMS login.
            openMode = bundle.getInt("openMode", PhoneBindMode.LOGIN.getValue());
            loginMode = PhoneBindMode.fromValue(openMode);
        } catch (Exception e) {
            // ignore
        }

        try {
            mParam = bundle.getString("param");
            // Without a phone number none of the flows can run, so the screen closes before any
            // layout is set.
            if (mParam == null) {
                this.finish();
                return;
            }
            mParam2 = bundle.getString("param2");
        } catch (Exception e) {
            this.finish();
            return;
        }

        setContentView(R.layout.user_activity_verification_code);

        KeyboardResizer.attachTo(this);

        // 顶部栏
        initTopBarForLeftIcon(getString(R.string.user_title_verification_code), 0);

        StatusBarUtils.tintStatusBar(this);

        initViews();

        // 监听短信验证
        boolean checked = permissionHelper.hasPermission(Manifest.permission.RECEIVE_SMS) &&
                permissionHelper.hasPermission(Manifest.permission.READ_SMS);

        if (checked) {
            smsReceiver = new SMSBroadcastReceiver(this, this);
            smsReceiver.register();
        } else {
            permissionHelper.request(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS});
        }

        // Must follow initViews, because it writes into titleLabel and bindButton.
        refreshViews();

        // Sends a code automatically on first open in the three supported modes, but only when the
        // countdown button reports that sending is allowed; any exception here is ignored and
        // leaves the user to tap the send button.
        try {
            switch (loginMode) {
                case LOGIN:
                case CHANGE_BIND_PHONE:
                case WECHAT_BIND_PHONE:
                    // 倒计时按钮
                    if (countdown == null)
                        countdown = new SmsCountdownButton(VerificationCodeActivity.this, smsCodeButton);
                    if (countdown.canSendSms()) {
                        sendSmsCode();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onDestroy() {
        // The receiver field is only set together with a register call, so a non-null field always
        // has a registration to undo.
        if (smsReceiver != null) {
            smsReceiver.unregister();
        }

        // Clears the static handle so it no longer points at a destroyed screen.
        mInstance = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page and session that onResume started with onPageStart and onResume.
        MobclickAgent.onPageEnd(VerificationCodeActivity.class.getSimpleName());
        MobclickAgent.onPause(this);

        try {
            // Stops the countdown while the screen is in the background; onResume creates a
            // countdown when none exists but does not start it.
            if (countdown != null) {
                countdown.stopCountdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //============================================= 请求权限 ==========================================
    @Override
    public void onPermissionGranted(@NonNull String[] permission) {
        super.onPermissionGranted(permission);
        // Registers the receiver only when the grant reports exactly two permissions, matching the
        // pair requested in onCreate; a grant of any other length registers nothing and the code
        // must be typed by hand.
        if (permission != null && permission.length == 2) {
            smsReceiver = new SMSBroadcastReceiver(VerificationCodeActivity.this, VerificationCodeActivity.this);
            smsReceiver.register();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(VerificationCodeActivity.class.getSimpleName());
        MobclickAgent.onResume(this);

        try {
            // Creates the countdown button when needed and asks whether sending is allowed, but
            // unlike onCreate the answer is not used to send a code.
            switch (loginMode) {
                case LOGIN:
                case CHANGE_BIND_PHONE:
                case WECHAT_BIND_PHONE:

                    // 倒计时按钮
                    if (countdown == null)
                        countdown = new SmsCountdownButton(VerificationCodeActivity.this, smsCodeButton);
                    countdown.canSendSms();

                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // ignore
        }
    }

    //============================================= 短信验证 ==========================================
    @Override
    public void setCodeValue(String code) {
        // Clearing first keeps earlier digits from mixing with the new code, and the simulated
        // click submits through onClick just as a tap would, fast-click guard included.
        codeView.reset();
        codeView.setCodeText(code);
        bindButton.performClick();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too quick are dropped, which also covers the click
        // performed by setCodeValue.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Tapping the title label closes the screen without a result.
        if (v.getId() == R.id.tv_label) {
            finish();
        } else if (v.getId() == R.id.btn_sms_code) {
            // Resending is offered in all three modes; sendSmsCode applies its own gate and number
            // checks.
            switch (loginMode) {
                case LOGIN:
                case CHANGE_BIND_PHONE:
                case WECHAT_BIND_PHONE:
                    sendSmsCode();
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.btn_bind) {
            // Hides the keyboard before submitting, then picks the submit method that matches the
            // mode.
            KeyboardUtils.hideKeyboard(VerificationCodeActivity.this);
            switch (loginMode) {
                case LOGIN:
                    submitLoginPhone();
                    break;
                case CHANGE_BIND_PHONE:
                    submitChangeBindPhone();
                    break;
                case WECHAT_BIND_PHONE:
                    submitWechatBindPhone();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 发送短信
     */
    private void sendSmsCode() {
        // The button's tag works as a send gate: true allows a request, it is set to false while
        // one runs and set back to true only on error, so a second tap during a request stops
        // here.
        if (!(Boolean) smsCodeButton.getTag()) {
            return;
        }

        // An empty number shows the phone hint and an invalid one shows the falseness message;
        // neither sends a request nor closes the gate.
        if (TextUtils.isEmpty(mParam)) {
            ToastUtils.info(this, getString(R.string.user_phone_hint)).show();
            return;
        }

        if (!LinkValidator.isMobile(mParam)) {
            ToastUtils.info(this, getString(R.string.user_phone_falseness)).show();
            return;
        }

        // Closed before the dialog appears, so taps that arrive while the request runs find the
        // gate shut.
        smsCodeButton.setTag(false);

        // The dialog can be dismissed with back but not by touches outside, and dismissing it
        // cancels the stored request.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.common_loading_send), false, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (sendCodeCall != null) {
                    sendCodeCall.cancel();
                }
            }
        });
        loadingDialog.setCanceledOnTouchOutside(false);

        String deviceToken = DeviceUtils.getDeviceUuid();
        // Requests a code for mParam with a null second argument and the device UUID, keeping the
        // returned call for the cancel listener.
        sendCodeCall = AccountApi.requestImageVerification(VerificationCodeActivity.this, mParam, null, deviceToken, new ResponseCallback<Void>(this) {
            @Override
            public void onError(int errorCode, Object errorMsg) {
                super.onError(errorCode, errorMsg);

                // Reopening the gate lets the user retry after an error, while the failure toast
                // is posted to the UI thread.
                smsCodeButton.setTag(true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.error(VerificationCodeActivity.this, getString(R.string.common_btn_failure)).show();
                    }
                });
            }

            @Override
            public void onSuccess(int httpCode, ApiResponse<Void> resp) {
                super.onSuccess(httpCode, resp);

                // 开始倒计时
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdown != null) {
                            countdown.startCountdown(0L);
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Dismisses the progress dialog on the UI thread when the request ends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * 绑定手机号
     */
    private void submitWechatBindPhone() {
        // Same checks as the other submit flows: mParam must be non-empty and valid, and the typed
        // code must have exactly four characters, so "123" or "12345" shows the error toast and
        // sends nothing.
        if (TextUtils.isEmpty(mParam)) {
            ToastUtils.info(this, getString(R.string.user_phone_hint)).show();
            return;
        }

        if (!LinkValidator.isMobile(mParam)) {
            ToastUtils.info(this, getString(R.string.user_phone_falseness)).show();
            return;
        }

        // 获取验证码
        inputCode = codeView.getInputContent();
        if (TextUtils.isEmpty(inputCode)) {
            ToastUtils.info(this, getString(R.string.user_sign_tv_sms_code_hint)).show();
            return;
        }

        if (inputCode.length() != 4) {
            ToastUtils.error(this, getString(R.string.user_sign_up_btn_send_sms_code_no)).show();
            return;
        }

        // The cancel listener aborts the WeChat sign-in call stored below.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.common_list_data_loading), false, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (wechatLoginCall != null) {
                    wechatLoginCall.cancel();
                }
            }
        });
        loadingDialog.setCanceledOnTouchOutside(false);

        String deviceToken = DeviceUtils.getDeviceUuid();
        // Signs in with mParam2, the phone number, the typed code, the device UUID and the channel
        // name.
        wechatLoginCall = AccountApi.signIn(VerificationCodeActivity.this, mParam2, mParam, inputCode, deviceToken, DeviceUtils.getChannelName(), new ResponseCallback<AuthToken>(this) {
            @Override
            public void onError(int errorCode, Object errorMsg) {
                super.onError(errorCode, errorMsg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.error(VerificationCodeActivity.this, getString(R.string.user_sign_in_btn_failure)).show();
                    }
                });
            }

            @Override
            public void onFailure(final int httpCode, final ApiResponse<?> rawResp) {
                super.onFailure(httpCode, rawResp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (httpCode == 422) { // 参数错误
                            try {
                                ApiError error = (ApiError) ApiClient.getInstance(VerificationCodeActivity.this).responseBodyConverter(ApiError.class, new Annotation[0]).convert(rawResp.errorBody());
                                if (error != null) {
                                    for (Object item : JavaPropertyUtils.getFiledValues(error.getErrors())) {
                                        String[] detail;
                                        if (item != null) {
                                            detail = (String[]) item;
                                            String errMsg = detail[0];
                                            ToastUtils.error(VerificationCodeActivity.this, errMsg).show();
                                            break;
                                        }
                                    }
                                    // An smsCode error clears the code view and grays the bind
                                    // button, so a new code must be typed before the next submit.
                                    if (error.getErrors().getSmsCode() != null) {
                                        codeView.reset();
                                        bindButton.setBackground(ContextCompat.getDrawable(VerificationCodeActivity.this, R.drawable.common_btn_gray_bg));
                                        return;
                                    }
                                    // A telephone error keeps the typed code as it is.
                                    if (error.getErrors().getTelephone() != null)
                                        return;
                                }
                            } catch (Exception e) {
                                // Conversion or cast failures are only printed, so the user sees
                                // no message for them.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onSuccess(int httpCode, ApiResponse<AuthToken> resp) {
                super.onSuccess(httpCode, resp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String token = resp.body().getAccessToken();
                            if (token == null) {
                                ToastUtils.error(VerificationCodeActivity.this, getString(R.string.common_service_response_error)).show();
                                return;
                            }
                            AppPreferences pp = AppPreferences.getInstance();
                            pp.setAccessToken(token);
                            pp.setIdentifyingCode(0L);
                            pp.setLoginMode(LoginMode.WECHAT);
                            EventBus.getDefault().post(LoginAction.LOGIN);
                            UserInfoService userInfoService = (UserInfoService) ARouter.getInstance().build("/user/info/service").navigation(VerificationCodeActivity.this);
                            if (userInfoService != null) {
                                userInfoService.refreshUserInfo(VerificationCodeActivity.this, true);
                            }
                            finishHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            ToastUtils.error(VerificationCodeActivity.this, getString(R.string.user_sign_in_btn_failure)).show();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(final int httpCode, final ApiResponse<?> rawResp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rawResp.errorBody() != null) {
                            try {
                                ApiError error = (ApiError) ApiClient.getInstance(VerificationCodeActivity.this).responseBodyConverter(ApiError.class, new Annotation[0]).convert(rawResp.errorBody());
                                ToastUtils.error(VerificationCodeActivity.this, error.getMessage()).show();
                            } catch (Exception e) {
                                // pass
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * 登陆
     */
    private void submitLoginPhone() {
        // Validation matches the WeChat bind flow: a valid mParam and a code of exactly four
        // characters are required before any request.
        if (TextUtils.isEmpty(mParam)) {
            ToastUtils.info(this, getString(R.string.user_phone_hint)).show();
            return;
        }

        if (!LinkValidator.isMobile(mParam)) {
            ToastUtils.info(this, getString(R.string.user_phone_falseness)).show();
            return;
        }

        // 获取验证码
        inputCode = codeView.getInputContent();
        if (TextUtils.isEmpty(inputCode)) {
            ToastUtils.info(this, getString(R.string.user_sign_tv_sms_code_hint)).show();
            return;
        }

        if (inputCode.length() != 4) {
            ToastUtils.error(this, getString(R.string.user_sign_up_btn_send_sms_code_no)).show();
            return;
        }

        // The cancel listener aborts the login call stored below.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.common_list_data_loading), false, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginCall != null) {
                    loginCall.cancel();
                }
            }
        });
        loadingDialog.setCanceledOnTouchOutside(false);

        String deviceToken = DeviceUtils.getDeviceUuid();
        // Logs in with the phone number, the typed code, the device UUID and the channel name;
        // mParam2 plays no part in this flow.
        loginCall = AccountApi.loginBySmsCode(VerificationCodeActivity.this, mParam, inputCode, deviceToken, DeviceUtils.getChannelName(), new ResponseCallback<AuthToken>(this) {
            @Override
            public void onError(int errorCode, Object errorMsg) {
                super.onError(errorCode, errorMsg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.error(VerificationCodeActivity.this, getString(R.string.user_sign_in_btn_failure)).show();
                    }
                });
            }

            @Override
            public void onFailure(final int httpCode, final ApiResponse<?> rawResp) {
                super.onFailure(httpCode, rawResp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (httpCode == 422) { // 参数错误
                            try {
                                ApiError error = (ApiError) ApiClient.getInstance(VerificationCodeActivity.this).responseBodyConverter(ApiError.class, new Annotation[0]).convert(rawResp.errorBody());
                                if (error != null) {
                                    for (Object item : JavaPropertyUtils.getFiledValues(error.getErrors())) {
                                        String[] detail;
                                        if (item != null) {
                                            detail = (String[]) item;
                                            String errMsg = detail[0];
                                            ToastUtils.error(VerificationCodeActivity.this, errMsg).show();
                                            break;
                                        }
                                    }
                                    if (error.getErrors().getSmsCode() != null) {
                                        codeView.reset();
                                        bindButton.setBackground(ContextCompat.getDrawable(VerificationCodeActivity.this, R.drawable.common_btn_gray_bg));
                                        return;
                                    }
                                    if (error.getErrors().getTelephone() != null)
                                        return;
                                }
                            } catch (Exception e) {
                                // Failures while reading the error body are only printed.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onSuccess(int httpCode, ApiResponse<AuthToken> resp) {                //成功
                super.onSuccess(httpCode, resp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String token = resp.body().getAccessToken();
                            if (token == null) {
                                ToastUtils.error(VerificationCodeActivity.this, getString(R.string.common_service_response_error)).show();
                                return;
                            }
                            AppPreferences pp = AppPreferences.getInstance();
                            pp.setAccessToken(token);
                            pp.setIdentifyingCode(0L);
                            // Records DEFAULT as the login mode, where the WeChat bind flow
                            // records WECHAT.
                            pp.setLoginMode(LoginMode.DEFAULT);
                            EventBus.getDefault().post(LoginAction.LOGIN);
                            UserInfoService userInfoService = (UserInfoService) ARouter.getInstance().build("/user/info/service").navigation(VerificationCodeActivity.this);
                            if (userInfoService != null) {
                                userInfoService.refreshUserInfo(VerificationCodeActivity.this, true);
                            }
                            // Sent only after the token is stored and the login event is posted,
                            // so the screens close with the session already in place.
                            finishHandler.sendEmptyMessage(1);

                        } catch (Exception e) {
                            ToastUtils.error(VerificationCodeActivity.this, getString(R.string.user_sign_in_btn_failure)).show();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(final int httpCode, final ApiResponse<?> rawResp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rawResp.errorBody() != null) {
                            try {
                                ApiError error = (ApiError) ApiClient.getInstance(VerificationCodeActivity.this).responseBodyConverter(ApiError.class, new Annotation[0]).convert(rawResp.errorBody());
                                ToastUtils.error(VerificationCodeActivity.this, error.getMessage()).show();
                            } catch (Exception e) {
                                // pass
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * 提交手机绑定
     */
    private void submitChangeBindPhone() {
        if (TextUtils.isEmpty(mParam)) {
            ToastUtils.info(this, getString(R.string.user_phone_hint)).show();
            return;
        }

        if (!LinkValidator.isMobile(mParam)) {
            ToastUtils.info(this, getString(R.string.user_phone_falseness)).show();
            return;
        }

        // Final copy that the success callback captures, so it stores the number that was
        // submitted.
        final String phone = mParam;

        // Rejects a number equal to the telephone already held in the session; if the session user
        // info cannot be read, the exception is ignored and the submit continues.
        try {
            if (phone.equals(SessionManager.getInstance().getUserInfo().getTelephone())) {
                ToastUtils.info(this, getString(R.string.user_update_phone_identical_prompt)).show();
                return;
            }
        } catch (Exception e) {
            // ignore
        }

        // 获取验证码
        inputCode = codeView.getInputContent();
        // The typed code must have exactly four characters, the same rule as the other flows.
        if (TextUtils.isEmpty(inputCode)) {
            ToastUtils.info(this, getString(R.string.user_sign_tv_sms_code_hint)).show();
            return;
        }

        if (inputCode.length() != 4) {
            ToastUtils.error(this, getString(R.string.user_sign_up_btn_send_sms_code_no)).show();
            return;
        }

        // The cancel listener aborts the phone change call stored below.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.common_list_data_loading), false, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (updateCall != null) {
                    updateCall.cancel();
                }
            }
        });
        loadingDialog.setCanceledOnTouchOutside(false);
        String deviceToken = DeviceUtils.getDeviceUuid();
        // Changes the phone with the device UUID, the new number and the typed code.
        updateCall = AccountApi.changePhone(VerificationCodeActivity.this, deviceToken, phone, inputCode, new ResponseCallback<Void>(this) {
            @Override
            public void onError(int errorCode, Object errorMsg) {
                super.onError(errorCode, errorMsg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.error(VerificationCodeActivity.this, getString(R.string.common_btn_failure)).show();
                    }
                });
            }

            @Override
            public void onFailure(final int httpCode, final ApiResponse<?> rawResp) {
                // Same 422 handling as the login flows, with the same reset on an smsCode error.
                super.onFailure(httpCode, rawResp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (httpCode == 422) { // 参数错误
                            try {
                                ApiError error = (ApiError) ApiClient.getInstance(VerificationCodeActivity.this).responseBodyConverter(ApiError.class, new Annotation[0]).convert(rawResp.errorBody());
                                if (error != null) {
                                    for (Object item : JavaPropertyUtils.getFiledValues(error.getErrors())) {
                                        String[] detail;
                                        if (item != null) {
                                            detail = (String[]) item;
                                            String errMsg = detail[0];
                                            ToastUtils.error(VerificationCodeActivity.this, errMsg).show();
                                            break;
                                        }
                                    }
                                    if (error.getErrors().getSmsCode() != null) {
                                        codeView.reset();
                                        bindButton.setBackground(ContextCompat.getDrawable(VerificationCodeActivity.this, R.drawable.common_btn_gray_bg));
                                        return;
                                    }
                                    if (error.getErrors().getTelephone() != null)
                                        return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onSuccess(int httpCode, ApiResponse<Void> resp) {
                super.onSuccess(httpCode, resp);

                // 更新本地存储的手机号
                String phoneNumber = LinkValidator.formatPhone(phone);
                SessionManager.getInstance().getUserInfo().setTelephone(phoneNumber);
                AppPreferences.getInstance().setUserInfo(new Gson().toJson(SessionManager.getInstance().getUserInfo()));
                AppPreferences.getInstance().setIdentifyingCode(0L);
                EventBus.getDefault().post(ProfileUpdateType.UPDATE_PHONE);
                finishHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * 结束
     */
    private void finishWithResult() {
        // Called only from finishHandler. Clearing the handle before finish means checks of
        // mInstance already see no screen before onDestroy runs, and the exit animation override
        // follows finish.
        mInstance = null;
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.user_activity_push_anim_out_below, R.anim.user_activity_push_anim_out);
    }

    // 初始化视图控件
    private void initViews() {
        // Finds the views, gives the code input a Done keyboard action and routes both buttons to
        // onClick.
        titleLabel = (TextView) findViewById(R.id.tv_label);
        smsCodeButton = (Button) findViewById(R.id.btn_sms_code);
        codeView = (VerificationCodeView) findViewById(R.id.icv_code);
        codeView.getEt().setImeOptions(EditorInfo.IME_ACTION_DONE);

        bindButton = (Button) findViewById(R.id.btn_bind);
        smsCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        // Changes only the bind button's background: gray whenever a digit is removed, theme
        // background and hidden keyboard once four digits are present. The button stays clickable
        // throughout, and each submit method checks the length itself.
        codeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
                                              @Override
                                              public void onCodeRemoved(EditText editText) {
                                                  bindButton.setBackground(ContextCompat.getDrawable(VerificationCodeActivity.this, R.drawable.common_btn_gray_bg));
                                              }

                                              @Override
                                              public void onCodeEntered(EditText editText) {
                                                  if (codeView.getInputContent().length() == 4) {
                                                      KeyboardUtils.hideKeyboard(VerificationCodeActivity.this);
                                                      bindButton.setBackground(ContextCompat.getDrawable(VerificationCodeActivity.this, R.drawable.common_btn_theme_sel));
                                                  }
                                              }
                                          }
        );
    }

    // 刷新界面元素
    private void refreshViews() {
        // LOGIN and WECHAT_BIND_PHONE label the bind button as login, while CHANGE_BIND_PHONE
        // keeps the text from the layout.
        switch (loginMode) {                                                //登录方式
            case LOGIN:
            case WECHAT_BIND_PHONE:
                bindButton.setText(getString(R.string.user_title_login));
                break;
            default:
                break;
        }
        // The title shows the phone number the code is sent to.
        titleLabel.setText(mParam);
    }
}
