/*
 * A settings screen that shows the app version and cache size and offers toggles for push
 * notifications, a floating feedback window and debug mode, plus rows that open web pages,
 * feedback, device detection and logout. The cache size is measured on a worker thread and posted
 * back through the Handler field by message code, so the label is only touched on the main thread.
 * Push and floating-window switches use their view tag to tell user taps from programmatic
 * rollbacks, and failed push calls undo both the switch and the stored preference. onCreate must
 * call initViews before the other setup steps, which read the fields it assigns.
 */
package com.welvinor.module_main.activity;

import toast.ToastUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_base.utils.NotificationUtils;
import com.welvinor.module_main.R;

import java.io.File;

import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;

import app.update.UpdateDownloadCallback;
import app.update.VersionUpdateChecker2;
import app.update.UpdateDialogCreator;
import app.update.DefaultUpdateStrategy;

import org.lzh.framework.updatepluginlib.UpdateBuilder;

import app.util.ClickUtils;
import app.util.NetworkUtils;
import app.util.PermissionPromptDialog;
import app.util.DeviceInfo;
import app.util.VersionInfo;
import app.util.StatusBarUtils;
import app.util.ToastUtil;
import app.util.ActivityUtils;
import app.util.FileUtils;
import app.config6.AppConstants;
import app.status.config.StatusConstants;
import app.floatwindow.FloatWindowManager;
import app.webbridge.CacheManager;
import app.dialog.AppAlertDialog;
import router.Router;

/**
 * Registered with ARouter under this path, so other modules open the screen by path string instead
 * of by class reference.
 */
