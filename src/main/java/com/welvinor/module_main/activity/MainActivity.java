/*
 * Hosts the main screen, a five-tab bottom navigation bar whose tabs each show a fragment created
 * lazily through the Router by route path and kept in tabFragments. The current tab index mIndex
 * comes from the launching intent and, after recreation, from saved state. Every switch goes
 * through setTabSelection, which hides all created fragments and adds or shows the chosen one in a
 * single transaction, tagged so it can be found again after recreation. The activity also fetches
 * user info and checks for updates when the network connects, requests missing permissions, relays
 * activity results, and runs a few deferred actions through its Handler.
 */
package com.welvinor.module_main.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.socialize.UMShareAPI;
import com.welvinor.module_base.activity.BaseActivity;
import com.welvinor.module_base.receiver.ConnectionNetworkReceiver;
import com.welvinor.module_common.route.service.interfaces.CourseDemoService;
import com.welvinor.module_common.route.service.interfaces.CourseTouristService;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_main.R;

import org.greenrobot.eventbus.EventBus;
import app.webbridge.CacheManager;
import app.dialog.AppAlertDialog;
import app.events.ActivityResult;
import app.floatwindow.FloatWindowManager;
import base.BaseFragment;
import app.common.ui.DeviceUtils;
import app.common.ui.PushMessageHandler;
import network.NetworkConnectionListener;
import router.Router;
import app.update.UpdateCheckCallback;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.lzh.framework.updatepluginlib.UpdateBuilder;

/**
 * 首页
 */
@Route(path = "/main/activity", name = "Main")
public class MainActivity extends BaseActivity implements NetworkConnectionListener {

    /**
     * Runtime permissions checked at startup; requestMissingPermissions asks only for those not
     * yet held.
     */
    public final String[] MULTI_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    // BottomNavigationView 导航栏
    public BottomNavigationView navigation;
    /**
     * Wall-clock time of the last back press that showed the exit toast, compared against in
     * onBackPressed.
     */
    public long lastBackPressTime;

    /**
     * Current tab from 0 to 4, which is also the position in tabFragments and in the bottom menu;
     * it is filled from the "index" extra and saved under "mIndex" across recreation.
     */
    @Autowired(name = "index", desc = "下标")
    public int mIndex;
    public FragmentManager fragmentManager;
    public ConnectionNetworkReceiver networkReceiver;

    /**
     * Five slots, one per tab, each null until that tab is first shown or restored from the
     * fragment manager.
     */
    public List<BaseFragment> tabFragments;

    /**
     * Static reference to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static MainActivity mInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取传入的下标
        restoreIndex(getIntent().getExtras());
        mInstance = this;
        // The saved-state index read in restoreTabFragments below runs after restoreIndex, so it
        // overrides the one from the intent.
        setContentView(R.layout.main_activity_main);
        // 初始化所有的Fragment
        initTabFragments();
        // 恢复当前显示的页面
        restoreTabFragments(savedInstanceState);
        // 初始化导航条
        initNavigation();
        // 注册网络状态监听
        networkReceiver = new ConnectionNetworkReceiver(this, this);
        networkReceiver.register();
        // 设置底部导航条默认选中的位置
        // 添加点击动画
        animateTabIcon(mIndex);
        // initNavigation must run first because setTabSelection uses navigation. setTabSelection
        // animates only when the index changes, and here it already equals mIndex, hence the
        // explicit animateTabIcon call just above.
        setTabSelection(mIndex);

        // 悬浮窗
        FloatWindowManager.getInstance().show();

        // Message 4 shows the in-app card message one second after creation; see handler.
        handler.sendEmptyMessageDelayed(4, 1000);

        PushMessageHandler.runPendingClear(this);
        // 申请尚未获得的权限
        requestMissingPermissions();
    }

    // 申请尚未获得的权限
    private void requestMissingPermissions() {

        List<String> permissionRequest = new ArrayList<>();
        for (int i = 0; i < MULTI_PERMISSIONS.length; i++) {
            // Only permissions not yet held are collected, so an empty list means there is nothing
            // to ask for.
            if (!permissionHelper.hasPermission(MULTI_PERMISSIONS[i]))
                permissionRequest.add(MULTI_PERMISSIONS[i]);
        }
        if (permissionRequest.size() == 0) {
            return;
        }
        permissionHelper.requestPermissions(permissionRequest.toArray(new String[0]));
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissions) {
        super.onPermissionGranted(permissions);

        for (String permission : permissions) {
            // Once storage write access is granted, CacheManager is initialised on a worker thread
            // rather than the main thread.
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化缓存管理器
                        CacheManager.getInstance();
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void connSlow(Intent intent) {
    }

    @Override
    public void dissConn(Intent intent) {
    }

    @Override
    public void conn(Intent intent) {
        //调用userInfoService的接口进行网络访问
        UserInfoService userInfoService = (UserInfoService) Router.getInstance().build("/user/info/service").navigation(this);
        // The service is looked up by path and may be null, so the call is guarded.
        if (userInfoService != null) {
            userInfoService.getUserInfo(this);
        }
        // Every reconnect reaches checkUpdate, but it starts a check only while the receiver's
        // updateChecked flag is false.
        checkUpdate();
    }

    /**
     * 尚未检查过更新时检查更新
     */
    private void checkUpdate() {
        // The flag lives on the receiver, which is also handed to the callback, so its state is
        // shared across reconnects.
        if (!networkReceiver.updateChecked) {
            UpdateBuilder.create()
                    .checkCB(new UpdateCheckCallback(this, networkReceiver))
                    .check();
        }
    }

