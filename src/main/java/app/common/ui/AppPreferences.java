/*
 * Persists app-wide settings and session data in one private SharedPreferences file through typed
 * getter and setter pairs, one pair per key constant. Every setter writes through the single
 * editor created in the constructor and calls commit, so the value is on disk before the setter
 * returns. Most string getters fall back to the literal "null", which other classes compare
 * against to mean "not stored". Callers reach the shared object through getInstance, which needs
 * the application object to exist first.
 */
package app.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.enums.LoginMode;

import com.welvinor.module_base.utils.MyApplication;

/**
 * Lint is suppressed because the editor is created in the constructor and committed later by each
 * setter, not in the same method.
 */
@SuppressLint("CommitPrefEdits")
public class AppPreferences {

    /**
     * 版本首次使用标识Key
     */
    public final String versionFirstUseKey = "each_version_first_use";
    /**
     * 启动APP的次数Key
     */
    public final String launchOpenCountKey = "launch_open_count";
    /**
     * 安装时的渠道Key
     */
    public final String originalChannelKey = "original_channel";
    /**
     * 标识码Key
     */
    public final String identifyingCodeKey = "identifying_code";
    /**
     * 是否为开发模式Key
     */
    public final String debugModeKey = "current_mode_debug";
    /**
     * 是否为内嵌web开发调试模式模式Key
     */
    public final String webDebugModeKey = "current_mode_app_web_debug";
    /**
     * 是否开启app调试模式Key
     */
    public final String appDebugKey = "current_app_debug";
    /**
     * APP设备标识Key
     */
    public final String deviceIdKey = "current_device_id";
    /**
     * 当前登录信息的唯一标识Key
     */
    public final String loginTagKey = "current_login_tag";
    /**
     * 当前登录模式
     */
    public final String loginModeKey = "current_login_mode";
    /**
     * 当前登录用户的授权Token数据Key
     */
    public final String accessTokenKey = "access_token_data";
    /**
     * 当前用户的信息Key
     */
    public final String userInfoKey = "current_user_info";
    /**
     * 是否开启推送数据Key
     */
    public final String pushEnabledKey = "is_push";
    /**
     * 当前推送的自定义消息数据Key
     */
    public final String pushCustomMessageKey = "push_custom_message";
    /**
     * 是否展示反馈悬浮窗Key
     */
    public final String feedbackFloatWindowKey = "feedback_float_window";
    /**
     * 测试课程教室的编号Key
     */
    public final String testRoomIdKey = "test_class_room_id";
    /**
     * 测试课程教室的密码Key
     */
    public final String testRoomPwdKey = "test_class_room_pwd";
    /**
     * 测试课程教室是否使用随机用户编号Key
     */
    public final String testRoomRandomUserIdKey = "test_class_room_random_user_id";
    /**
     * 设备检测标识Key
     */
    public final String deviceDetectionTagKey = "DEVICE_DETECTION_TAG";

    /**
     * Lazily created by getInstance; the constructor is public, so other instances over other file
     * names can exist alongside it.
     */
    public static AppPreferences instance;

    public SharedPreferences preferences;

