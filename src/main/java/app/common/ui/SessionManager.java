/*
 * Holds the signed-in session: an in-memory token and parsed user account, backed by
 * AppPreferences. Credential checks read the stored login tag and token, and restoreUserInfo
 * reloads the account from stored JSON after a restart. logout unbinds push, swaps the push alias,
 * clears stored credentials and the local database, posts a LOGOUT event and starts the demo and
 * tourist services.
 */
package app.common.ui;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import config.Constants;
import app.model.ParentAccount;
import router.Router;
import app.types.LoginAction;
import app.webbridge.CacheManager;

import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_common.route.service.interfaces.CourseDemoService;
import com.welvinor.module_common.route.service.interfaces.CourseTouristService;

/**
 * 用户会话管理
 */
public class SessionManager {

    public static SessionManager instance;

    /**
     * Double-checked locking, so concurrent first calls build only one instance.
     */
    public static SessionManager getInstance() {
        //防止多线程的并发访问
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cached copy of the token; a null or "null" value makes getAccessToken reload it from
     * preferences.
     */
    public String accessToken;

    public ParentAccount userInfo;

    /**
     * 保存登录的账号信息数据
     *
     * @param user 账号信息
     */
    public void setUserInfo(ParentAccount user) {
        userInfo = user;
    }

    public ParentAccount getUserInfo() {
        return userInfo;
    }

    /**
     * 获取授权数据
     *
     * @return 授权TOKEN
     */
    public synchronized String getAccessToken() {
        // After clearSession both the field and the store are empty, so this returns the string
        // "null", not null.
        if (accessToken == null || accessToken.equals("null")) {
            accessToken = AppPreferences.getInstance().getAccessToken();
            return accessToken;
        } else {
            return accessToken;
        }
    }

    /**
     * 是否有网络接口认证数据
     *
     * @return true/false
     */
    public boolean hasCredentials() {
        // Reads storage, not the in-memory fields, so a token set only through setAccessToken does
        // not count.
        return !AppPreferences.getInstance().getLoginTag().equals("null") && !AppPreferences.getInstance().getAccessToken().equals("null");
    }

    /**
     * 是否登录并拥有用户数据
     *
     * @return true/false
     */
    public boolean isLoggedInWithUser() {
        // Also needs the account in memory; call restoreUserInfo first after a cold start.
        return hasCredentials() && getUserInfo() != null;
    }

    /**
     * 加载本地缓存的用户数据信息
     *
     * @return true/false
     */
    public boolean restoreUserInfo() {
        try {
            String userJson;
            // An account already in memory wins; the stored JSON is read only when none is loaded.
            if (getUserInfo() == null) {
                userJson = AppPreferences.getInstance().getUserInfo();
                if (userJson.equals("null")) {
                    return false;
                } else {
                    loadUserInfo(userJson);
                    return true;
                }
            } else {
                return true;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将字符窜数据转化为用户实体数据
     *
     * @param userJson 账号信息JSON数据
     */
    public void loadUserInfo(String userJson) {
        userInfo = ParentAccount.parse(userJson);
    }

    /**
     * 设置授权数据
     *
     * @param accessToken 授权TOKEN
     */
    public void setAccessToken(String accessToken) {
        // Changes memory only; AppPreferences.setAccessToken must be called separately to persist
        // the token.
        this.accessToken = accessToken;
    }

    /**
     * 账号注销
     *
     * @param context 上下文
     */
    public void logout(final Context context) {
        try {
            // 解绑推送设备
            Constants.unbindPushDevice(context, PushAgent.getInstance(context).getRegistrationId());
        } catch (Exception e) {
            //Nothing to do
        }
        try {
            // 删除友盟推送别名
            PushAgent.getInstance(context).deleteAlias(userInfo.getId() + "", "app_user", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    PushAgent.getInstance(context).addAlias("0", "app_user", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                            //Nothing to do
                        }
                    });
                }
            });
        } catch (Exception e) {
            //Nothing to do
        }
        // Runs even when the push steps above failed.
        clearSession();
        EventBus.getDefault().post(LoginAction.LOGOUT);
        CourseDemoService serviceDemo = (CourseDemoService) Router.getInstance().build("/course/demo/service").navigation(context);
        if (serviceDemo != null) {
            serviceDemo.startDemo();
        }
        CourseTouristService serviceTourist = (CourseTouristService) Router.getInstance().build("/course/tourist/service").navigation(context);
        if (serviceTourist != null) {
            serviceTourist.startTourist();
        }
    }

    /**
     * 清理账户信息
     */
    public void clearSession() {
        // userInfo and the stored user JSON are left in place; isLoggedInWithUser still turns
        // false because hasCredentials fails.
        setAccessToken(null);
        AppPreferences.getInstance().setAccessToken(null);
        AppPreferences.getInstance().setLoginTag(null);
        MobclickAgent.onProfileSignOff();
        CacheManager.clearAppDatabase(MyApplication.getInstance().getApplicationContext());
    }

}