    /**
     * 清除底部导航图标的动画
     */
    private void clearNavigationAnimations() {
        // Tab views are found by name, navigation_1 to navigation_5, so all five ids and their
        // child icon view must exist in the layout.
        for (int i = 0; i < 5; i++) {
            int index = i + 1;
            int resId = getResources().getIdentifier("navigation_" + index, "id", getPackageName());
            ImageView imageView = (ImageView) findViewById(resId).findViewById(R.id.icon);
            imageView.clearAnimation();
        }
    }

    /**
     * 初始化底部导航条
     */
    private void initNavigation() {
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
        // After the colours are set, clipping is disabled on three ancestor layouts of the first
        // tab so the bouncing icon can draw beyond its cell.
        initNavigationColors();
        // 允许图片超出父控件
        ((ViewGroup) findViewById(R.id.navigation_1).getParent()).setClipChildren(false);
        ((ViewGroup) findViewById(R.id.navigation_1).getParent().getParent()).setClipChildren(false);
        ((ViewGroup) findViewById(R.id.navigation_1).getParent().getParent().getParent()).setClipChildren(false);
    }

    /**
     * Maps each menu id to a tab index. The first tab also posts handler messages 2 and 3 to start
     * the course demo and tourist flows, and the fifth feeds the developer-tap counter. Returning
     * false for other ids leaves the selection unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (item.getItemId() == R.id.navigation_1) {
                handler.sendEmptyMessage(2);
                handler.sendEmptyMessage(3);
                setTabSelection(0);
                return true;
            } else if (item.getItemId() == R.id.navigation_2) {
                setTabSelection(1);
                return true;
            } else if (item.getItemId() == R.id.navigation_3) {
                setTabSelection(2);
                return true;
            } else if (item.getItemId() == R.id.navigation_4) {
                setTabSelection(3);
                return true;
            } else if (item.getItemId() == R.id.navigation_5) {
                MainActivity.handleDeveloperClick(MainActivity.this);
                setTabSelection(4);
                return true;
            }
            return false;
        }
    };

    /**
     * Ten taps on the fifth tab within this many milliseconds open the developer-settings prompt.
     */
    public long clickIntervalMillis = 5000;
    /**
     * Holds the most recent tap times, oldest first; it is created lazily and reset to null after
     * the prompt fires.
     */
    public long[] clickTimestamps;
    public int maxClickRecords = 10;
    public Toast toast;

    public static void handleDeveloperClick(final MainActivity mainActivity) {
        mainActivity.checkDeveloperClicks();
    }

