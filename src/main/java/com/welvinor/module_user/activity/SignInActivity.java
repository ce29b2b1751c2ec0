/*
 * Sign-in screen offering phone login and WeChat login, both gated on the privacy agreement
 * checkbox. Phone login only opens the phone screen in LOGIN mode. WeChat login sends an
 * authorization request to the WeChat app, and the outcome comes back as a StatusResult event. The
 * event message is sent through AccountApi.getAccountInfo, and the access token in the reply is
 * passed to AccountApi.requestSmsCode by doPhoneCheck. A 204 reply opens phone binding with that
 * token; any other successful reply stores the returned token, posts LOGIN, refreshes user info
 * and closes the screen. During each request all five controls are disabled.
 */
package com.welvinor.module_user.activity;

import toast.ToastUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import api.response.ApiError;
import api.response.AuthToken;
import api.response.OrderPayloadResponse;

import app.api.AccountApi;
import app.common.ui.ApiClient;
import app.common.ui.AppPreferences;
import app.common.ui.DeviceUtils;
import app.config6.AppConstants;
import app.events.StatusResult;
import app.route2.RouteBase;
import app.types.LoginAction;
import app.util.ClickUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseActivity;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_common.utils.ModuleApplication;
import com.welvinor.module_user.R;

import app.enums.LoginMode;

import callback.ResponseCallback;

import java.lang.annotation.Annotation;

import http.ApiResponse;

import mode.PhoneBindMode;

import network.NetworkTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * App登录页
 */

