/*
 * Wraps the account endpoints of AccountService so screens can sign in, request verification codes
 * and edit the profile without touching the HTTP layer. Each method builds its request from its
 * arguments, adds the stored token from Constants where the endpoint takes one, enqueues the call
 * with the given callback and returns that call. Every method goes through getAccountService,
 * which builds the service once and keeps it in a static field. performLogin is the heavier path:
 * it fetches the current user, stores it in SessionManager and AppPreferences, registers it with
 * crash reporting, push and analytics, and finally posts the given event on EventBus.
 */
package app.api;

import android.app.Activity;
import android.content.Context;

import api.response.AuthToken;
import api.response.OrderPayloadResponse;
import api.response.SkuResponse;
import okhttp3.ResponseBody;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_user.activity.SignInActivity;
import com.welvinor.module_user.activity.VerificationCodeActivity;

import app.enums.LoginMode;

import java.util.HashMap;
import java.util.Map;

import http.ApiResponse;

import service.AccountService;
import app.common.ui.ApiClient;
import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.types.ProfileUpdateType;
import network.NetworkTask;
import com.google.gson.Gson;
import callback.ResponseCallback;
import config.Constants;
import org.greenrobot.eventbus.EventBus;
import router.Router;

public class AccountApi {
    /**
     * Shared by every caller; filled lazily by getAccountService and reused afterwards.
     */
    public static AccountService accountService;

    /**
     * Creates the service from ApiClient on the first call only; once the field is set, the
     * Context passed on later calls is not used.
     */
    public static AccountService getAccountService(Context context) {
        if (accountService == null) {
            accountService = ApiClient.getInstance(context).create(AccountService.class);
        }
        return accountService;
    }

    /**
     * Sends no Authorization header. The origin is a fixed value, not taken from the caller.
     */
    public static NetworkTask.Callback<AuthToken> requestSmsCode(Context context, String token, String channel, ResponseCallback callback) {
        NetworkTask.Callback<AuthToken> call = AccountApi.getAccountService(context).requestSmsCode(token, "121", channel);
        call.enqueue(callback);
        return call;
    }

    /**
     * Goes through updateGenderAndIntro, so the request carries only the intro key.
     */
    public static NetworkTask.Callback<Void> updateIntro(Context context, String info, ResponseCallback callback) {
        // 9999 leaves the gender unchanged
        return AccountApi.updateGenderAndIntro(context, 9999, info, callback);
    }

    /**
     * A null avatar keeps the avatar key out, so only nickname is sent.
     */
    public static NetworkTask.Callback<Void> updateNickname(Context context, String nickname, ResponseCallback callback) {
        return AccountApi.updateProfile(context, null, nickname, callback);
    }

    public static NetworkTask.Callback<OrderPayloadResponse> getAccountInfo(Context context, String code, ResponseCallback responseCallback) {
        NetworkTask.Callback<OrderPayloadResponse> call = AccountApi.getAccountService(context).getAccountInfo(code);
        call.enqueue(responseCallback);
        return call;
    }

    public static NetworkTask.Callback<Void> updateAvatar(Context context, String avatar, ResponseCallback callback) {
        return AccountApi.updateProfile(context, avatar, null, callback);
    }

    public static NetworkTask.Callback<AuthToken> loginBySmsCode(Context context, String telephone, String smsCode, String deviceCode, String channel, ResponseCallback callback) {
        // All five keys are put unconditionally; a null argument becomes a null map value rather
        // than being left out as in signIn.
        Map<String, String> map = new HashMap<>();
        map.put("telephone", telephone);
        map.put("sms_code", smsCode);
        map.put("device", deviceCode);
        map.put("origin", "120");
        map.put("channel", channel);
        NetworkTask.Callback<AuthToken> call = AccountApi.getAccountService(context).loginBySms(map);
        call.enqueue(callback);
        return call;
    }

