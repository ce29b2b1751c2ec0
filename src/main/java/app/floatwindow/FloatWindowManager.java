/*
 * Shows a draggable overlay button above the app's activities and turns taps on it into a feedback
 * report. getInstance builds one shared manager from the application context. The constructor
 * inflates the view, sets up the overlay layout params and registers lifecycle callbacks. Each
 * time an activity resumes, shouldShow checks the activity's simple class name against the name
 * list and calls show or hide. Touches pass first through the gesture detector: a long press opens
 * the settings route, and a single tap screenshots the current activity and opens the feedback
 * route. The same touches then drag the window, and on release it slides to the nearer side edge.
 * destroy detaches everything and clears the singleton.
 */
package app.floatwindow;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.alibaba.android.arouter.facade.Postcard;
import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_main.R;

import app.common.ui.AppPreferences;
import app.common.ui.BitmapUtils;
import app.common.ui.ScreenshotUtils;
import app.util.ActivityUtils;
import app.util.CaptureSettings;
import app.util.ClickUtils;
import app.util.ScreenUtils;
import app.webbridge.CacheManager;
import permission.PermissionHelper;
import router.Router;
import stack.ActivityStack;
import util.feedback.VibratorUtils;

public class FloatWindowManager {
    /**
     * Finger offset inside the view at ACTION_DOWN, in view coordinates. It is subtracted from the
     * raw position so the view does not jump to put its corner under the finger, and it is reset
     * to 0 on ACTION_UP.
     */
    public float touchDownX;
    public float touchDownY;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public View floatView;
    public Context context;
    /**
     * Subtracted from raw Y in handleTouch and from the display height in show, so vertical
     * positions are measured below the status bar.
     */
    public int statusBarHeight;
    /**
     * Last finger position on screen, with Y already shifted up by statusBarHeight.
     */
    public float rawX;
    public float rawY;
    /**
     * Read once at construction and used only by the snap-to-edge step in handleTouch.
     */
    public int screenWidth;

    public GestureDetector gestureDetector;
    public ActivityWatcher lifecycleCallbacks;
    public ValueAnimator animator;

    /**
     * With whitelistMode true, the listed simple class names are the only activities that show the
     * button. With it false, they are the ones that hide it. A null array shows it everywhere.
     */
    public String[] activityNames;
    public boolean whitelistMode;
    /**
     * When true, onActivityStopped skips hiding, so the overlay stays up while the app is in the
     * background.
     */
    public boolean keepVisible;
    public static FloatWindowManager instance;

