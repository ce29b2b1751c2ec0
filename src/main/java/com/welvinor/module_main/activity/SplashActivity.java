/*
 * Shows a fullscreen splash for two seconds, then opens MainActivity or routes the data URI of a
 * VIEW intent through the router. onCreate picks MSG_GO_MAIN or MSG_GO_DEEP_LINK and posts it to
 * handler with a delay. handleMessage enables back-exit, navigates and then finishes this
 * activity. If the intent says an existing task was brought to the front, no splash is shown: a
 * VIEW intent is forwarded at once and the activity finishes without a transition. On a normal
 * start with this activity on top of the stack, it also runs background launch bookkeeping and
 * asks a router service to preload a shop WebView, which onDestroy releases. isViewIntent writes
 * launchUri, and the handler reads it.
 */
package com.welvinor.module_main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_base.utils.NotificationUtils;
import com.welvinor.module_common.R;
import com.welvinor.module_common.route.service.interfaces.ShopPreloadWebService;

import router.Router;

import toast.ToastUtils;

import app.webbridge.CacheManager;

import app.common.ui.AppPreferences;
import app.common.ui.PushClickHandler;
import app.common.ui.SessionManager;

import app.util.ActivityUtils;
import app.util.ToastUtil;

import stack.ActivityStack;

import java.io.File;

/**
 * 开屏页<br>
 * 显示两秒后跳转到主页面，或跳转到外部链接指向的页面。
 */
@Route(name = "欢迎页", path = "/main/splash/activity")
public class SplashActivity extends FragmentActivity {

    /**
     * Message codes for handler. Any code other than MSG_GO_DEEP_LINK also ends in the main screen
     * through the default branch.
     */
    public final int MSG_GO_MAIN = 0x01;
    public final int MSG_GO_DEEP_LINK = 0x02;
    public MyApplication application;
    /**
     * Stays false until the handler processes its first message, so back presses during the
     * two-second wait are ignored.
     */
    public boolean canExit;

    // 记录用户首次点击返回键的时间
    public static long lastBackPressTime;

    /**
     * 为 true 时关闭页面不播放过渡动画
     */
    public boolean finishWithoutAnimation;
    /**
     * Looked up through the router in onCreate. If it stays null, nothing is preloaded and
     * onDestroy has nothing to release.
     */
    public ShopPreloadWebService shopPreloadService;
    public WebView preloadWebView;

    /**
     * Set only after the early-return path in onCreate, so it stays null for an instance that was
     * only brought to the front.
     */
    public static SplashActivity mInstance;