    public static NetworkTask.Callback<AuthToken> signIn(Context context, String accessToken, String phone, String smsCode, String deviceCode, String channel, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("origin", "1");
        params.put("platform", "open_android");
        // Token, telephone and SMS code are each optional and only sent when non-null, so the same
        // request shape works with a token, with a phone and code, or with both; device and
        // channel are always put.
        if (accessToken != null) {
            params.put("token", accessToken);
        }
        if (phone != null) {
            params.put("telephone", phone);
        }
        if (smsCode != null) {
            params.put("sms_code", smsCode);
        }
        params.put("device", deviceCode);
        params.put("channel", channel);
        NetworkTask.Callback<AuthToken> call = AccountApi.getAccountService(context).signIn(params);
        call.enqueue(callback);
        return call;
    }

    public static NetworkTask.Callback<ResponseBody> getUserProfile(Context context, String appId, ResponseCallback responseCallback) {
        NetworkTask.Callback<ResponseBody> call = AccountApi.getAccountService(context).getUserProfile(appId);
        call.enqueue(responseCallback);
        return call;
    }

    public static NetworkTask.Callback<Void> requestImageVerification(Context context, String phone, String vfcode, String deviceCode, ResponseCallback responseCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("telephone", phone);
        // The image code is optional; without it only telephone and device are sent.
        if (vfcode != null) {
            map.put("image_code", vfcode);
        }
        map.put("device", deviceCode);
        NetworkTask.Callback<Void> call = AccountApi.getAccountService(context).requestImageVerification(map);
        call.enqueue(responseCallback);
        return call;
    }

    public static NetworkTask.Callback<Void> changePhone(Context context, String deviceId, String phone, String smsCode, ResponseCallback responseCallback) {
        // Unlike the sign-in requests, this one passes the stored token alongside the map.
        Map <String, String> map =  new HashMap();
        map.put("device", deviceId);
        map.put("telephone", phone);
        map.put("sms_code", smsCode);
        NetworkTask.Callback<Void> call = AccountApi.getAccountService(context).changePhone(Constants.getToken(), map);
        call.enqueue(responseCallback);
        return call;
    }

