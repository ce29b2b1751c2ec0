/*
 * Shows a debug screen that reads device, screen, user, patch and push details into fields and
 * text views at creation, copies one of them to the clipboard when its row is tapped, and toggles
 * stored app and WebView debug preferences. onCreate checks the debug-mode preference before
 * building anything, and onResume checks it again; when it is off, every stacked activity is
 * finished and the process is killed. Each debug switch only persists a change once its tag is
 * set, and the tag is set after its stored state is restored, so start-up changes are dropped. A
 * dialog collects room ID, password, type and role and passes them to a join service found by
 * route path. Touch events are also counted to show a toast after a long run of eight-finger
 * events.
 */
package com.welvinor.module_main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.welvinor.module_base.activity.BaseActivity;
import com.welvinor.module_common.route.service.interfaces.JoinRoomService;
import com.welvinor.module_main.R;

import java.util.Random;

import app.common.ui.AppPreferences;
import app.common.ui.DeviceUtils;
import app.common.ui.SessionManager;

import app.dialog.AppAlertDialog;

import stack.ActivityStack;

import toast.ToastUtils;

import app.util.ActivityUtils;
import app.util.CaptureSettings;
import app.util.ClickUtils;
import app.util.LinkValidator;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtil;
import app.util.VersionInfo;

/**
 * description: app调试页面
 * 功能：
 *   1、获取、复制用户信息
 *   2、获取、复制设备信息
 *   3、获取、复制分辨率信息
 *   4、获取、复制基线ID信息
 *   5、获取、复制推送token
 *   6、获取、复制access token
 */
