/*
 * Base activity that the app's screens extend. In onCreate it reads the theme's close animations,
 * sets up the permission helper and status-bar styling, colors the navigation bar, optionally
 * registers with EventBus and reports app start to the push agent; subclasses turn steps off
 * through the three boolean hooks. Permission and activity results are passed to permissionHelper,
 * and this class implements the callbacks that report outcomes. Every initTopBar* method looks up
 * R.id.common_actionbar, stores it in headerLayout, picks a title layout and attaches buttons, and
 * the setActionBar* helpers then rely on headerLayout being set. A double tap on a header view
 * scrolls the first WebView or RecyclerView in the view tree back to the top.
 */
package com.welvinor.module_base.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.welvinor.module_base.R;
import com.welvinor.module_base.view.HeaderLayout;

import java.util.ArrayList;
import java.util.List;

import permissioncallback.PermissionCallbacks;

import app.util.ActivityUtils;
import app.util.IconFont;
import app.util.Logger;
import app.util.PermissionPromptDialog;
import app.util.StatusBarUtils;
import permission.PermissionHelper;
import org.greenrobot.eventbus.EventBus;

/**
 * Silences lint's warning that this activity has no manifest entry; screens use it as a
 * superclass.
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity implements PermissionCallbacks {

    /**
     * Assigned in onCreate from PermissionHelper.getInstance(this); both result forwarders
     * dereference it, so they rely on onCreate having run.
     */
    public PermissionHelper permissionHelper;
    /**
     * Set by setViewDoubleClickReturnTop to the first WebView or RecyclerView it finds; the
     * double-tap handler reads this field at tap time, so a later call that finds another view
     * also redirects listeners installed earlier.
     */
    public View scrollableView;//要响应在双击事件的view

    /**
     * Reassigned by every initTopBar* method; setActionBarTitle and the other setActionBar*
     * helpers use it with no null check, so one of those methods must run first.
     */
    public HeaderLayout headerLayout;

    /**
     * Read once in onCreate; returning false skips initPermissions and with it the status-bar
     * styling.
     */
    public boolean shouldInitPermissions() {
        return true;
    }
    /**
     * Read in both onCreate and onDestroy, so the value must stay the same for the activity's
     * whole life or register and unregister would not pair up.
     */
    public boolean isEventBusEnabled() { return false; }

    /**
     * When true on API 21 or later, onCreate paints the navigation bar with R.color.theme_color;
     * setNavigationBarColor does not exist below 21.
     */
    public boolean isNavBarColored() {
        return true;
    }

    /**
     * Close-animation resources read from the theme by loadAnimStyles and passed by finish to
     * overridePendingTransition; 0 means the theme gave none, which overridePendingTransition
     * treats as no animation.
     */
    public int enterAnimRes;
    public int exitAnimRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the theme as it is at this point, so a theme that a subclass sets after calling
        // super.onCreate is not seen.
        loadAnimStyles();
        // Created before the permission hook runs and before any result callback can arrive; the
        // result forwarders need it non-null.
        permissionHelper = PermissionHelper.getInstance(this);

        if (shouldInitPermissions()) initPermissions();

        if (isNavBarColored() && Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.theme_color));
        }
        // EventBus rejects a subscriber class that declares no @Subscribe methods, so only
        // subclasses that declare some should return true from isEventBusEnabled.
        if(isEventBusEnabled()){
            EventBus.getDefault().register(this);
        }
        // Runs on every creation of every subclass instance, not once per process.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void onNoPermissionNeeded() {
        Logger.warningTagged("onNoPermissionNeeded", "不需要权限");
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permission) {
        Logger.warningTagged("onPermissionPreGranted", "预授权");
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permission) {
        Logger.warningTagged("onPermissionNeedExplanation", "需求说明");
        // The false flag here and the true flag in onPermissionReallyDeclined are the only
        // difference between the two prompts; the latter covers a permission that can now only be
        // granted from the system settings screen.
        Dialog dialog = new PermissionPromptDialog().createDialog(this, permission,false).create();
        // Not cancelable, so the back key and taps outside leave the prompt showing.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permission) {
        Logger.warningTagged("onPermissionReallyDeclined", "只能从SettingsScreen中授予");
        Dialog dialog = new PermissionPromptDialog().createDialog(this, permission,true).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissions) {
        // Only logs; subclasses override this and onPermissionDeclined to act on the outcome.
        Logger.warningTagged("onPermissionGranted", "允许");
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissions) {
        Logger.warningTagged("onPermissionDeclined", "拒绝");
    }

    /**
     * Requests no permission: it only makes the status bar translucent and then tints it.
     */
    public void initPermissions() {
            //透明通知栏
            StatusBarUtils.translucentStatusBar(this);
            //着色状态栏
            StatusBarUtils.tintStatusBar(this);
    }

    @Override
    public void onDestroy() {
        // Runs after super.onDestroy. Any exception below is caught and printed so destroy never
        // fails. A missing "flag_activity_bottom" extra reads as 0 and launches nothing. A
        // non-zero value restarts the class from getBottomActivityClass, unless it is null, once
        // the activity is finishing (not when it is only recreated, e.g. on rotation).
        super.onDestroy();
        // Uses the same hook as onCreate, so this unregister matches the earlier register.
        if(isEventBusEnabled()){
            EventBus.getDefault().unregister(this);
        }
        try{
            if(isFinishing() && getIntent().getExtras() != null) {
                if(getIntent().getExtras().getInt("flag_activity_bottom",0) !=0){
                    Class clazz = ActivityUtils.getBottomActivityClass(this);
                    if(clazz != null) {
                        ActivityUtils.startActivityForTarget(this, clazz,true);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first so FragmentActivity still delivers the result to its fragments; the
        // same request code and arrays then go to permissionHelper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is passed on; resultCode and data are not.
        permissionHelper.onActivityForResult(requestCode);
    }

    /**
     * Static entry used by the double-tap listener; it only delegates to the private scrollToTop.
     */
    public static void scrollActivityToTop(BaseActivity activity, View scrollableView) {
        activity.scrollToTop(scrollableView);
    }

    /**
     * Null input, and any view that is neither a WebView nor a RecyclerView, are left untouched.
     */
    private void scrollToTop(View scrollableView) {
        if (scrollableView == null) {
            return;
        }
        if (scrollableView instanceof WebView) {
            scrollableView.scrollTo(0, 0);
            ((WebView) scrollableView).flingScroll(0, 0);
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // With no layout manager there are no positions to scroll to.
            if (recyclerView.getLayoutManager() == null) return;
            // Beyond item 20 it first jumps to position 20 and then animates the rest, so the
            // animation covers at most about 20 items. For example, first visible item 150 jumps
            // to 20 and glides to 0, while item 12 only glides. The cast requires a
            // LinearLayoutManager or a subclass of it, such as GridLayoutManager.
            if (((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition() > 20) {
                recyclerView.scrollToPosition(20);
            }
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * All initTopBar* methods need the current layout to hold a HeaderLayout with id
     * R.id.common_actionbar, so setContentView must come first; otherwise findViewById gives null
     * and init throws. Here the title gets a back image button that finishes the activity.
     */
    public void initTopBarForLeft(String headTitle) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_LEFT_IMAGEBUTTON);
        headerLayout.setTitleAndLeftImageButton(headTitle, R.drawable.base_action_bar_back_bg_selector,
                new BackClickListener());
    }

    /**
     * The left text button shows the return-text string in the given typeface and finishes on
     * click.
     */
    public void initTopBarForLeftTxt(String headTitle, Typeface typeface) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_LEFT_TXTBUTTON);
        headerLayout.setTitleAndLeftTextButton(headTitle, R.string.head_layout_left_return_text,
                typeface, new BackClickListener());
    }

    /**
     * Both left text buttons finish the activity, and the title is passed to both setters.
     */
    public void initTopBarForLeftSecondaryTxt(String headTitle, Typeface typefaceLeft, Typeface typefaceLeftSecondary) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_LEFT_TXTBUTTON);
        headerLayout.setTitleAndLeftTextButton(headTitle, R.string.head_layout_left_return_text, typefaceLeft,new BackClickListener());
        headerLayout.setTitleAndLeftSecondaryTextButton(headTitle, R.string.head_layout_left_return_secondary, typefaceLeftSecondary,new BackClickListener());
    }

    /**
     * Right image button only; no back button is added.
     */
    public void initTopBarForRight(String headTitle, int rightId,
                                      HeaderLayout.OnRightIconClickListener rightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_RIGHT_IMAGEBUTTON);
        headerLayout.setTitleAndRightImageButton(headTitle, rightId, rightIconClickListener);
    }

    public void initTopBarForRightTxt(String headTitle, int rightId, Typeface typeface,
                                      HeaderLayout.OnRightIconClickListener rightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_RIGHT_TXTBUTTON);
        headerLayout.setTitleAndRightTextButton(headTitle, rightId, typeface, rightIconClickListener);
    }

    /**
     * The same listener is attached to both right text buttons.
     */
    public void initTopBarForRightSecondaryTxt(String headTitle, int rightId,Typeface typefaceRight, int rightSecondaryId,
                                                  Typeface typefaceRightSecondary,HeaderLayout.OnRightIconClickListener rightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_RIGHT_TXTBUTTON);
        headerLayout.setTitleAndRightTextButton(headTitle, rightId, typefaceRight, rightIconClickListener);
        headerLayout.setTitleAndRightSecondaryTextButton(headTitle, rightSecondaryId, typefaceRightSecondary, rightIconClickListener);
    }

    /**
     * Default back image on the left, which finishes, and the caller's image and listener on the
     * right.
     */
    public void initTopBarForBoth(String headTitle, int rightId,
                                  HeaderLayout.OnRightIconClickListener rightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_DOUBLE_IMAGEBUTTON);
        headerLayout.setTitleAndLeftImageButton(headTitle, R.drawable.base_action_bar_back_bg_selector,
                new BackClickListener());
        headerLayout.setTitleAndRightImageButton(headTitle, rightId, rightIconClickListener);
    }

    /**
     * The caller supplies the left icon and listener, so the left button finishes only if that
     * listener does.
     */
    public void initTopBarForBoth(String headTitle, int leftId,
                                     HeaderLayout.OnLeftIconClickListener leftIconClickListener, int rightId,
                                     HeaderLayout.OnRightIconClickListener rightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_DOUBLE_IMAGEBUTTON);
        headerLayout.setTitleAndLeftImageButton(headTitle, leftId, leftIconClickListener);
        headerLayout.setTitleAndRightImageButton(headTitle, rightId, rightIconClickListener);
    }

    /**
     * The left button shows the return-icon string drawn in IconFont's typeface and finishes on
     * click.
     */
    public void initTopBarForBothTxt(String headTitle, int rightId, Typeface typefaceRight,
                                     HeaderLayout.OnRightIconClickListener rightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_DOUBLE_TXTBUTTON);
        headerLayout.setTitleAndLeftTextButton(headTitle, R.string.head_layout_left_return_icon,
                IconFont.getTypeface(), new BackClickListener());
        headerLayout.setTitleAndRightTextButton(headTitle, rightId, typefaceRight, rightIconClickListener);
    }

    /**
     * Same layout as the overload above, but the caller's listener replaces the finishing back
     * listener.
     */
    @SuppressWarnings("unused")
    public void initTopBarForBothTxt(String headTitle, HeaderLayout.OnLeftIconClickListener leftIconClickListener,
                                        int rightId, Typeface typefaceRight, HeaderLayout.OnRightIconClickListener rightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_DOUBLE_TXTBUTTON);
        headerLayout.setTitleAndLeftTextButton(headTitle, R.string.head_layout_left_return_icon, IconFont.getTypeface(), leftIconClickListener);
        headerLayout.setTitleAndRightTextButton(headTitle, rightId, typefaceRight, rightIconClickListener);
    }

    /**
     * Every button id, typeface and listener comes from the caller; nothing defaults.
     */
    public void initTopBarForBothTxt(String headTitle, int leftId, Typeface typefaceLeft,
                                     HeaderLayout.OnLeftIconClickListener leftIconClickListener, int rightId,
                                     Typeface typefaceRight, HeaderLayout.OnRightIconClickListener rightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_DOUBLE_TXTBUTTON);
        headerLayout.setTitleAndLeftTextButton(headTitle, leftId, typefaceLeft, leftIconClickListener);
        headerLayout.setTitleAndRightTextButton(headTitle, rightId, typefaceRight, rightIconClickListener);
    }

    /**
     * Four text buttons: the left pair shares leftIconClickListener and the right pair shares
     * rightIconClickListener.
     */
    public void initTopBarForBothSecondaryTxt(String headTitle, int leftId, int leftSecondaryId, Typeface typefaceLeft, Typeface typefaceLeftSecondary,
                                       HeaderLayout.OnLeftIconClickListener leftIconClickListener, int rightId,int rightSecondaryId, Typeface typefaceRight,
                                                 Typeface typefaceRightSecondary,HeaderLayout.OnRightIconClickListener rightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_DOUBLE_TXTBUTTON);
        headerLayout.setTitleAndLeftTextButton(headTitle, leftId, typefaceLeft, leftIconClickListener);
        headerLayout.setTitleAndLeftSecondaryTextButton(headTitle, leftSecondaryId,typefaceLeftSecondary,leftIconClickListener);
        headerLayout.setTitleAndRightTextButton(headTitle, rightId, typefaceRight, rightIconClickListener);
        headerLayout.setTitleAndRightSecondaryTextButton(headTitle, rightSecondaryId,typefaceRightSecondary,rightIconClickListener);
    }

    /**
     * A leftId of 0 means no resource, so the default return glyph is used; for example,
     * initTopBarForLeftIcon(title, 0) shows R.string.head_layout_left_return_icon. Both branches
     * finish on click.
     */
    public void initTopBarForLeftIcon(String headTitle, int leftId) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_LEFT_TXTBUTTON);
        if (leftId != 0) {
            headerLayout.setTitleAndLeftTextButton(headTitle, leftId, IconFont.getTypeface(), new BackClickListener());
        } else {
            headerLayout.setTitleAndLeftTextButton(headTitle, R.string.head_layout_left_return_icon,
                    IconFont.getTypeface(), new BackClickListener());
        }
    }

    /**
     * Same fallback when leftId is 0, but the caller's listener runs instead of finishing.
     */
    public void initTopBarForLeftIconAndListener(String headTitle, int leftId,HeaderLayout.OnLeftIconClickListener leftIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_LEFT_TXTBUTTON);
        if (leftId != 0) {
            headerLayout.setTitleAndLeftTextButton(headTitle, leftId, IconFont.getTypeface(), leftIconClickListener);
        } else {
            headerLayout.setTitleAndLeftTextButton(headTitle, R.string.head_layout_left_return_icon,IconFont.getTypeface(), leftIconClickListener);
        }
    }

    /**
     * When leftId is 0, leftSecondaryId is ignored as well and both default strings are used; a
     * non-zero leftId takes leftSecondaryId as given, even when it is 0.
     */
    public void initTopBarForLeftIconAndListener(String headTitle, int leftId, int leftSecondaryId, Typeface leftSecondaryIcon,
                                                 HeaderLayout.OnLeftIconClickListener leftIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_LEFT_TXTBUTTON);
        if (leftId != 0) {
            headerLayout.setTitleAndLeftTextButton(headTitle, leftId, IconFont.getTypeface(), leftIconClickListener);
            headerLayout.setTitleAndLeftSecondaryTextButton(headTitle, leftSecondaryId, leftSecondaryIcon, leftIconClickListener);
        } else {
            headerLayout.setTitleAndLeftTextButton(headTitle, R.string.head_layout_left_return_icon,
                    IconFont.getTypeface(), leftIconClickListener);
            headerLayout.setTitleAndLeftSecondaryTextButton(headTitle, R.string.head_layout_left_return_secondary,
                    leftSecondaryIcon, leftIconClickListener);
        }
    }

    /**
     * Same fallback rule as the overload above, with both left buttons finishing the activity.
     */
    public void initTopBarForLeftSecondaryIcon(String headTitle, int leftId, int leftSecondaryId, Typeface leftSecondaryIcon) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_LEFT_TXTBUTTON);
        if (leftId != 0) {
            headerLayout.setTitleAndLeftTextButton(headTitle, leftId, IconFont.getTypeface(), new BackClickListener());
            headerLayout.setTitleAndLeftSecondaryTextButton(headTitle, leftSecondaryId, leftSecondaryIcon, new BackClickListener());
        } else {
            headerLayout.setTitleAndLeftTextButton(headTitle, R.string.head_layout_left_return_icon,
                    IconFont.getTypeface(), new BackClickListener());
            headerLayout.setTitleAndLeftSecondaryTextButton(headTitle, R.string.head_layout_left_return_secondary,
                    leftSecondaryIcon, new BackClickListener());
        }
    }

    /**
     * Calls no init and sets no title; it only attaches the listener to the header as it is now.
     * The two methods below do the same for both listeners and for the right one.
     */
    public void initTopBarForLeftListener(HeaderLayout.OnLeftIconClickListener onLeftIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.setLeftListener(onLeftIconClickListener);
    }

    public void initTopBarForBothListener(HeaderLayout.OnLeftIconClickListener onLeftIconClickListener,
                                             HeaderLayout.OnRightIconClickListener onRightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.setListeners(onLeftIconClickListener, onRightIconClickListener);
    }

    public void initTopBarForRightListener(HeaderLayout.OnRightIconClickListener onRightIconClickListener) {

        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.setRightListener(onRightIconClickListener);
    }

    /**
     * The left pair uses the default return strings and finishes; the right pair uses the caller's
     * ids and one shared listener.
     */
    public void initTopBarForBothSecondaryTxt(String headTitle, Typeface typefaceLeft, Typeface typefaceLeftSecondary, int rightId,
                                                 Typeface typefaceRight, int rightSecondaryId,
                                                 Typeface typefaceRightSecondary, HeaderLayout.OnRightIconClickListener rightIconClickListener) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_DOUBLE_TXTBUTTON);
        headerLayout.setTitleAndLeftTextButton(headTitle, R.string.head_layout_left_return_icon, typefaceLeft,
                new BackClickListener());
        headerLayout.setTitleAndLeftSecondaryTextButton(headTitle, R.string.head_layout_left_return_secondary, typefaceLeftSecondary,
                new BackClickListener());
        headerLayout.setTitleAndRightTextButton(headTitle, rightId, typefaceRight, rightIconClickListener);
        headerLayout.setTitleAndRightSecondaryTextButton(headTitle, rightSecondaryId, typefaceRightSecondary,
                rightIconClickListener);
    }

    /**
     * Listener for the default back buttons; finish goes through this class's override, so the
     * theme's close animation plays.
     */
    public class BackClickListener implements HeaderLayout.OnLeftIconClickListener {
        @Override
        public void onLeftIconClick() {
            finish();
        }
    }

    /**
     * DEFAULT_TITLE layout with a title and no buttons.
     */
    public void initTopBarForOnlyTitle(String headTitle) {
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.DEFAULT_TITLE);
        headerLayout.setDefaultTitle(headTitle);
    }

    /**
     * Walks the whole window view tree and uses only the first WebView or RecyclerView found,
     * depth-first. If none is found nothing is attached and headView keeps its previous touch
     * listener; otherwise the new listener replaces any earlier one on headView.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setViewDoubleClickReturnTop(View headView) {
        if (headView == null) {
            return;
        }
        List<View> viewList = getAllChildViews();
        for (View view : viewList) {
            if (view instanceof WebView || view instanceof RecyclerView) {
                this.scrollableView = view;
                headView.setOnTouchListener(new View.OnTouchListener() {
                    // The detector lives in the listener so tap timing carries across events; a
                    // fresh detector for each event could never see a second tap.
                    final GestureDetector gestureDetector = new GestureDetector(BaseActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            // Reads the field rather than a captured view, so it scrolls whatever
                            // setViewDoubleClickReturnTop stored last.
                            BaseActivity.scrollActivityToTop(BaseActivity.this, BaseActivity.this.scrollableView);
                            return super.onDoubleTap(e);

                        }
                    });

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition uses the theme's close animations
        // instead of the system default.
        overridePendingTransition(enterAnimRes, exitAnimRes);
    }

    /**
     * Two-step theme lookup: first the current theme's windowAnimationStyle resource id, then the
     * activityCloseEnterAnimation and activityCloseExitAnimation values inside that style. Each
     * TypedArray is recycled after its reads.
     */
    private void loadAnimStyles() {
        int res[] = new int[]{android.R.attr.windowAnimationStyle};
        TypedArray ta = getTheme().obtainStyledAttributes(res);
        int windowAnimationStyleResId = ta.getResourceId(0, 0);
        ta.recycle();
        // Indices 0 and 1 read below follow this array's order: enter, then exit.
        ta = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation
        });
        enterAnimRes = ta.getResourceId(0, 0);
        exitAnimRes = ta.getResourceId(1, 0);
        ta.recycle();
    }

    /**
     * Starts a new thread on each call; nothing stops it when the activity is destroyed, and the
     * runnable must not touch views.
     */
    public void runOnWorkThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * A plain startActivity; no transition is set here.
     */
    @SuppressWarnings("unused")
    public void startAnimActivity(Intent intent) {
        startActivity(intent);
    }

    public void startAnimActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void setActionBarTitle(CharSequence title) {
        headerLayout.setDefaultTitle(title);
    }

    @SuppressWarnings("unused")
    public void setActionBarTitleColor(int color) {
        headerLayout.setTitleColor(color);
    }

    @SuppressWarnings("unused")
    public void setActionBarBackgroundResource(int resid) {
        headerLayout.setActionBarBackgroundResource(resid);
    }

    @SuppressWarnings("unused")
    public void setActionBarBackgroundColor(int color) {
        headerLayout.setActionBarBackgroundColor(color);
    }

    /**
     * Uses the header bar itself as the double-tap target.
     */
    public void setActionBarDoubleClickReturnTop() {
        setViewDoubleClickReturnTop(findViewById(R.id.common_actionbar));
    }

    /**
     * Starts from the decor view, so system containers are in the list as well as content views.
     */
    public List<View> getAllChildViews() {
        View view = this.getWindow().getDecorView();
        return collectChildViews(view);
    }

    /**
     * 递归取得所有子view
     */
    private List<View> collectChildViews(View view) {
        // Pre-order: each child is added before its own descendants, and the starting view itself
        // is never included. A view that is not a ViewGroup gives an empty list.
        List<View> allChildren = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View vgIndex = vg.getChildAt(i);
                allChildren.add(vgIndex);
                List<View> children = collectChildViews(vgIndex);
                allChildren.addAll(children);
            }
        }
        return allChildren;
    }

    /**
     * Gives the icon typeface to every TextView, including subclasses such as Button and EditText,
     * whose id entry name starts with "icon_"; for example @+id/icon_back matches and @+id/title
     * does not.
     */
    public void setAllIconTextViewsFont() {
        List<View> viewList = getAllChildViews();
        for (View view : viewList) {
            if (view instanceof TextView) {
                try {
                    // A view with no id makes getResourceEntryName throw NotFoundException, which
                    // is caught so the loop carries on with the next view.
                    String resourceName = getResources().getResourceEntryName(view.getId());
                    if (resourceName.startsWith("icon_")) {
                        ((TextView) view).setTypeface(IconFont.getTypeface());
                    }
                } catch (Resources.NotFoundException e) {
                    //ignore
                }
            }
        }
    }

    /**
     * The page of this type that the fragment manager restored with the activity, or null. Pagers
     * reuse it, so that their fields point to the attached instance.
     */
    protected <T extends Fragment> T findRestored(Class<T> type) {
        // The list is checked for null. The first fragment that is an instance of type is
        // returned, so an instance of a subclass of type also matches.
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        if (restored != null) {
            for (Fragment fragment : restored) {
                if (type.isInstance(fragment)) {
                    return type.cast(fragment);
                }
            }
        }
        return null;
    }
}