@Route(name = "登录", path = "/user/sign_in/activity")
public class SignInActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onCreate and cleared in both finish and onDestroy.
     */
    public static SignInActivity mInstance;
    /**
     * Window open animations that loadAnimStyles reads from the theme; each is 0 when the theme
     * defines none.
     */
    public int enterAnim, exitAnim;
    /**
     * Follows the agreement checkbox through onCheckedChanged. It starts as true, so the gate in
     * onClick passes until the box is unchecked.
     */
    public boolean privacyAgreed = true;
    public Button phoneButton, wechatButton;
    public CheckBox agreeCheckBox;
    public TextView userTermView, privacyView;
    /**
     * Handles of the two requests; each is replaced whenever a new request of that kind starts.
     */
    public NetworkTask.Callback<OrderPayloadResponse> wechatTokenRequest;
    public NetworkTask.Callback<AuthToken> phoneCheckRequest;

    /**
     * Opts this activity into EventBus, which handleWechatAuthEvent depends on to receive the
     * WeChat result.
     */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    private void initViews() {
        this.phoneButton = findViewById(R.id.btn_phone);
        this.phoneButton.setOnClickListener(this);
        this.wechatButton = findViewById(R.id.btn_wechat);
        this.wechatButton.setOnClickListener(this);
        this.agreeCheckBox = findViewById(R.id.rb_check);
        this.agreeCheckBox.setOnCheckedChangeListener(this);
        this.userTermView = findViewById(R.id.tv_user_term);
        this.userTermView.setOnClickListener(this);
        // setFlags replaces all flags, so anti-aliasing has to be turned back on afterwards.
        this.userTermView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.userTermView.getPaint().setAntiAlias(true);
        this.privacyView = findViewById(R.id.tv_privacy_clause);
        this.privacyView.setOnClickListener(this);
        this.privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.privacyView.getPaint().setAntiAlias(true);
    }

    /**
     * Hides the WeChat button when the WeChat app is missing. INVISIBLE keeps its layout slot, so
     * the other controls do not move.
     */
    private void hideWechatIfNotInstalled() {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, ModuleApplication.wxAppID);
        if (!wxAPI.isWXAppInstalled()) {
            this.wechatButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks for the WeChat app again at tap time and shows an error toast instead of sending when
     * it is missing. The request asks for the snsapi_userinfo scope with a fixed state string. Its
     * answer arrives later as an event, not as a return value.
     */
    private void loginWithWechat() {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, ModuleApplication.wxAppID);
        if (!wxAPI.isWXAppInstalled()) {
            ToastUtils.showError(this, getString(R.string.common_wechat_none_client_prompt)).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "hydrus_android_wechat_login";
        wxAPI.sendReq(req);
        // A long-duration prompt shown while the user is passed over to the WeChat app.
        Toast toast = ToastUtils.showPrompt(this, getString(R.string.user_auth_skip_wechat_loading)); toast.setDuration(Toast.LENGTH_LONG); toast.show();
    }

    /**
     * Every exit through here resets RouteBase.initialized, clears mInstance and reports RESULT_OK
     * to the caller.
     */
    public void finish() {
        RouteBase.initialized = false;
        mInstance = null;
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    /**
     * Delivered on the main thread. SUCCESS passes the event message on to requestWechatLogin,
     * FAILURE shows a toast, and other statuses are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWechatAuthEvent(StatusResult authStatus) {
        switch (authStatus.getStatus()) {
            case SUCCESS:
                this.requestWechatLogin(authStatus.getMessage());
                break;
            case FAILURE:
                ToastUtils.showMessage(this, getString(R.string.user_auth_btn_failure)).show();
                break;
            default:
                break;
        }
    }

    /**
     * Defines no message cases of its own, so every message goes straight to the default Handler
     * handling.
     */
    @SuppressLint({"HandlerLeak"})
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back press goes through finish instead of the default, so the reset and RESULT_OK also apply
     * here.
     */
    public void onBackPressed() {
        finish();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.rb_check) {
            this.privacyAgreed = isChecked;
        }
    }

    /**
     * Checks run in order. The fast-click guard comes first. The terms and privacy links open
     * before the agreement check, so they stay readable while the box is unchecked. Only then are
     * phone and WeChat blocked. Example: with the box unchecked, tapping btn_phone shows
     * user_privacy_policy_prompt and navigates nowhere.
     */
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.tv_user_term) {
            ARouter.getInstance().build("/common/web/activity").withString("url", AppConstants.termsUrl).withString("title", getString(R.string.user_sign_in_user_term)).navigation(this);
        } else if (v.getId() == R.id.tv_privacy_clause) {
            ARouter.getInstance().build("/common/web/activity").withString("url", AppConstants.privacyUrl).withString("title", getString(R.string.user_sign_in_privacy_clause)).navigation(this);
        } else if (!this.privacyAgreed) {
            ToastUtils.showPrompt(this, getString(R.string.user_privacy_policy_prompt)).show();
        } else if (v.getId() == R.id.btn_phone) {
            ARouter.getInstance().build("/user/my/phone/bind/activity").withInt("openMode", PhoneBindMode.LOGIN.getCode()).navigation(this);
        } else if (v.getId() == R.id.btn_wechat) {
            loginWithWechat();
        }
    }

    /**
     * loadAnimStyles must run first so that overridePendingTransition gets the theme's open
     * animations; both happen before super.onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.loadAnimStyles();
        overridePendingTransition(this.enterAnim, this.exitAnim);
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.user_activity_sign_in);
        initViews();
        hideWechatIfNotInstalled();
    }

    /**
     * Repeats the reset from finish, so it also happens when the activity is destroyed without
     * finish being called.
     */
    public void onDestroy() {
        RouteBase.initialized = false;

        mInstance = null;
        super.onDestroy();
    }

    /**
     * Page analytics: the page end and session pause reported here pair with the start and resume
     * calls in onResume.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SignInActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SignInActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * Two-step theme lookup: first the resource id of the theme's windowAnimationStyle, then the
     * open enter and exit animations inside that style. Missing attributes yield 0, and each
     * TypedArray is recycled right after use.
     */
    @SuppressLint({"ResourceType"})
    private void loadAnimStyles() {
        int[] attrs = new int[]{android.R.attr.windowAnimationStyle};
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        int windowStyle = ta.getResourceId(0, 0);
        ta.recycle();
        attrs = new int[]{android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation};
        ta = getTheme().obtainStyledAttributes(windowStyle, attrs);
        this.enterAnim = ta.getResourceId(0, 0);
        this.exitAnim = ta.getResourceId(1, 0);
        ta.recycle();
    }

    /**
     * First network step of WeChat login. It sends the value from the WeChat event and, on
     * success, reads data.accessToken from the response body and passes it to checkPhone. A null
     * anywhere in that chain throws inside the try and ends in the failure toast.
     */
    private void requestWechatLogin(String accessToken) {
        this.wechatTokenRequest = AccountApi.getAccountInfo(this, accessToken, new ResponseCallback<OrderPayloadResponse>(this) {
            public void onError(int code, Object error) {
                super.onError(code, error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showMessage(SignInActivity.this, getString(R.string.user_sign_in_btn_failure)).show();
                    }
                });
            }

            // Re-enables all five controls on the UI thread, undoing onStart.
            public void onFinish() {
                super.onFinish();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getPhoneButton(SignInActivity.this).setEnabled(true);
                        getWechatButton(SignInActivity.this).setEnabled(true);
                        getAgreeCheckBox(SignInActivity.this).setEnabled(true);
                        getUserTermView(SignInActivity.this).setEnabled(true);
                        getPrivacyView(SignInActivity.this).setEnabled(true);
                    }
                });
            }

            // Shows a loading prompt and disables all five controls, so no second login can start
            // while this request runs.
            public void onStart() {
                super.onStart();
                ToastUtils.showPrompt(SignInActivity.this, getString(R.string.user_auth_complete_login_loading)).show();
                getPhoneButton(SignInActivity.this).setEnabled(false);
                getWechatButton(SignInActivity.this).setEnabled(false);
                getAgreeCheckBox(SignInActivity.this).setEnabled(false);
                getUserTermView(SignInActivity.this).setEnabled(false);
                getPrivacyView(SignInActivity.this).setEnabled(false);
            }

            public void onSuccess(int code, ApiResponse<OrderPayloadResponse> response) {
                super.onSuccess(code, response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String data = response.body().getData().getAccessToken();
                            checkPhone(SignInActivity.this, data);
                        } catch (Exception e) {
                            ToastUtils.showMessage(SignInActivity.this, getString(R.string.user_sign_in_btn_failure)).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Second step of WeChat login. It sends the server access token together with the channel name
     * from DeviceUtils, and the reply decides between finishing login and asking for a phone
     * binding.
     */
    private void doPhoneCheck(String accessToken) {
        this.phoneCheckRequest = AccountApi.requestSmsCode(this, accessToken, DeviceUtils.getChannelName(), new ResponseCallback<AuthToken>(this) {
            public void onError(int code, Object error) {
                super.onError(code, error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showMessage(SignInActivity.this, getString(R.string.user_sign_in_btn_failure)).show();
                    }
                });
            }

            public void onFinish() {
                super.onFinish();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getPhoneButton(SignInActivity.this).setEnabled(true);
                        getWechatButton(SignInActivity.this).setEnabled(true);
                        getAgreeCheckBox(SignInActivity.this).setEnabled(true);
                        getUserTermView(SignInActivity.this).setEnabled(true);
                        getPrivacyView(SignInActivity.this).setEnabled(true);
                    }
                });
            }

            // Same control locking as in requestWechatLogin, but without the loading prompt.
            public void onStart() {
                super.onStart();
                getPhoneButton(SignInActivity.this).setEnabled(false);
                getWechatButton(SignInActivity.this).setEnabled(false);
                getAgreeCheckBox(SignInActivity.this).setEnabled(false);
                getUserTermView(SignInActivity.this).setEnabled(false);
                getPrivacyView(SignInActivity.this).setEnabled(false);
            }

            public void onSuccess(int code, ApiResponse<AuthToken> response) {
                super.onSuccess(code, response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A successful reply other than 204 must carry an access token; a null
                            // token shows common_service_response_error and leaves the screen
                            // open. For 204, the token this method received is handed to the phone
                            // screen as "param", which MyPhoneBindActivity forwards as "param2".
                            if (code != 204) {
                                String data = response.body().getAccessToken();
                                if (data == null) {
                                    ToastUtils.showMessage(SignInActivity.this, getString(R.string.common_service_response_error)).show();
                                    return;
                                }
                                // Completion runs in order: the token and the WECHAT login mode
                                // are saved first, then LOGIN is posted so subscribers find the
                                // stored token, then user info is refreshed if the service
                                // resolves, and finish comes last.
                                AppPreferences.getInstance().setAccessToken(data);
                                AppPreferences.getInstance().setLoginMode(LoginMode.WECHAT);
                                EventBus.getDefault().post(LoginAction.LOGIN);
                                UserInfoService service = (UserInfoService) ARouter.getInstance().build("/user/info/service").navigation(SignInActivity.this);
                                if (service != null) {
                                    service.refreshUserInfo(SignInActivity.this, true);
                                }
                                finish();
                            } else {
                                // 204: the WeChat account has no phone bound yet
                                ARouter.getInstance().build("/user/my/phone/bind/activity").withInt("openMode", PhoneBindMode.WECHAT_BIND_PHONE.getCode()).withString("param", accessToken).navigation(SignInActivity.this);
                            }
                        } catch (Exception e) {
                            ToastUtils.showMessage(SignInActivity.this, getString(R.string.user_sign_in_btn_failure)).show();
                        }
                    }
                });
            }

            // Handles error replies: converts the error body to ApiError with the app's Retrofit
            // converter and toasts its message. If there is no body, or the conversion throws,
            // nothing is shown.
            @Override
            public void onErrorResponse(int code, ApiResponse<?> error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error.errorBody() != null) {
                            try {
                                ApiError e = (ApiError) ApiClient.getRetrofit(SignInActivity.this)
                                        .responseBodyConverter(ApiError.class, new Annotation[0]).convert(error.errorBody());
                                ToastUtils.showMessage(SignInActivity.this, e.getMessage()).show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Static bridge that lets the anonymous callback in requestWechatLogin start doPhoneCheck on
     * this instance.
     */
    public static void checkPhone(SignInActivity instance, String accessToken) {
        instance.doPhoneCheck(accessToken);
    }

    /**
     * Static accessors that let the anonymous request callbacks reach the controls they disable
     * and re-enable.
     */
    public static Button getPhoneButton(SignInActivity instance) {
        return instance.phoneButton;
    }

    public static Button getWechatButton(SignInActivity instance) {
        return instance.wechatButton;
    }

    public static CheckBox getAgreeCheckBox(SignInActivity instance) {
        return instance.agreeCheckBox;
    }

    public static TextView getUserTermView(SignInActivity instance) {
        return instance.userTermView;
    }

    public static TextView getPrivacyView(SignInActivity instance) {
        return instance.privacyView;
    }
}