    @Override
    public void finish() {
        // The result is set before super.finish() so that a caller that started this for a result
        // receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        super.finish();
        if (!finishWithoutAnimation) {
            overridePendingTransition(com.welvinor.module_main.R.anim.main_activity_splash_fade_in,
                    com.welvinor.module_main.R.anim.main_activity_splash_fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        if (!canExit) {
            return;
        }
        // Two presses within 2000 ms send the task to the back; the activity is not finished.
        // Example: a press at 10000 stores the time, and a second at 11500 passes because 12000 >
        // 11500. The field is static, so the time carries across instances.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            moveTaskToBack(true);
        } else {
            ToastUtil.makeText(this, getString(com.welvinor.module_main.R.string.main_prompt_application_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Set first, so back presses work once navigation has begun, whichever branch runs.
            canExit = true;
            switch (msg.what) {
                case MSG_GO_DEEP_LINK:
                    // 外部打开的路由拦截
                    if (launchUri == null) {
                        // Falls back to re-reading the intent when launchUri has been cleared.
                        launchUri = getIntent().getData();
                    }
                    Postcard postcard = Router.getInstance().build(launchUri);

                    // Every route except the main screen gets the extra flags from
                    // PushClickHandler.
                    if (!postcard.getPath().equals("/main/activity")) {
                        PushClickHandler.addFlagToPostcard(postcard);
                    }
                    // A link that points back at this splash route would only reopen it, so the
                    // main screen is opened instead.
                    if (!postcard.getPath().equals("/main/splash/activity")) {
                        postcard.navigation(SplashActivity.this, new NavigationCallback() {
                            @Override
                            public void onFound(Postcard postcard) {

                            }

                            // An unknown route shows the degrade prompt and falls back to the main
                            // screen. The other callbacks do nothing.
                            @Override
                            public void onLost(Postcard postcard) {
                                // 路由失败
                                ToastUtils.create(SplashActivity.this, getString(R.string.common_arouter_degrade_service_lost_prompt)).show();
                                goToMain();
                            }

                            @Override
                            public void onArrival(Postcard postcard) {

                            }

                            @Override
                            public void onInterrupt(Postcard postcard) {

                            }
                        });
                    } else {
                        goToMain();
                    }

                    break;
                case MSG_GO_MAIN:
                default:
                    goToMain();
                    break;
            }
            // Runs in every branch right after navigation starts, so the splash never stays in the
            // back stack.
            finish();// 销毁当前Activity
        }
    };

    // 外部打开时携带的链接
    public Uri launchUri;

    private void goToMain() {
        startMainActivity();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Starts MainActivity with an empty extras bundle.
        intent.putExtras(new Bundle());
        startActivity(intent);
    }

    private void checkSdkVersion() {
        // 检查 sdk 版本
        int platformSdk = Build.VERSION.SDK_INT;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate and setContentView, so the first
        // frame is already fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏模式
        super.onCreate(savedInstanceState);

        finishWithoutAnimation = false;

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was resumed. The splash is
        // skipped, and finishWithoutAnimation suppresses the fade transition in finish().
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {

            finishWithoutAnimation = true;

            // 用户之前看到过欢迎页
            if (isViewIntent(getIntent())) {
                handler.sendEmptyMessage(MSG_GO_DEEP_LINK);
            }
            finish();// 销毁当前Activity
            return;
        }

        application = MyApplication.getInstance();
        mInstance = this;

        setContentView(com.welvinor.module_main.R.layout.main_activity_splash);
        // 恢复session
        SessionManager.getInstance().restoreUserInfo();

        // 仅当栈顶为 SplashActivity 时执行启动任务
        if (ActivityStack.getInstance().currentActivity() instanceof SplashActivity) {
            // Runs only when ActivityStack reports this activity as current, so bookkeeping and
            // preloading are skipped otherwise.
            runStartupTasks();
            checkSdkVersion();
            // 预加载商城页面的 WebView
            shopPreloadService = (ShopPreloadWebService) Router.getInstance().build("/shop/preload/web/service").navigation(this);
            if (shopPreloadService != null) {
                preloadWebView = shopPreloadService.preloadWebView(this);
            }
        }

        // A VIEW intent with a non-empty URI path waits 2000 ms and then routes the link. Any
        // other intent waits the same time and opens the main screen.
        if (isViewIntent(getIntent())) {
            handler.sendEmptyMessageDelayed(MSG_GO_DEEP_LINK, 2 * 1000);// 延迟2秒，再打开链接页面
        } else {
            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, 2 * 1000);// 延迟2秒，再移动到主页面
        }
    }

    // 在后台运行 一些启动任务
    private void runStartupTasks() {
        // Each call starts a new thread, so none of this work blocks onCreate.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                int openTimes = AppPreferences.getInstance().getLaunchOpenCount();
                // Counts every launch that reaches the startup tasks.
                AppPreferences.getInstance().setLaunchOpenCount(openTimes + 1);

                String currentVersion = ActivityUtils.getVersionName(SplashActivity.this);
                // The block runs once per version name: only while the stored first-use version
                // differs from the current one.
                if (!currentVersion.equals(AppPreferences.getInstance().getVersionFirstUse())) {
                    // 当前版本第一次启动
                    //校正推送开关状态
                    if (NotificationUtils.isNotificationEnabled(SplashActivity.this)) {
                        // Makes the stored push flag match the system notification setting before
                        // push is enabled.
                        AppPreferences.getInstance().setPushEnabled(true);
                    } else {
                        AppPreferences.getInstance().setPushEnabled(false);
                    }
                    PushAgent.getInstance(SplashActivity.this).enable(null);// 开启推送
                    // 清除当前版本的更新安装包
                    File outdated = new File(CacheManager.getUpdatePath() + "update_v_" + currentVersion);
                    // 判断文件是否存在
                    if (outdated.exists()) {
                        // Deletes the downloaded package named update_v_ plus the current version
                        // under the update path, since that version is the one now running.
                        outdated.delete();
                    }
                    // Recorded last, so if anything above throws, the per-version work repeats on
                    // the next launch.
                    AppPreferences.getInstance().setVersionFirstUse(currentVersion);
                    // 记录版本首次执行完毕
                }
            }
        });
    }

    private static final String INTENT_ACTION_VIEW = "android.intent.action.VIEW";

    /**
     * As a side effect, launchUri is overwritten with the intent's data. Returns true only for the
     * VIEW action with a non-empty URI path.
     */
    private boolean isViewIntent(Intent intent) {
        launchUri = intent.getData();
        return INTENT_ACTION_VIEW.equals(intent.getAction()) && !TextUtils.isEmpty(launchUri.getPath());
    }

    /**
     * Starts a new thread for every Runnable; there is no pool.
     */
    public void runOnWorkThread(Runnable thread) {
        new Thread(thread).start();
    }

    @Override
    public void onDestroy() {
        // Clears the static reference and hands the preloaded WebView back to the service that
        // created it.
        mInstance = null;
        super.onDestroy();
        if (shopPreloadService != null) {
            shopPreloadService.releaseWebView(preloadWebView);
            shopPreloadService = null;
        }
        launchUri = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page and session here, paired with the start calls in onResume.
        MobclickAgent.onPageEnd(SplashActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SplashActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

}