    /**
     * Returns null without any request when requireLogin is true and no credentials are stored;
     * otherwise it returns the enqueued current-user call. When requireLogin is false the request
     * is sent even without credentials, and a failure is ignored. context is cast to Activity
     * whenever the not-logged-in path runs, so callers passing requireLogin must pass an Activity.
     */
    public static NetworkTask.Callback<SkuResponse> performLogin(Context context, boolean requireLogin, boolean trackSignIn, ProfileUpdateType event) {
        // Runs before the credential check, which reads the session state this call refreshes.
        SessionManager.getInstance().restoreUserInfo();
        if (requireLogin) {
            if (!SessionManager.getInstance().hasCredentials()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ResponseCallback<>(context).handleNotLoggedIn();
                    }
                });
                return null;
            }
        }
        String accountKey = Constants.getToken();
        NetworkTask.Callback<SkuResponse> call = AccountApi.getAccountService(context).getCurrentUser(accountKey);
        call.enqueue(new ResponseCallback<SkuResponse>(context) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, ApiResponse<SkuResponse> response) {
                super.onSuccess(statusCode, response);
                SkuResponse result = response.body();
                // A missing body ends the success path early: nothing is stored and the event is
                // not posted.
                if (result == null) {
                    return;
                }
                // Any exception in this outer block skips the rest, including the EventBus post;
                // the inner try blocks keep push, analytics and routing failures from reaching it.
                try {
                    // Set first because every later step reads the id back from SessionManager.
                    SessionManager.getInstance().setUserInfo(result.getData());
                    // The id is turned into text by concatenation, e.g. id 42 becomes "42", and
                    // that text serves as login tag, crash report user id, push alias and
                    // analytics id.
                    AppPreferences.getInstance().setLoginTag(("" + SessionManager.getInstance().getUserInfo().getId()));
                    Gson converter = new Gson();
                    String userJson = converter.toJson(SessionManager.getInstance().getUserInfo());
                    AppPreferences.getInstance().setUserInfo(userJson);
                    CrashReport.setUserId(("" + SessionManager.getInstance().getUserInfo().getId()));
                    // Push alias and analytics sign-in only happen when trackSignIn is set.
                    if (trackSignIn) {
                        PushAgent pushAgent = PushAgent.getInstance(context);
                        pushAgent.addAlias(("" + SessionManager.getInstance().getUserInfo().getId()), "app_user", new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean success, String message) {
                            }
                        });
                        // Picks the analytics sign-in form from the saved login mode: DEFAULT
                        // sends the id alone, WECHAT and QQ send it with the "WX" or "QQ" provider
                        // tag, and any other mode sends nothing. If the mode resolves to null, the
                        // switch throws and the surrounding catch absorbs it.
                        LoginMode loginMode = LoginMode.fromValue(AppPreferences.getInstance().getLoginMode());
                        try {
                            switch (loginMode) {
                                case DEFAULT:
                                    MobclickAgent.onProfileSignIn(("" + SessionManager.getInstance().getUserInfo().getId()));
                                    break;
                                case WECHAT: {
                                    MobclickAgent.onProfileSignIn("WX", ("" + SessionManager.getInstance().getUserInfo().getId()));
                                    break;
                                }
                                case QQ:
                                    MobclickAgent.onProfileSignIn("QQ", ("" + SessionManager.getInstance().getUserInfo().getId()));
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Runs whether or not trackSignIn is set; a failure here is swallowed and does
                    // not stop routing or the event.
                    try {
                        Constants.reportPushId(context, PushAgent.getInstance(context).getRegistrationId());
                    } catch (Exception e) {
                    }
                    try {
                        // Looks up the handler service through the router; if none is found or no
                        // activity is current, no messages are scheduled.
                        HandlerMessageService messageService = (HandlerMessageService) Router.getInstance().build("/main/activity/service").navigation(context);
                        if (messageService != null) {
                            Activity currentActivity = messageService.getFragmentActivity();
                            if (currentActivity != null) {
                                // Messages are scheduled only if the current activity is an
                                // instance of the caller's class, or the caller is the sign-in or
                                // verification-code screen.
                                if (context.getClass().isInstance(currentActivity) || (context instanceof SignInActivity) || (context instanceof VerificationCodeActivity)) {
                                    // Both messages 2 and 3 are sent with the same 3000 ms delay.
                                    messageService.sendMessageDelayed(2, 3000L);
                                    messageService.sendMessageDelayed(3, 3000L);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Posted last, so subscribers see the user already stored in SessionManager
                    // and AppPreferences.
                    EventBus.getDefault().post(event);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, ApiResponse<?> response) {
                // Only when a login was required does a failed fetch lead to handleNotLoggedIn,
                // again on the UI thread; otherwise nothing happens.
                if (requireLogin) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleNotLoggedIn();
                        }
                    });
                }
            }
        });

        return call;
    }

    public static NetworkTask.Callback<SkuResponse> getAccountById(Context context, long id, ResponseCallback callback) {
        NetworkTask.Callback<SkuResponse> call = AccountApi.getAccountService(context).getAccountById(Constants.getToken(), id);
        call.enqueue(callback);
        return call;
    }

    /**
     * Each key is sent only when its argument is non-null; with both null the request carries an
     * empty map.
     */
    public static NetworkTask.Callback<Void> updateProfile(Context context, String avatar, String nickname, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        if (avatar != null) {
            params.put("avatar", avatar);
        }
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        NetworkTask.Callback<Void> call = AccountApi.getAccountService(context).updateProfile(Constants.getToken(), params);
        call.enqueue(callback);
        return call;
    }

    public static NetworkTask.Callback<Void> updateGenderAndIntro(Context context, int gender, String intro, ResponseCallback callback) {
        Map<String, Comparable> params = new HashMap<>();
        // 9999 leaves the gender unchanged
        if (gender != 9999) {
            // The int is sent as text, e.g. 1 becomes "1".
            params.put("gender", gender + "");
        }
        if (intro != null) {
            params.put("intro", intro);
        }
        NetworkTask.Callback<Void> call = AccountApi.getAccountService(context).updateGenderAndIntro(Constants.getToken(), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * Passes a null intro so only the gender key is sent; passing 9999 here would send an empty
     * map.
     */
    public static NetworkTask.Callback<Void> updateGender(Context context, int userSex, ResponseCallback responseCallback) {
        return AccountApi.updateGenderAndIntro(context,userSex,null,responseCallback);
    }
}