    /**
     * One editor is shared by all setters; each setter puts a single value and commits at once, so
     * no batch is left pending between calls.
     */
    public SharedPreferences.Editor editor;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    // Formats to the fixed file name "hydrus_shared_info_application".
                    String name = String.format("%s_shared_info_application", "hydrus");
                    instance = new AppPreferences(MyApplication.getInstance().getApplicationContext(), name);
                }
            }
        }
        return instance;
    }

    public AppPreferences(Context context, String preferencesName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void setVersionFirstUse(String value) {
        editor.putString(versionFirstUseKey, value);
        // commit writes synchronously, so every setter blocks its calling thread on disk I/O.
        editor.commit();
    }

    public String getVersionFirstUse() {
        // Returns the string "0" until a value has been stored.
        return preferences.getString(versionFirstUseKey,"0");
    }

    public void setLaunchOpenCount(int value) {
        editor.putInt(launchOpenCountKey, value);
        editor.commit();
    }

    public int getLaunchOpenCount() {
        return preferences.getInt(launchOpenCountKey, 0);
    }

    public void setOriginalChannel(String value) {
        editor.putString(originalChannelKey, value);
        editor.commit();
    }

    public String getOriginalChannel() {
        // The literal "null" is the absent marker. Passing a null value to a string setter removes
        // the key, so the next read returns "null" again: setAccessToken(null) followed by
        // getAccessToken() gives "null".
        return preferences.getString(originalChannelKey, "null");
    }

    public void setIdentifyingCode(long value){
        editor.putLong(identifyingCodeKey, value);
        editor.commit();
    }

    public long getIdentifyingCode(){
        return preferences.getLong(identifyingCodeKey, 0L);
    }

    public void setDebugMode(boolean value) {
        editor.putBoolean(debugModeKey, value);
        editor.commit();
    }

    public boolean isDebugMode() {
        return preferences.getBoolean(debugModeKey, false);
    }

    public void setWebDebugMode(boolean value) {
        editor.putBoolean(webDebugModeKey, value);
        editor.commit();
    }

    public boolean isWebDebugMode() {
        return preferences.getBoolean(webDebugModeKey, false);
    }

    public void setAppDebug(boolean value) {
        editor.putBoolean(appDebugKey, value);
        editor.commit();
    }

    public boolean isAppDebug() {
        return preferences.getBoolean(appDebugKey, false);
    }

    public void setDeviceId(String value) {
        editor.putString(deviceIdKey, value);
        editor.commit();
    }

    public String getDeviceId() {
        return preferences.getString(deviceIdKey, "null");
    }

    public void setLoginMode(LoginMode loginMode) {
        // Stores the enum's int value, not its name; a null loginMode throws before anything is
        // written.
        editor.putInt(loginModeKey, loginMode.getValue());
        editor.commit();
    }

    /**
     * Returns the raw int, so callers map it back to LoginMode themselves; it is DEFAULT's value
     * when nothing is stored.
     */
    public int getLoginMode() {
        return preferences.getInt(loginModeKey, LoginMode.DEFAULT.getValue());
    }

    public void setLoginTag(String value) {
        editor.putString(loginTagKey, value);
        editor.commit();
    }

    public String getLoginTag() {
        return preferences.getString(loginTagKey, "null");
    }

    public void setAccessToken(String value) {
        editor.putString(accessTokenKey, value);
        editor.commit();
    }

    public String getAccessToken() {
        return preferences.getString(accessTokenKey, "null");
    }

    public void setUserInfo(String value) {
        editor.putString(userInfoKey, value);
        editor.commit();
    }

    public String getUserInfo() {
        return preferences.getString(userInfoKey, "null");
    }

    public void setPushEnabled(boolean value) {
        editor.putBoolean(pushEnabledKey, value);
        editor.commit();
    }

    public boolean isPushEnabled() {
        // Unlike the other flags, push defaults to enabled when never set.
        return preferences.getBoolean(pushEnabledKey, true);
    }

    public void setPushCustomMessage(String value) {
        editor.putString(pushCustomMessageKey, value);
        editor.commit();
    }

    public String getPushCustomMessage() {
        // PushMessageHandler keeps a JSON list of queued cache clears here and treats "null" as an
        // empty queue.
        return preferences.getString(pushCustomMessageKey, "null");
    }

    public void setFeedbackFloatWindow(boolean value) {
        editor.putBoolean(feedbackFloatWindowKey, value);
        editor.commit();
    }

    public boolean isFeedbackFloatWindow() {
        return preferences.getBoolean(feedbackFloatWindowKey, false);
    }

    public void setTestRoomId(String value) {
        editor.putString(testRoomIdKey, value);
        editor.commit();
    }

    public String getTestRoomId() {
        // Test room id and password default to an empty string rather than "null".
        return preferences.getString(testRoomIdKey, "");
    }

    public void setTestRoomPwd(String value) {
        editor.putString(testRoomPwdKey, value);
        editor.commit();
    }

    public void setTestRoomRandomUserId(boolean value) {
        editor.putBoolean(testRoomRandomUserIdKey, value);
        editor.commit();
    }

    public boolean isTestRoomRandomUserId() {
        return preferences.getBoolean(testRoomRandomUserIdKey, false);
    }

    public String getTestRoomPwd() {
        return preferences.getString(testRoomPwdKey, "");
    }

    public void setDeviceDetection(boolean value) {
        editor.putBoolean(deviceDetectionTagKey, value);
        editor.commit();
    }

    public boolean isDeviceDetection() {
        return preferences.getBoolean(deviceDetectionTagKey, false);
    }

}