@Route(path = "/main/setting/activity", name = "设置")
public class SettingActivity extends BaseBackSwipeActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onCreate and cleared in onDestroy, so it is non-null only while an instance of
     * this screen is between those two calls.
     */
    public static SettingActivity mInstance;
    /**
     * Each row is filled by initViews and registered with this activity as click listener; onClick
     * tells them apart by view id.
     */
    public LinearLayout versionLayout, cacheLayout, pushLayout, feedbackFloatLayout, aboutUsLayout, privacyPolicyLayout, userTermLayout, feedbackLayout;
    public LinearLayout projectionScreenLayout, deviceDetectionLayout, logoutLayout, debugLayout;
    public TextView versionCountView, cacheCountView;
    /**
     * debugSwitch is assigned only by initDebugView when debug mode is on, so it stays null
     * otherwise.
     */
    public SwitchButton pushSwitch, feedbackFloatSwitch, debugSwitch;
    public View debugOpenView, logoutView;

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper and its handleMessage runs on the UI thread even when messages are sent from the
     * worker thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 3 is sent by clearCache's worker after the files are removed; it starts a
                // new size scan, whose result comes back as code 1 with the cleared toast.
                case 3:
                    refreshCacheSize(SettingActivity.this, true);
                    break;
                case 1:
                    ToastUtils.success(SettingActivity.this, getString(R.string.main_setting_cache_success)).show();
                    getCacheCountView(SettingActivity.this).setText((String) msg.obj);
                    break;
                // Code 2 is the silent result of the scan started by initCacheSize on screen open.
                case 2:
                    getCacheCountView(SettingActivity.this).setText((String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.main_activity_setting);
        initTopBarForLeftIcon(getString(R.string.main_title_setting), 0);
        StatusBarUtils.setStatusBar(this);
        setAllIconTextViewsFont();
        initViews();
        updateLogoutVisibility();
        showVersion();
        initCacheSize();
        initPushSwitch();
        initFeedbackFloatSwitch();
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SettingActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SettingActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * Static entry point used by the Handler to reach updateCacheSize on a given instance.
     */
    public static void refreshCacheSize(SettingActivity activity, boolean showClearedToast) {
        activity.updateCacheSize(showClearedToast);
    }

    /**
     * Measures the cache folders on a worker thread and posts the formatted size to the Handler;
     * whether code 1 or 2 is used decides if the cleared toast appears.
     */
    private void updateCacheSize(final boolean showClearedToast) {
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Placeholder text kept as the result when any path lookup or size scan
                    // throws; clearCache compares the label against this same string.
                    String cacheSize = getString(R.string.main_setting_cache_count);
                    try {
                        File webviewCacheDir = new File(CacheManager.getCacheBasePath(SettingActivity.this));

                        File hydrusCacheDir = new File(CacheManager.getHydrusPath());
                        File filesHydrusFile = new File(CacheManager.getFilesHydrusPath());

                        // The files folder is added only when it is a different path from the
                        // other folder, so one directory is not counted twice; if both paths are
                        // equal, the total is just the WebView cache plus that one folder.
                        cacheSize = FileUtils.formatMegabytes(FileUtils.getDirSize(webviewCacheDir) +
                                FileUtils.getDirSize(hydrusCacheDir) + (filesHydrusFile.equals(hydrusCacheDir) ? 0 : FileUtils.getDirSize(filesHydrusFile)));
                    } catch (Exception e) {

                    }
                    // Reached with the placeholder still set when the scan above failed, so the
                    // label then shows the placeholder text.
                    Message message = Message.obtain();
                    // 1 also shows the "cache cleared" toast, 2 only updates the size
                    message.what = showClearedToast ? 1 : 2;
                    message.obj = cacheSize;
                    handler.sendMessage(message);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Without storage permission this only shows the failure toast and asks for the permission;
     * the user must tap the row again after granting it, because nothing here retries the clear.
     */
    private void clearCache() {
        if (!permissionHelper.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            ToastUtils.info(this, getString(R.string.main_setting_cache_failure)).show();
            permissionHelper.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            // When the label still shows the placeholder text, nothing is deleted and the success
            // toast is shown straight away.
            if (!cacheCountView.getText().equals(getString(R.string.main_setting_cache_count))) {
                runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread because deleting whole folders can take a
                        // while; the label is refreshed only after clearAll returns.
                        CacheManager.clearAll(SettingActivity.this);

                        // Routed through the Handler (code 3) so the new scan is started from the
                        // main thread once deletion has finished.
                        handler.sendEmptyMessage(3);
                    }
                });
            } else {
                ToastUtils.success(this, getString(R.string.main_setting_cache_success)).show();
            }
        }
    }

    /**
     * The debug row, its divider and its switch are wired up only while debug mode is stored as
     * on; otherwise they keep their layout visibility and debugLayout stays null.
     */
    private void initDebugView() {
        boolean isDebugMode = AppPreferences.getInstance().isDebugMode();
        if (isDebugMode) {
            debugLayout = (LinearLayout) findViewById(R.id.ll_debug);
            debugLayout.setOnClickListener(this);

            debugSwitch = (SwitchButton) findViewById(R.id.sb_debug);
            debugSwitch.setOnCheckedChangeListener(this);
            // A checked debug switch needs no action in onCheckedChanged; only unchecking it turns
            // debug mode off.
            debugSwitch.setChecked(true);

            debugLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.v_debug).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every row and switch and attaches this activity as their listener; the fields it
     * assigns are used by updateLogoutVisibility, showVersion, initPushSwitch and
     * initFeedbackFloatSwitch, which is why onCreate calls it first.
     */
    private void initViews() {

        debugOpenView = findViewById(R.id.v_debug_open);
        debugOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDebugTapped(SettingActivity.this);
            }
        });
        findViewById(R.id.tv_copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDebugTapped(SettingActivity.this);
            }
        });
        // Silences the click sound of the tap target so repeated taps make no sound.
        debugOpenView.setSoundEffectsEnabled(false);

        versionLayout = (LinearLayout) this.findViewById(R.id.ll_version);
        cacheLayout = (LinearLayout) this.findViewById(R.id.ll_cache);
        pushLayout = (LinearLayout) this.findViewById(R.id.ll_push);
        feedbackFloatLayout = (LinearLayout) this.findViewById(R.id.ll_feedback_float_window);
        aboutUsLayout = (LinearLayout) this.findViewById(R.id.ll_about_us);
        privacyPolicyLayout = (LinearLayout) this.findViewById(R.id.ll_privacy_policy);
        userTermLayout = (LinearLayout) this.findViewById(R.id.ll_user_term);
        feedbackLayout = (LinearLayout) this.findViewById(R.id.ll_feedback);
        projectionScreenLayout = (LinearLayout) this.findViewById(R.id.ll_projection_screen_tools);
        deviceDetectionLayout = (LinearLayout) this.findViewById(R.id.ll_device_detection);
        logoutLayout = (LinearLayout) this.findViewById(R.id.ll_logout);
        logoutView = findViewById(R.id.v_logout);

        versionCountView = (TextView) this.findViewById(R.id.tv_version_count);
        cacheCountView = (TextView) this.findViewById(R.id.tv_cache_count);

        pushSwitch = (SwitchButton) this.findViewById(R.id.sb_push);
        pushSwitch.setOnCheckedChangeListener(this);
        feedbackFloatSwitch = (SwitchButton) this.findViewById(R.id.sb_feedback_float_window);
        feedbackFloatSwitch.setOnCheckedChangeListener(this);

        versionLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        pushLayout.setOnClickListener(this);
        feedbackFloatLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        userTermLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        projectionScreenLayout.setOnClickListener(this);
        deviceDetectionLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        initDebugView();

        // Long-pressing the version row shows the build info and the version code joined by an
        // underscore; returning true stops a normal click from also firing.
        versionLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                VersionInfo versionInfo = new VersionInfo();
                ToastUtil.makeText(SettingActivity.this, versionInfo.getBuildInfo() + "_" + ActivityUtils.getVersionCode(SettingActivity.this), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * Only hides the logout row and its divider when no user is logged in; it never makes them
     * visible again.
     */
    private void updateLogoutVisibility() {
        boolean logined = SessionManager.getInstance().isLoggedInWithUser();

        if (!logined) {
            logoutView.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a confirmation dialog that cannot be dismissed by back or outside touch, so the user
     * must pick a button; the cancel button has no action of its own.
     */
    private void showLogoutDialog() {
        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(SettingActivity.this);
        builder.setTitle(getString(R.string.main_alert_dialog_app_prompt_title))
                .setMessage(getString(R.string.main_alert_dialog_app_prompt_content))
                .setNegativeButton(getString(R.string.main_alert_dialog_app_prompt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getString(R.string.main_alert_dialog_app_prompt_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs out, shows the notice and closes this screen, in that order.
                        SessionManager.getInstance().logout(SettingActivity.this);

                        ToastUtils.info(SettingActivity.this, getString(R.string.main_info_logout_prompt)).show();

                        finish();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Together these define the threshold: debugTapCount taps within debugTapIntervalMs
     * milliseconds.
     */
    public int debugTapCount = 10;
    public long debugTapIntervalMs = 5000;
    /**
     * Created lazily on the first counted tap and reset to null after the threshold is reached, so
     * counting then starts over from an empty history.
     */
    public long[] debugTapTimes;

    /**
     * Static entry point used by the click listeners in initViews.
     */
    public static void onDebugTapped(SettingActivity o) {
        o.countDebugTap();
    }

    // Keeps the last debugTapCount tap times and reacts when they all fall within debugTapIntervalMs
    private void countDebugTap() {
        // While debug mode is already on, taps are not recorded; only the already-on toast is
        // shown.
        boolean isDebugMode = AppPreferences.getInstance().isDebugMode();
        if (isDebugMode) {
            ToastUtil.makeText(SettingActivity.this, R.string.main_debug_prompt_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        if (debugTapTimes == null) {
            // New slots start at zero, so until debugTapCount taps have been stored the oldest
            // slot is zero and, once uptime exceeds the window, the check below fails.
            debugTapTimes = new long[debugTapCount];
        }

        // Shifts every stored time one slot toward index 0, dropping the oldest, so the array
        // always holds the latest taps in order.
        System.arraycopy(debugTapTimes, 1, debugTapTimes, 0, debugTapTimes.length - 1);
        debugTapTimes[debugTapTimes.length - 1] = SystemClock.uptimeMillis();

        // Compares the oldest of the stored taps with the window. Example with 10 and 5000: if the
        // first of the last ten taps was at 20000 ms and the tenth at 24000 ms, 20000 >= 24000 -
        // 5000 holds and the toast appears; if the first was at 18000 ms it fails and the next tap
        // tries again.
        if (debugTapTimes[0] >= (SystemClock.uptimeMillis() - debugTapIntervalMs)) {
            // Reaching the threshold only resets the history and shows a toast; this method does
            // not change any stored preference.
            debugTapTimes = null;
            ToastUtil.makeText(SettingActivity.this, R.string.main_debug_prompt_not_test, Toast.LENGTH_SHORT).show();
        }
    }

    private void initCacheSize() {
        updateCacheSize(false);
    }

    /**
     * Reconciles the stored push preference with the system notification setting. When they match,
     * the stored value is shown. When notifications are on but the preference is off, the switch
     * shows off. When notifications are off but the preference is on, the preference is reset to
     * false.
     */
    private void initPushSwitch() {
        try {
            boolean isPushEnabled = AppPreferences.getInstance().isPushEnabled();
            if (isPushEnabled == NotificationUtils.isNotificationEnabled(this)) {
                pushSwitch.setChecked(isPushEnabled);
            } else if (NotificationUtils.isNotificationEnabled(this)) {
                pushSwitch.setChecked(isPushEnabled);
            } else if (isPushEnabled) {
                AppPreferences.getInstance().setPushEnabled(false);
                pushSwitch.setChecked(false);
            }
            // Set only after the setChecked calls above; before this the tag is null, so if the
            // listener runs during those calls, unboxing the tag throws inside its try block and
            // no push call is made.
            pushSwitch.setTag(true);
        } catch (Exception e) {

        }
    }

    /**
     * Applies the stored floating-window preference to the switch and then marks the switch as
     * ready for user changes, in the same order as initPushSwitch.
     */
    private void initFeedbackFloatSwitch() {
        try {
            boolean isFeedbackFloatWindowEnabled = AppPreferences.getInstance().isFeedbackFloatWindow();
            feedbackFloatSwitch.setChecked(isFeedbackFloatWindowEnabled);
            feedbackFloatSwitch.setTag(true);
        } catch (Exception e) {

        }
    }

    private void showVersion() {
        String version = ActivityUtils.getVersionName(this);
        // Inserts the installed version name into the localized format string.
        versionCountView.setText(getString(R.string.main_current_version_param, version));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 9845, push is turned on only if notifications are now enabled;
        // otherwise the switch and preference are left as they were.
        if (requestCode == 9845 && NotificationUtils.isNotificationEnabled(this)) {
            // A false tag makes onCheckedChanged skip its own enable path for this change, since
            // enabling is done directly below, and then re-arm the tag.
            pushSwitch.setTag(false);
            pushSwitch.setChecked(true);
            AppPreferences.getInstance().setPushEnabled(true);
            PushAgent.getInstance(this).enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String s, String s1) {
                    // The push callback is not assumed to arrive on the main thread, so the
                    // rollback of the switch is posted to the UI thread.
                    SettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Tag is set to false again before the rollback so the listener does
                            // not treat setChecked(false) as a user tap and call disable.
                            getPushSwitch(SettingActivity.this).setTag(false);
                            getPushSwitch(SettingActivity.this).setChecked(false);
                            AppPreferences.getInstance().setPushEnabled(false);

                            ToastUtils.error(SettingActivity.this, getString(R.string.common_btn_failure)).show();
                        }
                    });
                }
            });
        }
    }

    public static SwitchButton getPushSwitch(SettingActivity o) {
        return o.pushSwitch;
    }

    public static TextView getCacheCountView(SettingActivity o) {
        return o.cacheCountView;
    }

    // A switch tag of false marks a programmatic change, which is skipped once and then re-armed
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // Only unchecking the debug switch has an effect: the row is hidden, debug and web debug
        // are turned off, and an app-level debug flag forces a restart.
        if (buttonView.getId() == R.id.sb_debug) {
            if (!isChecked) {
                findViewById(R.id.v_debug).setVisibility(View.GONE);
                debugLayout.setVisibility(View.GONE);
                AppPreferences.getInstance().setDebugMode(false);
                ToastUtil.makeText(SettingActivity.this, R.string.main_debug_prompt_close, Toast.LENGTH_SHORT).show();

                if (AppPreferences.getInstance().isWebDebugMode()) {
                    AppPreferences.getInstance().setWebDebugMode(false);
                }

                if (AppPreferences.getInstance().isAppDebug()) {
                    AppPreferences.getInstance().setAppDebug(false);
                    // Restarts through the launcher activity when one is found; otherwise the user
                    // is told to restart and the process is ended at once.
                    Class mainActivity = ActivityUtils.getLauncherActivity(this);
                    if (mainActivity != null) {
                        ActivityUtils.restartApp(this, mainActivity);
                    } else {
                        ToastUtil.makeText(SettingActivity.this, R.string.main_debug_prompt_manual_operation_restart_application, Toast.LENGTH_SHORT).show();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }
            }
        } else if (buttonView.getId() == R.id.sb_push) {
            try {
                // Any tag other than a Boolean (including null) makes this cast throw, and the
                // catch below ignores the change.
                boolean notify = (boolean) buttonView.getTag();
                if (notify) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtils.warning(this, getString(R.string.common_response_code_not_network_available_0)).show();
                        // Reverted from inside the listener: the switch does not call it again, so
                        // the tag stays true for the next tap.
                        pushSwitch.setChecked(!isChecked);
                        return;
                    }
                    // Turning push on while system notifications are off opens the permission
                    // prompt instead and puts the switch back; onActivityResult completes the
                    // change if the user enables them.
                    if (isChecked && !NotificationUtils.isNotificationEnabled(this)) {
                        Dialog dialog = new PermissionPromptDialog().createDialog(this, "android.permission.NOTIFICATION", true).create();
                        dialog.setCancelable(false);
                        dialog.show();

                        pushSwitch.setChecked(!isChecked);
                        return;
                    }

                    // The preference is written before the push service answers, so on failure the
                    // callbacks below must write the opposite value back.
                    AppPreferences.getInstance().setPushEnabled(isChecked);
                    if (isChecked) {
                        PushAgent.getInstance(this).enable(new IUmengCallback() {
                            @Override
                            public void onSuccess() {
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.info(SettingActivity.this, getString(R.string.main_setting_push_prompt_receive)).show();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String s, String s1) {
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rolls back the switch and preference to the state before
                                        // the tap, with a false tag so the listener does not turn
                                        // this into a disable call.
                                        getPushSwitch(SettingActivity.this).setTag(false);
                                        getPushSwitch(SettingActivity.this).setChecked(!isChecked);
                                        AppPreferences.getInstance().setPushEnabled(!isChecked);
                                        ToastUtils.error(SettingActivity.this, getString(R.string.common_btn_failure)).show();
                                    }
                                });
                            }
                        });
                    } else {
                        PushAgent.getInstance(this).disable(new IUmengCallback() {
                            @Override
                            public void onSuccess() {
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.info(SettingActivity.this, getString(R.string.main_setting_push_prompt_no_receive)).show();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String s, String s1) {
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same rollback as the enable failure, undoing a turn-off
                                        // that the push service rejected.
                                        getPushSwitch(SettingActivity.this).setTag(false);
                                        getPushSwitch(SettingActivity.this).setChecked(!isChecked);
                                        AppPreferences.getInstance().setPushEnabled(!isChecked);
                                        ToastUtils.error(SettingActivity.this, getString(R.string.common_btn_failure)).show();
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // A programmatic change was skipped; re-arming the tag lets the next tap be
                    // handled normally.
                    pushSwitch.setTag(true);
                }
            } catch (Exception e) {

            }
        } else if (buttonView.getId() == R.id.sb_feedback_float_window) {
            try {
                boolean notify = (boolean) buttonView.getTag();
                if (notify) {
                    // Saved first, then rolled back below if the window cannot be shown.
                    AppPreferences.getInstance().setFeedbackFloatWindow(isChecked);
                    if (isChecked) {
                        // show() returning false is handled as a missing overlay permission. The
                        // switch and preference are rolled back before the decline handling runs
                        // (from inside the listener, which the switch does not call again).
                        if (FloatWindowManager.getInstance().show()) {
                            ToastUtils.info(this, getString(R.string.main_setting_feedback_prompt_open)).show();
                        } else {
                            feedbackFloatSwitch.setChecked(!isChecked);
                            AppPreferences.getInstance().setFeedbackFloatWindow(!isChecked);
                            onPermissionReallyDeclined("android.permission.SYSTEM_ALERT_WINDOW");
                        }
                    } else {
                        // Turning the switch off removes the window immediately and needs no
                        // permission check.
                        FloatWindowManager.getInstance().destroy();
                        ToastUtils.info(this, getString(R.string.main_setting_feedback_prompt_close)).show();
                    }
                } else {
                    // Re-arms the floating-window switch after a skipped programmatic change, like
                    // the push branch.
                    feedbackFloatSwitch.setTag(true);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        super.onPermissionGranted(permissionName);
        for (String s : permissionName) {
            if (s.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                feedbackFloatSwitch.setTag(false);
                feedbackFloatSwitch.setChecked(true);
                AppPreferences.getInstance().setFeedbackFloatWindow(true);
                FloatWindowManager.getInstance().show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are dropped before any branch runs, so double
        // taps do not start two update checks or open a page twice.
        if (ClickUtils.isFastClick()) return;
        if (v.getId() == R.id.ll_version) {
            // Update checks need storage permission; without it only the request is made and the
            // user must tap again after granting.
            if (permissionHelper.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                // While a download is in progress, a new check is not started; only the
                // in-progress toast is shown.
                if (UpdateDownloadCallback.isDownloading()) {
                    ToastUtils.info(this, getString(R.string.common_update_loading_prompt)).show();
                } else {
                    UpdateBuilder.create().updateChecker(new VersionUpdateChecker2()).strategy(new DefaultUpdateStrategy()).updateDialogCreator(new UpdateDialogCreator(true)).check();
                }
            } else {
                permissionHelper.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } else if (v.getId() == R.id.ll_cache) {
            clearCache();
        } else if (v.getId() == R.id.ll_push) {
            // Tapping the push row toggles its switch, which then goes through onCheckedChanged
            // with a true tag as if the switch itself were tapped.
            pushSwitch.toggle();
        } else if (v.getId() == R.id.ll_about_us) {
            // Web pages open through one shared web activity route, with the page address and
            // title passed as string extras.
            Router.getInstance().build("/common/web/activity").withString("url", StatusConstants.ABOUT_URL).withString("title", getString(R.string.main_title_about_us)).navigation(this);
        } else if (v.getId() == R.id.ll_user_term) {
            Router.getInstance().build("/common/web/activity").withString("url", AppConstants.termsUrl).withString("title", getString(R.string.main_title_user_term)).navigation(this);
        } else if (v.getId() == R.id.ll_privacy_policy) {
            Router.getInstance().build("/common/web/activity").withString("url", AppConstants.privacyUrl).withString("title", getString(R.string.main_title_privacy_policy)).navigation(this);
        } else if (v.getId() == R.id.ll_feedback) {
            Router.getInstance().build("/main/feedback/activity").navigation(this);
        } else if (v.getId() == R.id.ll_projection_screen_tools) {
            // The guide address is a format string filled with the device's URL parameter before
            // it is passed on.
            Router.getInstance().build("/common/web/activity").withString("url", String.format(StatusConstants.GUIDE_URL, DeviceInfo.getInstance().getUrlParam())).withString("title", getString(R.string.main_title_guides_ezcast)).navigation(this);
        } else if (v.getId() == R.id.ll_device_detection) {
            Router.getInstance().build("/room/device/detection/activity").navigation(this);
        } else if (v.getId() == R.id.ll_feedback_float_window) {
            // Toggles the switch so the floating-window logic in onCheckedChanged runs, as for the
            // push row.
            feedbackFloatSwitch.toggle();
        } else if (v.getId() == R.id.ll_debug) {
            // Reachable only when initDebugView has registered the debug row, which happens only
            // in debug mode.
            Router.getInstance().build("/main/d/activity").navigation(this);
        } else if (v.getId() == R.id.ll_logout) {
            showLogoutDialog();
        }
    }
}