@Route(path = "/main/d/activity", name = "调试模式")
public class DActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set in onCreate once the access check passes and cleared in onDestroy, so readers must
     * expect null when no instance is alive.
     */
    public static DActivity mInstance;

    /**
     * 调试开关选项
     *    是否打开App调试模式
     *    是否打开WebView调试模式
     */
    public RelativeLayout appDebugLayout;
    /**
     * Its tag is read as a boolean in onCheckedChanged; the tag is unset until
     * restoreAppDebugState, which keeps set-up changes from saving the preference or restarting
     * the app.
     */
    public SwitchButton appDebugSwitch;
    public RelativeLayout appWebDebugLayout;
    public SwitchButton appWebDebugSwitch;

    /**
     * 调试配置选项
     *    Application Details
     *    Debug Database
     *    Debug Web
     *    User Information
     */
    public RelativeLayout debugDatabaseLayout;
    public RelativeLayout debugWebLayout;
    public RelativeLayout appDetailSettingLayout;

    public RelativeLayout userInfoLayout;

    public TextView debugDatabaseDesc;
    public TextView userInfoDesc;

    /**
     * 设备信息选项
     *    设备信息
     *    分辨率信息
     *    基线ID信息
     *    推送token信息
     *    Access Token信息
     */
    public RelativeLayout deviceInfoLayout;
    public RelativeLayout screenInfoLayout;
    public RelativeLayout hotPatchingLayout;
    public RelativeLayout pushLayout;
    public RelativeLayout accessTokenLayout;

    public TextView deviceInfoText;
    public TextView deviceDesc;
    public TextView screenInfoDesc;
    public TextView hotPatchingDesc;
    public TextView pushDesc;
    public TextView accessTokenDesc;

    /**
     * 测试互动课堂
     *    输入ID
     *    选择课程类型和用户角色
     *    加入课堂
     */
    public Button testClassRoomButton;
    public EditText roomIdInput;
    public EditText roomPwdInput;
    public CheckBox randomUserIdCheckBox;


    /**
     * 多指连续触摸计数，达到次数后提示 Open!
     */
    public int lastPointerCount;
    /**
     * Number of consecutive touch events with exactly the required pointer count that also matched
     * the previous event's count; any other count resets it to zero.
     */
    public int tapCount;
    /**
     * True after the toast has been shown; it stops counting until an ACTION_UP event clears it,
     * so a single gesture can fire the toast only once.
     */
    public boolean openTriggered;

    /**
     * With these thresholds the toast needs one eight-pointer event to set lastPointerCount, 90
     * more to reach the tap count, and one further event to fire.
     */
    public int requiredPointerCount = 8;
    public int requiredTapCount = 90;

    /**
     * Filled in fillDeviceInfo and only read when the database row is tapped.
     */
    public String debugDatabaseUrl;
    /**
     * This and the following strings stay null until fillDeviceInfo sets them; a step that throws
     * there leaves its field null, and onDestroy resets all of them.
     */
    public String deviceInfo;
    public String userInfo;
    public String screenInfo;
    public String hotPatchingId;
    public String pushId;
    public String accessToken;

    /**
     * 1 or 2, matching radio buttons rb_type_1 and rb_type_2; read when the join dialog opens and
     * when it confirms.
     */
    public int roomType = 1;
    /**
     * 2 or 4, matching radio buttons rb_role_2 and rb_role_4.
     */
    public int roomRole = 2;

    public Button testClickButton;
    public Button webClickButton;
    public TextView testText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before mInstance and the layout are set, so with debug mode off the process ends
        // before any view exists.
        enforceDebugAccess();
        mInstance = this;
        setContentView(R.layout.main_activity_d);
        initTopBarForLeftIcon(getString(R.string.main_setting_debug), 0);

        StatusBarUtils.translucentStatusBar(this);
        StatusBarUtils.setLightMode(this);
        // Views must be bound first because fillDeviceInfo writes to the text views and the
        // restore steps call setChecked on the switches.
        initViews();
        fillDeviceInfo();
        // The restore steps run last, so each switch's tag becomes true only after every set-up
        // setChecked call.
        restoreAppDebugState();
        restoreWebDebugState();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(DActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
        // 未开启调试模式时退出应用
        enforceDebugAccess();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the static field no longer points at a destroyed
        // activity.
        mInstance = null;
        super.onDestroy();
        if (screenInfo != null) {
            screenInfo = null;
        }
        if (userInfo != null) {
            userInfo = null;
        }
        if (deviceInfo != null) {
            deviceInfo = null;
        }
        if (hotPatchingId != null) {
            hotPatchingId = null;
        }
        if (pushId != null) {
            pushId = null;
        }
        if (accessToken != null) {
            accessToken = null;
        }
    }

    /**
     * Each row and button uses this activity as its click listener, and onClick dispatches by view
     * id; the two switches use it as their checked-change listener.
     */
    private void initViews() {

        // App Debug Layout
        appDebugLayout = findViewById(R.id.rl_app_debug);
        appDebugLayout.setOnClickListener(this);
        appDebugSwitch = findViewById(R.id.sb_app_debug);
        appDebugSwitch.setOnCheckedChangeListener(this);
        // This fires onCheckedChanged while the tag is still null, so the boolean cast throws, the
        // catch drops it, and nothing is saved.
        appDebugSwitch.setChecked(true);

        // WebView Debug Layout
        appWebDebugLayout = findViewById(R.id.rl_app_web_debug);
        appWebDebugLayout.setOnClickListener(this);
        appWebDebugSwitch = findViewById(R.id.sb_app_web_debug);
        appWebDebugSwitch.setOnCheckedChangeListener(this);
        appWebDebugSwitch.setChecked(true);

        // Debug Database Layout
        debugDatabaseLayout = findViewById(R.id.rl_debug_database);
        debugDatabaseLayout.setOnClickListener(this);

        // Debug Web Layout
        debugWebLayout = findViewById(R.id.rl_debug_web);
        debugWebLayout.setOnClickListener(this);

        debugDatabaseDesc = findViewById(R.id.tv_debug_database_desc);

        // Application Detail Setting Layout
        appDetailSettingLayout = findViewById(R.id.rl_application_detail_setting);
        appDetailSettingLayout.setOnClickListener(this);

        // User Info Layout
        userInfoLayout = findViewById(R.id.rl_user_info);
        userInfoLayout.setOnClickListener(this);

        userInfoDesc = findViewById(R.id.tv_user_info_desc);

        // Device Info
        deviceInfoLayout = findViewById(R.id.rl_device_info);
        screenInfoLayout = findViewById(R.id.rl_screen_info);
        hotPatchingLayout = findViewById(R.id.rl_hot_patching);
        pushLayout = findViewById(R.id.rl_push);
        accessTokenLayout = findViewById(R.id.rl_access_token);

        deviceInfoLayout.setOnClickListener(this);
        screenInfoLayout.setOnClickListener(this);
        hotPatchingLayout.setOnClickListener(this);
        pushLayout.setOnClickListener(this);
        accessTokenLayout.setOnClickListener(this);

        testClassRoomButton = findViewById(R.id.btn_test_class_room);
        testClassRoomButton.setOnClickListener(this);

        testClickButton = findViewById(R.id.btn_test_click);
        testClickButton.setOnClickListener(this);

        testText = findViewById(R.id.tv_test);

        webClickButton = findViewById(R.id.btn_web_click);
        webClickButton.setOnClickListener(this);

        // Device Info Text
        deviceInfoText = findViewById(R.id.tv_device_info);
        deviceDesc = findViewById(R.id.tv_device_desc);
        screenInfoDesc = findViewById(R.id.tv_screen_info_desc);
        hotPatchingDesc = findViewById(R.id.tv_hot_patching_desc);
        pushDesc = findViewById(R.id.tv_push_desc);
        accessTokenDesc = findViewById(R.id.tv_access_token_desc);

        // Raises the action bar above its sibling views so it is drawn on top of them.
        findViewById(R.id.actionbar).bringToFront();
    }

    /**
     * The button labelled with the confirm string is the negative button and carries the join
     * action; the positive button, labelled cancel, only closes the dialog.
     */
    private void showJoinRoomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.main_alert_dialog_join_room_prompt_title))
                .setMessage(getString(R.string.main_alert_dialog_join_room_prompt_content))
                .setPositiveButton(getString(R.string.main_alert_dialog_join_room_prompt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).setNegativeButton(getString(R.string.main_alert_dialog_join_room_prompt_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // roomIdInput and roomPwdInput are assigned further down, before show(),
                        // so by the time this runs they refer to this dialog's inputs.
                        String id = roomIdInput.getText().toString().trim();
                        if (TextUtils.isEmpty(id)) {
                            // A blank ID falls back to this fixed ID and is not stored, so the
                            // previously saved ID is kept.
                            id = "382995110";
                        } else {
                            AppPreferences.getInstance().setTestRoomId(id);   // 存储上次输入的房间ID
                        }
                        String pwd = roomPwdInput.getText().toString().trim();
                        if (TextUtils.isEmpty(pwd)) {
                            // A blank password is sent as null and the stored password is left
                            // unchanged.
                            pwd = null;
                        } else {
                            AppPreferences.getInstance().setTestRoomPwd(pwd); // 存储上次输入的房间密码
                        }
                        Random random = new Random();
                        // nextInt(99999999) yields 0 to 99999998; modulo 90000000 then plus
                        // 10000000 gives 10000000 to 99999999, so the suffix always has eight
                        // digits, e.g. 95000000 becomes 5000000 and then 15000000.
                        int randomInt = random.nextInt(99999999);
                        randomInt = randomInt % 90000000 + 10000000;

                        // The service is looked up by route path each time; when the lookup
                        // returns null the dialog closes and nothing is joined.
                        JoinRoomService service = (JoinRoomService) ARouter.getInstance().build("/room/join/service").navigation(DActivity.this);
                        // Passes four zero longs, a generated name, the room ID and password, a
                        // generated user ID sharing the same number, true, and the type and role
                        // held in this activity's fields.
                        if (service != null) service.joinRoomWithFlag(
                                DActivity.this,
                                0L, 0L, 0L, 0L,
                                "Test" + randomInt,
                                id,
                                pwd,
                                "user_" + randomInt,
                                true,
                                getRoomType(DActivity.this),         // 选择课程类型
                                getRoomRole(DActivity.this)          // 选择用户角色
                        );
                    }
                });
        AlertDialog dialog = builder.create();

        // Inflated with no parent, so the dialog's own layout sizes the view once setView attaches
        // it.
        View view = getLayoutInflater().inflate(R.layout.main_dialog_join_room_test, null);
        roomIdInput = view.findViewById(R.id.et_room_id);
        roomPwdInput = view.findViewById(R.id.et_room_pwd);

        randomUserIdCheckBox = view.findViewById(R.id.cb_random_user_id);
        randomUserIdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppPreferences.getInstance().setTestRoomRandomUserId(checked);
            }
        });

        // Set after the listener is attached, so restoring the stored value also writes that same
        // value back.
        randomUserIdCheckBox.setChecked(AppPreferences.getInstance().isTestRoomRandomUserId());

        RadioGroup rg = view.findViewById(R.id.rg_type);

        // Any type other than 1 preselects type 2; preselection happens before the group listener
        // is attached, so it does not call setRoomType.
        if (roomType == 1) {
            RadioButton button = view.findViewById(R.id.rb_type_1);
            button.setChecked(true);
        } else {
            RadioButton button = view.findViewById(R.id.rb_type_2);
            button.setChecked(true);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_type_1) {
                    setRoomType(DActivity.this, 1);
                } else if (checkedId == R.id.rb_type_2) {
                    setRoomType(DActivity.this, 2);
                }
            }
        });

        RadioGroup rg1 = view.findViewById(R.id.rg_role);
        // Any role other than 2 preselects role 4, again before the listener is attached.
        if (roomRole == 2) {
            RadioButton button = view.findViewById(R.id.rb_role_2);
            button.setChecked(true);
        } else {
            RadioButton button = view.findViewById(R.id.rb_role_4);
            button.setChecked(true);
        }
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_role_2){
                    setRoomRole(DActivity.this,2);
                } else if (checkedId == R.id.rb_role_4){
                    setRoomRole(DActivity.this, 4);
                }
            }
        });

        // Pre-fills the inputs from the last stored values; empty stored values leave the inputs
        // blank.
        final String room_id = AppPreferences.getInstance().getTestRoomId();
        if (!TextUtils.isEmpty(room_id)) {
            roomIdInput.setText(room_id);
        }

        final String room_pwd = AppPreferences.getInstance().getTestRoomPwd();
        if (!TextUtils.isEmpty(room_pwd)) {
            roomPwdInput.setText(room_pwd);
        }

        // Stores empty strings, which the checks above treat as nothing saved the next time the
        // dialog opens.
        view.findViewById(R.id.btn_room_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roomIdInput.setText("");
                roomPwdInput.setText("");
                AppPreferences.getInstance().setTestRoomId("");
                AppPreferences.getInstance().setTestRoomPwd("");
            }
        });

        dialog.setView(view);
        // Touching outside the dialog does not dismiss it; only its buttons or Back do.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is registered with CaptureSettings after show() and unregistered on any
        // dismissal, whether by button or Back.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CaptureSettings.getInstance().setDialog(null);
            }
        });
        dialog.show();
        CaptureSettings.getInstance().setDialog(dialog);
    }

    /**
     * setChecked runs before setTag, so this change is ignored by onCheckedChanged; from then on
     * every change, including taps on the row, saves and restarts. Any exception leaves the switch
     * as initViews set it.
     */
    private void restoreAppDebugState() {
        try {
            boolean isAppDebug = AppPreferences.getInstance().isAppDebug();
            appDebugSwitch.setChecked(isAppDebug);
            appDebugSwitch.setTag(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same order as restoreAppDebugState: the stored WebView setting is shown without being
     * written back or applied to WebView.
     */
    private void restoreWebDebugState() {
        try {
            boolean isWebDebug = AppPreferences.getInstance().isWebDebugMode();
            appWebDebugSwitch.setChecked(isWebDebug);
            appWebDebugSwitch.setTag(true);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("SetTextI18n")
    private void fillDeviceInfo() {
        // Debug Database
        debugDatabaseUrl = String.format("http://%s:8080", "0.0.0.0");
        debugDatabaseDesc.setText(getString(R.string.main_debug_database_desc, "0.0.0.0"));

        // Device Info
        deviceInfo = DeviceUtils.getDeviceInfo(this);
        deviceInfoText.setText(deviceInfo);

        // User info
        try {
            // A logged-in user shows the user ID; otherwise a not-logged-in text is both shown and
            // copied. If either call throws, userInfo stays null and the description keeps its
            // layout text.
            if (SessionManager.getInstance().isLoggedInWithUser()) {
                userInfoDesc.setText("ID: " + SessionManager.getInstance().getUserInfo().getId());
                userInfo = "" + SessionManager.getInstance().getUserInfo().getId();
            } else {
                userInfo = "未登录";
                userInfoDesc.setText(userInfo);
            }
        } catch (Exception ignored) {
        }

        // This Build summary is shown only in deviceDesc; tapping the device row copies deviceInfo
        // from DeviceUtils, not this text.
        String device = "";
        device += "-------------- " + "主板" + " --------------";//主板
        device += "\nBOARD: " + Build.BOARD;
        device += "\n BOOTLOADER: " + Build.BOOTLOADER;
        device += "\n-------------- " + "运营商" + " --------------";//运营商
        device += "\n BRAND: " + Build.BRAND;
        device += "\n CPU_ABI: " + Build.CPU_ABI;
        device += "\n CPU_ABI2: " + Build.CPU_ABI2;
        device += "\n-------------- " + "驱动" + " --------------";//驱动
        device += "\n DEVICE: " + Build.DEVICE;
        device += "\n-------------- " + "Rom的名字" + " --------------";//Rom的名字
        device += "\n DISPLAY: " + Build.DISPLAY;
        device += "\n-------------- " + "指纹" + " --------------";//指纹
        device += "\n FINGERPRINT: " + Build.FINGERPRINT;
        device += "\n-------------- " + "硬件" + " --------------";//硬件
        device += "\n HARDWARE: " + Build.HARDWARE;
        device += "\n HOST: " + Build.HOST;
        device += "\n ID: " + Build.ID;
        device += "\n-------------- " + "制造商/生产厂商" + " --------------";//制造商/生产厂商
        device += "\n MANUFACTURER: " + Build.MANUFACTURER;
        device += "\n-------------- " + "机型" + " --------------";//机型
        device += "\n MODEL: " + Build.MODEL;
        device += "\n PRODUCT: " + Build.PRODUCT;
        device += "\n RADIO: " + Build.RADIO;
        device += "\n RADITAGSO: " + Build.TAGS;
        device += "\n TIME: " + Build.TIME;
        device += "\n TYPE: " + Build.TYPE;
        device += "\n USER: " + Build.USER;
        device += "\n-------------- " + "固件版本" + " --------------";//固件版本
        device += "\n VERSION.RELEASE: " + Build.VERSION.RELEASE;
        device += "\n VERSION.CODENAME: " + Build.VERSION.CODENAME;
        device += "\n-------------- " + "基带版本" + " --------------";//基带版本
        device += "\n VERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL;
        device += "\n-------------- " + "SDK版本" + " --------------";//SDK版本
        device += "\n VERSION.SDK: " + Build.VERSION.SDK;
        device += "\n VERSION.SDK_INT: " + Build.VERSION.SDK_INT;
        deviceDesc.setText(device);

        // Screen Info
        screenInfo = java.util.Arrays.toString(ScreenUtils.getScreenInfo(this));
        screenInfoDesc.setText(screenInfo);

        // Hot Patching Info
        hotPatchingId = new VersionInfo().getPatchId();
        hotPatchingDesc.setText("ID: " + hotPatchingId);

        // Push Info
        try {
            // If the push agent throws, pushId stays null and the description is left unchanged.
            pushId = PushAgent.getInstance(this).getRegistrationId();
            pushDesc.setText("deviceToken: " + pushId + "\nSDK_VERSION: 6.0.1");
        } catch (Exception ignored) {
        }

        // Access Token
        accessToken = "null";
        accessTokenDesc.setText(accessToken);
    }

    @Override
    public boolean isNavBarColored() {
        return false;
    }

    /**
     * Finishes every activity held in ActivityStack, then kills this process; System.exit only
     * runs if killProcess returns.
     */
    private void enforceDebugAccess() {
        boolean firewall = AppPreferences.getInstance().isDebugMode();
        if (!firewall) {
            ActivityStack.getInstance().finishAll();
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Counts events, not taps: moves count too, so holding eight fingers and moving them advances
     * tapCount. Every branch still passes the event to super, so normal touch handling is kept.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();

        // Fires on the event after tapCount reaches the limit; the early return skips updating
        // lastPointerCount, which already equals the current count here.
        if (pointerCount == lastPointerCount && pointerCount == requiredPointerCount && tapCount == requiredTapCount) {
            ToastUtil.makeText(this, "Open!", Toast.LENGTH_SHORT).show();
            openTriggered = true;
            tapCount = 0;
            return super.dispatchTouchEvent(event);
        } else if (pointerCount == lastPointerCount && pointerCount == requiredPointerCount) {
            // While openTriggered is set, matching events are not counted, so tapCount stays at
            // zero until ACTION_UP.
            if (!openTriggered) {
                tapCount++;
            }
        } else {
            tapCount = 0;
        }

        lastPointerCount = pointerCount;

        // ACTION_UP arrives with one pointer, so the same event has already reset tapCount through
        // the else branch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            openTriggered = false;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Both switches share this handler; a null tag makes the boolean cast throw, and the catch
     * turns that into a no-op.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.sb_app_debug) {
            try {
                boolean isTriggerByTouch = (boolean) buttonView.getTag();
                if (isTriggerByTouch) {
                    // The app debug preference is saved before restarting so the new process
                    // starts with it.
                    AppPreferences.getInstance().setAppDebug(isChecked);

                    // Restarts through the launcher activity when one is found; otherwise a toast
                    // asks for a manual restart and the process is killed right away.
                    Class<?> launcherClass = ActivityUtils.getLauncherActivity(this);
                    if (launcherClass != null){
                        ActivityUtils.restartApp(this, launcherClass);
                    }else {
                        ToastUtil.makeText(this, getString(R.string.main_debug_prompt_manual_operation_restart_application), Toast.LENGTH_SHORT).show();
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                }
            } catch (Exception ignored) {
            }
        } else if (buttonView.getId() == R.id.sb_app_web_debug) {
            try {
                boolean isTriggerByTouch = (boolean) buttonView.getTag();
                if (isTriggerByTouch) {
                    AppPreferences.getInstance().setWebDebugMode(isChecked);

                    // WebView.setWebContentsDebuggingEnabled exists from API level 19, so older
                    // devices only get the saved preference.
                    if (Build.VERSION.SDK_INT >= 19) {
                        WebView.setWebContentsDebuggingEnabled(isChecked);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Rapid repeat clicks, as judged by ClickUtils, are dropped before any id is checked.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (view.getId() == R.id.rl_app_debug) {
            // Toggling goes through onCheckedChanged, which by now sees a true tag, so a tap on
            // the app debug row saves the preference and restarts the app.
            appDebugSwitch.toggle();
        } else if (view.getId() == R.id.rl_app_web_debug) {
            appWebDebugSwitch.toggle();
        } else if (view.getId() == R.id.rl_debug_web) {
            startWebDebug();
        } else if (view.getId() == R.id.rl_application_detail_setting) {
            DeviceUtils.openAppSettings(this);
        } else if (view.getId() == R.id.rl_debug_database) {
            // The first argument is used as the clip label and log prefix; the second is the
            // copied text, which may be null if its fillDeviceInfo step threw.
            copyToClipboard("copy_debug_database_url", debugDatabaseUrl);
        } else if (view.getId() == R.id.rl_user_info) {
            copyToClipboard("copy_user_info", userInfo);
        } else if (view.getId() == R.id.rl_device_info) {
            copyToClipboard("copy_device_info", deviceInfo);
        } else if (view.getId() == R.id.rl_screen_info) {
            copyToClipboard("copy_screen_info", screenInfo);
        } else if (view.getId() == R.id.rl_hot_patching) {
            copyToClipboard("copy_hot_patching", hotPatchingId);
        } else if (view.getId() == R.id.rl_push) {
            copyToClipboard("copy_push_id", pushId);
        } else if (view.getId() == R.id.rl_access_token) {
            copyToClipboard("copy_access_token", accessToken);
        } else if (view.getId() == R.id.btn_test_class_room) {
            showJoinRoomDialog();
        } else if (view.getId() == R.id.btn_test_click) {
            ARouter.getInstance().build("/room/device/detection/activity")
                    .navigation(this);
        } else if (view.getId() == R.id.btn_web_click) {
            // Reads the first clipboard item; an empty clipboard or an item without text throws
            // here and lands in the catch.
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                String url = clip.getItemAt(0).getText().toString();
                // A link opens the web route with network cache mode off; other text shows a
                // warning toast with the same message as the catch path.
                if (LinkValidator.isLink(url)) {
                    ToastUtil.makeText(this, url, Toast.LENGTH_SHORT).show();

                    ARouter.getInstance().build("/common/web/activity")
                            .withString("url", url)                // 链接
                            .withBoolean("isCacheModeByNetwork", false)
                            .navigation(this);
                } else {
                    ToastUtils.warning(this, "去复制一个网址吧").show();
                }
            } catch (Exception ignored) {
                ToastUtils.info(this, "去复制一个网址吧").show();
            }
        }
    }

    /**
     * Logs the value, sets it as the primary clip and then shows a success toast; if any step
     * throws, the toast is skipped and nothing is reported.
     */
    private void copyToClipboard(String tag, String content) {
        try {
            Logger.debug(tag + " : " + content);
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText(tag, content));
            ToastUtils.info(this, getString(R.string.main_debug_prompt_information_copy_success)).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * These helpers read and write the given instance's fields, so passing null throws a
     * NullPointerException.
     */
    public static int getRoomType(DActivity instance) {
        return instance.roomType;
    }

    public static int getRoomRole(DActivity instance) {
        return instance.roomRole;
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static int setRoomType(DActivity instance, int roomType) {
        instance.roomType = roomType;
        return roomType;
    }

    public static int setRoomRole(DActivity instance, int roomRole) {
        instance.roomRole = roomRole;
        return roomRole;
    }

    /**
     * Reads the adb_enabled secure setting with a default of 0; a value above 0 copies the browser
     * inspect address, otherwise a dialog offers to open developer settings.
     */
    private void startWebDebug() {
        boolean UsbDebugOn = Settings.Secure.getInt(this.getContentResolver(), "adb_enabled", 0) > 0;
        if (UsbDebugOn) {
            copyToClipboard("copy_debug_web_inspect", "chrome://inspect");
        } else {
            AppAlertDialog.Builder builder = new AppAlertDialog.Builder(this);
            builder.setTitle(getString(R.string.main_alert_dialog_developer_prompt_title))
                    .setMessage(getString(R.string.main_alert_dialog_developer_prompt_content))
                    .setPositiveButton(getString(R.string.main_alert_dialog_developer_prompt_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).setNegativeButton(getString(R.string.main_alert_dialog_developer_prompt_open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DeviceUtils.openDevelopmentSettings(DActivity.this);
                        }
                    });
            Dialog dialog = builder.create();
            // Not cancelable, so Back does not close it; one of its two buttons must be used.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