    private void checkDeveloperClicks() {
        // Each call shifts the times left by one slot and appends the current time. The prompt
        // fires when the oldest of the last ten taps is no more than clickIntervalMillis old.
        // Example: taps starting at 1000 with the tenth at 5800 give 1000 >= 5800 - 5000 = 800, so
        // it fires.
        if (clickTimestamps == null) {
            // A new array starts as zeros, which count as taps at uptime zero.
            clickTimestamps = new long[maxClickRecords];
        }
        // 移动数组，仅保留最后 maxClickRecords 个点击记录
        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
        // 更新最后一个点击事件
        clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
        // 检查规则是否满足。
        if (clickTimestamps[0] >= (SystemClock.uptimeMillis() - clickIntervalMillis)) {
            // 清理点击时间戳
            clickTimestamps = null;
            // Because the array was cleared just above, the next prompt needs another full run of
            // taps.
            toast = ToastUtil.makeToast(this, "😜", Toast.LENGTH_SHORT);
            // 设置Toast背景透明
            toast.getView().setBackgroundColor(Color.TRANSPARENT);
            toast.show();
            // The dialog is made non-cancelable below. The positive button only closes it, and the
            // negative one opens the system developer settings.
            AppAlertDialog.Builder builder = new AppAlertDialog.Builder(this);
            builder.setTitle(getString(R.string.main_alert_dialog_developer_prompt_title))
                    .setMessage(getString(R.string.main_alert_dialog_developer_prompt_content))
                    .setPositiveButton(getString(R.string.main_alert_dialog_developer_prompt_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton(getString(R.string.main_alert_dialog_developer_prompt_open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 跳转到开发者的页面
                            DeviceUtils.openDevelopmentSettings(MainActivity.this);
                        }
                    });
            Dialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        }
    }

    /**
     * Builds the list as five null slots; it is called again on restore so fragments found by tag
     * can be placed by index.
     */
    private void initTabFragments() {
        tabFragments = new ArrayList<>();
        tabFragments.clear();
        for (int i = 0; i < 5; i++) {
            tabFragments.add(null);
        }
    }

    /**
     * 修改底部导航栏颜色
     */
    private void initNavigationColors() {
        // The colour order must match states below: index 0 is for unchecked and 1 is for checked.
        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.main_toolbar_text_color_normal),
                ContextCompat.getColor(this, R.color.main_toolbar_text_color_check),
        };
        // A negative attribute means the state is absent, and ColorStateList uses the first state
        // set that matches.
        int[][] states = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        ColorStateList csl = new ColorStateList(states, colors);
        // A null tint lets the icons keep their own drawable colours instead of being recoloured.
        navigation.setItemIconTintList(null);
        navigation.setItemTextColor(csl);
    }

    @Override
    public void onBackPressed() {
        // 两秒内再次按返回键则退到后台
        if (lastBackPressTime + 2 * 1000 > System.currentTimeMillis()) {
            // Example: presses at T and T+1500 ms send the task to the background, since T+2000 is
            // still ahead. A press at T+2500 only shows the toast again and restarts the window.
            moveTaskToBack(true);
        } else {
            ToastUtil.makeToast(getApplicationContext(), getString(R.string.main_prompt_application_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mIndex must be within 0 to 4 here, or get throws. Keys go first to the current tab's
        // fragment. When that tab has no fragment yet, back returns to the first tab and
        // onBackPressed is not reached.
        if (tabFragments.get(mIndex) != null) {
            if (tabFragments.get(mIndex).handleKeyDown(keyCode, event)) {
                // 按键已被当前Fragment处理。否则的话，就让父类进行处理
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            setTabSelection(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Main-thread handler for deferred actions keyed by what. 1 selects the first tab, 2 and 3
     * start the demo and tourist course flows through router services, and 4 shows the in-app card
     * message with debug mode off.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setTabSelection(0);
                    break;
                case 2:
                    // Each service may be null when the Router resolves nothing, hence the checks.
                    CourseDemoService demoService = (CourseDemoService) Router.getInstance().build("/course/demo/service").navigation(MainActivity.this);
                    if (demoService != null) {
                        demoService.startDemoWithOptions(MainActivity.this, false);
                    }
                    break;
                case 3:
                    CourseTouristService courseTouristService = (CourseTouristService) Router.getInstance().build("/course/tourist/service").navigation(MainActivity.this);
                    if (courseTouristService != null) {
                        courseTouristService.startTouristWithOptions(MainActivity.this, false);
                    }
                    break;
                case 4:
                    InAppMessageManager.getInstance(MainActivity.this).setInAppMsgDebugMode(false);
                    InAppMessageManager.getInstance(MainActivity.this).showCardMessage(MainActivity.this, "main", new IUmengInAppMsgCloseCallback() {
                        @Override
                        public void onClose() {
                        }
                    });
                    break;
            }
        }
    };

    // 切换到第index个Fragment
    public void setTabSelection(int index) {
        setTabSelection(index, null);
    }

    /**
     * Runs only when there is saved state. mIndex is taken from the bundle, and each slot is
     * refilled with the fragment the manager kept under tag tabIndex + i, which stays null for
     * tabs never shown.
     */
    private void restoreTabFragments(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            initTabFragments();
            // 取出上次销毁时，获取的下标。
            mIndex = savedInstanceState.getInt("mIndex");
            for (int i = 0; i < tabFragments.size(); i++) {
                // 对Fragment进行恢复
                tabFragments.set(i, (BaseFragment) fragmentManager.findFragmentByTag("tabIndex" + i));
            }
        }
    }

    // 切换到第index个Fragment并带bundle数据
    public void setTabSelection(int index, Bundle bundle) {
        // The comparison happens before mIndex is overwritten, which is what makes the bounce play
        // only on an actual tab change.
        if (mIndex != index) {
            // 添加动画
            animateTabIcon(index);
        }
        mIndex = index;
        // This line sits outside the try, so an index outside 0 to 4 throws here instead of being
        // caught.
        navigation.getMenu().getItem(index).setChecked(true);
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideAllTabFragments(transaction);
            // Route path of the tab's fragment; indexes that match no case keep the shop path.
            String pager = "/shop/fragment";
            switch (mIndex) {
                case 0:
                    pager = "/shop/fragment";
                    break;
                case 1:
                    pager = "/course/user/lesson/fragment";
                    break;
                case 2:
                    pager = "/status/fragment";
                    break;
                case 3:
                    pager = "/book/fragment";
                    break;
                case 4:
                    pager = "/user/my/fragment";
                    break;
            }
            // On the first visit the fragment is created through the Router and added with tag
            // tabIndex + mIndex, the tag restoreTabFragments looks up; later visits only show it.
            // Arguments are set only at creation, so a bundle passed for an already created tab is
            // not applied.
            if (tabFragments.get(mIndex) == null) {
                // 通过路由创建 Fragment
                tabFragments.set(mIndex, (BaseFragment) Router.getInstance().build(pager).navigation(this));
                // 判断给Fragment加载的参数
                if (bundle != null)
                    tabFragments.get(mIndex).setArguments(bundle);
                transaction.add(R.id.fragment_container, tabFragments.get(mIndex), "tabIndex" + mIndex);
            } else {
                transaction.show(tabFragments.get(mIndex));
            }
            // commitAllowingStateLoss lets the switch go through even after state has been saved,
            // such as when triggered from a handler message.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // An exception before the commit leaves the screen as it was, since the transaction is
            // never committed.
            e.printStackTrace();
        }
    }

    /**
     * 底部导航图标的弹跳动画
     */
    private void animateTabIcon(final int index) {
        // All five icons are cleared first so only the target icon bounces; index is 0-based while
        // the view ids are 1-based.
        clearNavigationAnimations();
        int resId = getResources().getIdentifier("navigation_" + (index + 1), "id", getPackageName());
        ImageView imageView = (ImageView) findViewById(resId).findViewById(R.id.icon);
        // The cast requires the animation resource's root element to be a set.
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.main_bottom_navigation_item_icon_anim);
        animation.setInterpolator(new BounceInterpolator());
        imageView.startAnimation(animation);
    }

    /**
     * Hides every created tab fragment, so the caller's add or show leaves exactly one tab
     * visible.
     */
    private void hideAllTabFragments(FragmentTransaction transaction) {
        for (int i = 0; i < tabFragments.size(); i++) {
            if (tabFragments.get(i) != null) {
                transaction.hide(tabFragments.get(i));
            }
        }
    }

    public Fragment getVisibleFragment() {

        List<Fragment> fragments = fragmentManager.getFragments();

        // Scans from the most recently added fragment and returns the first visible one whose
        // simple class name has no '2' in it, or null if none qualifies.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) != null
                    && !fragments.get(i).getClass().getSimpleName().contains("2")
                    && fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share SDK, to every created tab fragment, and as an ActivityResult
        // event on the default EventBus.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        for (int i = 0; i < tabFragments.size(); i++) {
            if (tabFragments.get(i) != null)
                tabFragments.get(i).onActivityResult(requestCode, resultCode, data);
        }

        EventBus.getDefault().post(new ActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key mIndex is read back in restoreTabFragments.
        outState.putInt("mIndex", mIndex);
        // Only created tabs are stored, each under key tabIndex + i.
        for (int i = 0; i < tabFragments.size(); i++) {
            // 将已加载的Tab存下来
            if (tabFragments.get(i) != null)
                getSupportFragmentManager().putFragment(outState, "tabIndex" + i, tabFragments.get(i));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The index comes from the new intent's extras, with the current value kept when the key
        // is absent. In this method only the index and the icon animation change.
        restoreIndex(intent.getExtras());
        animateTabIcon(mIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session for this screen, paired with the onPause call.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // 清空上次保存的fragment
        if (tabFragments != null) {
            tabFragments.clear();
            tabFragments = null;
        }
        //广播解注册
        if (networkReceiver != null) {
            // Pairs with the register call in onCreate.
            networkReceiver.unregister();
        }
        // Drops the static reference set in onCreate.
        mInstance = null;
        super.onDestroy();
    }

    private void restoreIndex(Bundle extras) {
        try {
            // A null bundle makes getInt throw, and the empty catch swallows it so mIndex keeps
            // its value; a missing key also falls back to the current mIndex.
            mIndex = extras.getInt("index", mIndex);
        } catch (Exception e) {
        }
    }
}