    public class GestureHandler extends GestureDetector.SimpleOnGestureListener{
        @Override
        public void onLongPress(MotionEvent e) {
            // 长按，跳转至设置界面
            Router.getInstance().build("/main/setting/activity").navigation(context);
            VibratorUtils.vibrate2(context, 20L);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            // When ClickUtils.isFastClick reports a rapid repeat, the tap ends here with no
            // navigation or screenshot.
            if (ClickUtils.isFastClick()) {
                return super.onSingleTapConfirmed(e);
            }
            try {
                //检测有无悬浮窗
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                    PermissionHelper.with(ActivityStack.getInstance().getCurrentActivity()).request(Manifest.permission.SYSTEM_ALERT_WINDOW);
                    return super.onSingleTapConfirmed(e);
                }
                Postcard postcard = Router.getInstance().build("/main/feedback/activity");
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                postcard.withString("path", activity.getLocalClassName());
                // The screenshot is taken before navigating so it shows the activity the user
                // tapped over. If saving fails, the postcard carries only "path" and no
                // "screenshotUrl".
                Bitmap bitmap = ScreenUtils.takeScreenshot(activity, CaptureSettings.getInstance().getCaptureOption());
                String screenshotFileName = ScreenshotUtils.createFileName();
                if (BitmapUtils.saveBitmap(CacheManager.getFeedbackPath(), screenshotFileName, bitmap, false, 100)){
                    postcard.withString("screenshotUrl", CacheManager.getFeedbackPath() + screenshotFileName);
                }
                // Required because the context here is the application context, and Android starts
                // an activity from a non-Activity context only with FLAG_ACTIVITY_NEW_TASK.
                postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                postcard.navigation(context);
                // 跳转至反馈页面
                VibratorUtils.vibrate2(context, 20L);
            } catch (Exception e2) {
                // Any failure along the way is only printed, and the tap still returns the default
                // result.
                e2.printStackTrace();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * 注册activity切换事件
     */
    public class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Visibility is re-evaluated on every resume, so moving between listed and unlisted
            // activities toggles the button.
            if (shouldShow(activity)) {
                show();
            }
            else {
                hide();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Once the app is no longer in the foreground, the overlay is made invisible unless
            // keepVisible is set. Without this, the overlay window would remain on top of other
            // apps.
            if (!keepVisible && !ActivityUtils.isAppForeground(activity)) {
                hide();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public FloatWindowManager(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, new GestureHandler());
        statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        lifecycleCallbacks = new ActivityWatcher();
        // Registered on the application, so it sees every activity until destroy unregisters it.
        MyApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // initView must run here, because show, hide and handleTouch all use floatView,
        // layoutParams and windowManager.
        initView();
        init();
    }

    private void updateLayoutPosition() {
        // Example: the finger went down at local (20, 15) and is now at raw (300, 524) with a
        // status bar of 24. rawY is then 500, so the window moves to x=280, y=485.
        layoutParams.x = (int) (rawX - touchDownX);
        layoutParams.y = (int) (rawY - touchDownY);
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    private void setWindowX(int x) {
        layoutParams.x = x;
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    private void setWindowY(int y) {
        layoutParams.y = y;
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    // The first call builds the manager with the application context. It sets the
                    // name whitelist and turns keepVisible off. Later calls return the same object
                    // until destroy sets instance back to null.
                    instance = new FloatWindowManager(MyApplication.getInstance().getApplicationContext());

                    // 设置白名单
                    instance.setWhitelist(true,
                            "AddressAreaActivity",
                            "DActivity",
                            "DeviceDetectionActivity",
                            "LessonHistoryActivity",
                            "LessonScheduleActivity",
                            "MainActivity",
                            "MyAddressActivity",
                            "MyAddressSaveActivity",
                            "MyBabyActivity",
                            "MyBabySaveActivity",
                            "MyCourseActivity",
                            "MyOrderActivity",
                            "MyPhoneChangeActivity",
                            "MyUserProfileActivity",
                            "MyPhoneBindActivity",
                            "SettingActivity",
                            "StatusDetailWebActivity",
                            "StatusSendActivity",
                            "WebActivity");
                    // 不保持显示
                    instance.setKeepVisible(false);
                }
            }
        }
        return instance;
    }

    private void init() {
    }

    private void initView() {
        floatView = LayoutInflater.from(context).inflate(R.layout.main_float_window_feedback, null);
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return handleTouch(e);
            }
        });

        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
        // The overlay window type depends on the API level: TYPE_APPLICATION_OVERLAY from O,
        // TYPE_TOAST from KitKat, and TYPE_PHONE below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the activity underneath the button.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // START|TOP makes x and y offsets from the top-left corner, which is what the drag and
        // snap arithmetic assumes.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public boolean show() {
        boolean isSuccess = false;
        try {
            // Returns true whenever permission is granted, even if the feedback preference is off
            // and nothing is shown. Any exception leaves the result false.
            if (PermissionHelper.with(ActivityStack.getInstance().getCurrentActivity()).isGranted()) {
                if (AppPreferences.getInstance().isFeedbackFloatWindow()) {
                    // The view is added only while detached. Later calls just make it visible
                    // again, keeping its last position.
                    if (floatView.getParent() == null) {
                        DisplayMetrics dm = new DisplayMetrics();
                        windowManager.getDefaultDisplay().getMetrics(dm);
                        // First placement is at the right side, a third of the way down the area
                        // below the status bar. For example, a height of 1920 and a bar of 72 give
                        // y=616.
                        layoutParams.x = dm.widthPixels;
                        layoutParams.y = (dm.heightPixels - statusBarHeight) / 3;

                        windowManager.addView(floatView, layoutParams);
                    }
                    floatView.setVisibility(View.VISIBLE);
                }
                isSuccess = true;
            }
        }
        catch (Exception e) {
            // ignore
        }
        return isSuccess;
    }

    public void hide() {
        if (floatView != null) {
            // Only the visibility changes; the window stays attached, so the next show keeps its
            // position.
            floatView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean handleTouch(MotionEvent e) {
        if (gestureDetector != null) {
            // The detector sees every event before the drag logic, so taps and long presses are
            // detected while drags still move the window. Returning true keeps the whole gesture
            // coming to this view.
            gestureDetector.onTouchEvent(e);
        }
        rawX = e.getRawX();
        rawY = e.getRawY() - statusBarHeight;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = e.getX();
                touchDownY = e.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                updateLayoutPosition();
                break;

            case MotionEvent.ACTION_UP:
                // 移动到边界
                int endPos = layoutParams.x * 2 + floatView.getWidth() > screenWidth ? screenWidth - floatView.getWidth() : 0;;
                // With no target object this animates a plain int from the current x to endPos.
                // Each frame is applied through setWindowX.
                animator = ObjectAnimator.ofInt(layoutParams.x, endPos);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int x = (int) animation.getAnimatedValue();
                        if (layoutParams != null && windowManager != null && floatView != null) {
                            setWindowX(x);
                        }
                    }
                });
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listeners and the field once the slide ends, so the next
                        // release starts from a fresh animator.
                        if (animator != null) {
                            animator.removeAllUpdateListeners();
                            animator.removeAllListeners();
                            animator = null;
                        }
                    }
                });
                animator.setDuration(300).start();
                touchDownX = touchDownY = 0;
                break;

            default:
                break;
        }
        return true;
    }

    public void destroy() {
        // removeView runs only while the view is attached. Clearing instance makes the next
        // getInstance build a new manager and register new callbacks.
        if (floatView.getParent() != null) {
            windowManager.removeView(floatView);
        }
        if (lifecycleCallbacks != null) {
            MyApplication.getInstance().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        instance = null;
    }

    public void setAlpha(float alpha) {
        floatView.setAlpha(alpha);
    }

    /**
     * Stores the given array as is; later changes to it affect shouldShow.
     */
    public void setWhitelist(boolean whitelist, @NonNull String... activityNames) {
        whitelistMode = whitelist;
        this.activityNames = activityNames;
    }

    public void setKeepVisible(boolean keepVisible) {
        this.keepVisible = keepVisible;
    }

    private boolean shouldShow(Activity activity) {
        if (activityNames == null) {
            return true;
        }
        for (String name : activityNames) {
            // Exact, case-sensitive match on the simple class name, so activities in different
            // packages with the same name are treated alike.
            if (name.equals(activity.getClass().getSimpleName())) {
                return whitelistMode;
            }
        }
        return !whitelistMode;
    }
}
