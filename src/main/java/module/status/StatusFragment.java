/*
 * Shows the square page in a WebView inside a pull-to-refresh layout, under a header whose left
 * button opens the history page and whose right button opens the send dialog. onCreateView
 * inflates the layout. onActivityCreated then wires the views, web clients and header, and either
 * restores saved WebView state or posts message 1 to the handler, which loads the page and ends
 * the refresh. A pull-to-refresh start posts the same message, and message 1004 asks the page to
 * run its own statusRefresh script. Lifecycle, activity-result and key events are passed on to the
 * web helpers.
 */
package module.status;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.graphics.Typeface;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.view.CustomClassicsHeader;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_common.tools.JsTools;
import com.welvinor.module_status.R;

import app.common.ui.BrowserChromeClient;
import app.common.ui.CustomWebViewClient;
import app.common.ui.WebViewHelper;
import app.listener.LifecycleListener;
import app.status.dialog.SendSelectDialogFragment;
import app.util.ClickUtils;
import app.util.IconFont;
import app.util.ScreenUtils;

import constants.ShareConstants;

import router.Router;

import base.BaseFragment;

/**
 * 广场
 */
@Route(path = "/status/fragment", name = "广场")
public class StatusFragment extends BaseFragment {
    /**
     * Analytics page name, passed to both onPageStart and onPageEnd so the two calls stay paired.
     */
    public static final String PAGE_NAME = "Main_Status";

    public RefreshLayout refreshLayout;
    public CustomClassicsHeader header;
    public WebView webView;
    public CustomWebViewClient webViewClient;
    public BrowserChromeClient webChromeClient;
    public WebViewHelper webManager;
    public RelativeLayout errorLayout;
    public LinearLayout actionBarLayout;
    public View rootView;
    public Button reloadButton;
    public FrameLayout contentLayout;

    /**
     * Set in onActivityCreated and cleared in onDestroy. It is null before the views exist and
     * after destruction.
     */
    public static StatusFragment current;


    /**
     * Created with no looper argument, so it runs on the thread whose looper was current when the
     * fragment was built. msg.what selects the action, and unknown codes do nothing here.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1004 calls the page's statusRefresh function instead of reloading the whole URL.
                case 1004:
                    if (null != getWebView(StatusFragment.this)) {
                        getWebView(StatusFragment.this).loadUrl("javascript:statusRefresh()");
                    }
                    break;
                // 1 reloads the page from its URL and ends the pull-to-refresh at once, without
                // waiting for the load to finish. This class only posts message 1 after initViews
                // has assigned refreshLayout.
                case 1:
                    if (null != getWebView(StatusFragment.this)) {
                        getWebView(StatusFragment.this).loadUrl(ShareConstants.STATUS_PAGE_URL);
                    }
                    getRefreshLayout(StatusFragment.this).finishRefresh();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Paired with onPageEnd in onFragmentInvisible, so page time covers only the visible
        // period.
        MobclickAgent.onPageStart(PAGE_NAME);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        current = this;
        // Must run before the branch below, which uses webView. rootView is already set by
        // onCreateView.
        initViews();
        initActionBar();
        // With saved state, the WebView rebuilds its history from the bundle written in
        // onSaveInstanceState. Without it, message 1 performs the first load.
        if (null != savedInstanceState) {
            webView.restoreState(savedInstanceState);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chrome client sees the result first, then JsTools passes it to the page. Both
        // receive every result, whatever the request code.
        webChromeClient.handleActivityResult(requestCode, resultCode, data);
        JsTools.onActivityResult(getActivity(), webView, requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The fragment system attaches the returned view itself.
        rootView = inflater.inflate(R.layout.status_fragment_status, null);
        return rootView;
    }

    /*
     * 系统函数
     */
    @Override
    public void onDestroy() {
        // webManager is nulled right after destroy, which is why onPause and onResume check it for
        // null.
        webManager.destroy();
        webManager = null;
        current = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webManager) {
            webManager.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webManager) {
            webManager.resume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != webView) {
            // Writes the WebView's back/forward state into the bundle that onActivityCreated
            // reads.
            webView.saveState(outState);
        }

    }

    /*
     * 外部静态函数
     */
    public static RelativeLayout getErrorLayout(StatusFragment statusFragment) {
        return statusFragment.errorLayout;
    }

    /**
     * These static accessors read the given fragment's fields directly and do not check the
     * argument for null. The handler and listeners call them with StatusFragment.this.
     */
    public static WebView getWebView(StatusFragment statusFragment) {
        return statusFragment.webView;
    }

    public static void openWeb(StatusFragment statusFragment) {
        statusFragment.openWebActivity();
    }

    public static void showSendDialog(StatusFragment statusFragment) {
        statusFragment.showSendSelectDialog();
    }

    public static RefreshLayout getRefreshLayout(StatusFragment statusFragment) {
        return statusFragment.refreshLayout;
    }

    /** The header of the tab, set by initHeader. */
    public HeaderLayout headerLayout;

    /**
     * Title with an icon-font text button on each side.
     */
    private void initHeader(LinearLayout bar, String title, int leftId, Typeface leftTypeface,
                            HeaderLayout.OnLeftIconClickListener left, int rightId, Typeface rightTypeface,
                            HeaderLayout.OnRightIconClickListener right) {
        // Looks up the header inside the passed bar and switches it to the two-text-button title
        // type. It then sets each side's icon text, typeface and listener. The same title goes to
        // both setters.
        headerLayout = (HeaderLayout) bar.findViewById(R.id.common_actionbar);
        headerLayout.init(HeaderLayout.TitleType.TITLE_DOUBLE_TXTBUTTON);
        headerLayout.setTitleAndLeftTextButton(title, leftId, leftTypeface, left);
        headerLayout.setTitleAndRightTextButton(title, rightId, rightTypeface, right);
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        actionBarLayout = (LinearLayout) rootView.findViewById(R.id.common_actionbar_fragment_status);
        // Both buttons ignore a click when ClickUtils.isFastClick reports a rapid repeat. The left
        // one opens the history page and the right one shows the send dialog.
        initHeader(actionBarLayout, getString(R.string.status_title_status), R.string.icon_status_history,
                IconFont.getTypeface(), new HeaderLayout.OnLeftIconClickListener() {
                    @Override
                    public void onLeftIconClick() {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        openWeb(StatusFragment.this);
                    }
                },
                R.string.icon_status_add, IconFont.getTypeface(),
                new HeaderLayout.OnRightIconClickListener() {

                    @Override
                    public void onRightIconClick() {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        showSendDialog(StatusFragment.this);
                    }
                });
        // The left icon's text size is set in raw pixels from the action-bar icon dimension.
        headerLayout.getLeftTxtButton().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelOffset(R.dimen.base_action_bar_btn_icon_size));
        // 状态栏修改
        actionBarLayout.findViewById(R.id.v_status_bar).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        initRootView(rootView);
    }

    /**
     * 初始化试图
     */
    private void initViews() {
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content_status);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_error_status);
        reloadButton = (Button) rootView.findViewById(R.id.btn_reload_status);
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the error overlay first, so the reloaded page is not covered by it.
                getErrorLayout(StatusFragment.this).setVisibility(View.GONE);
                getWebView(StatusFragment.this).reload();
            }
        });

        webView = (WebView) rootView.findViewById(R.id.web_status);

        // 覆盖在Web的最上面
        errorLayout.bringToFront();
        // 设置WebView
        webViewClient = new CustomWebViewClient(getActivity(), webView, errorLayout);
        // Both clients and the helper are bound to the same activity and WebView. setup runs on
        // the helper before the clients are attached.
        webChromeClient = new BrowserChromeClient(getActivity(), webView);
        webManager = new WebViewHelper(getActivity(), webView);
        webManager.setup();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // 设置刷新参数
        header = (CustomClassicsHeader) rootView.findViewById(R.id.ch_view_status);
        header.setTitleTextColor(Color.WHITE);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.srl_view_status);
        // A pull start reuses message 1, so pulling reloads the URL and the handler ends the
        // refresh. On completion, finishLoadMore(0) ends any load-more state with no delay.
        refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(@NonNull RefreshLayout refreshLayout) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(0);
            }
        });

    }

    /**
     * 打开Web页面
     */
    private void openWebActivity() {
        // Opens the generic web activity on the history URL, with its progress bar off and isLogin
        // set to true.
        Router.getInstance().build("/common/web/activity")
                .withString("url", ShareConstants.STATUS_HISTORY_URL)
                .withBoolean("isProgressBar", false)
                .withBoolean("isLogin", true)
                .navigation(getActivity());
    }

    /**
     * 显示发布广场dialog
     */
    private void showSendSelectDialog() {
        // Any exception while showing the dialog, including one caused by a null activity, is
        // caught and dropped, so a failed open is silent.
        try {
            SendSelectDialogFragment.showDialog(
                    getActivity(),
                    getActivity().getSupportFragmentManager(),
                    "StatusSendSelectDialogFragment");
        } catch (Exception e) {

        }
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // 优先去WebView处理
        if (webManager.onKeyDown(keyCode, event)) {
            // The web helper sees each key first. When it consumes the key, no further handling
            // runs.
            return true;
        }
        switch (keyCode) {
            // Back asks the service routed at /main/activity/service to handle message 1. If the
            // service is null or the lookup throws, nothing else happens.
            case KeyEvent.KEYCODE_BACK:
                try {
                    HandlerMessageService messageService = (HandlerMessageService) Router.getInstance().build("/main/activity/service").navigation(getActivity());
                    if(messageService != null){
                        messageService.sendMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Every key is reported as handled, whichever branch ran.
        return true;
    }


}
