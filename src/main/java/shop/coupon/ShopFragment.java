/*
 * Shows the shop web page in a WebView below a title bar, inside a pull-to-refresh layout with an
 * error overlay. onCreateView only inflates; onActivityCreated wires the views, clients and
 * helper, then restores the saved WebView state or loads ShopUrls.SHOP_URL through handler message
 * 1. A refresh start also sends message 1. The reload button hides the overlay and reloads the
 * current page. Key presses, pause, resume and destroy go to WebViewHelper; activity results go to
 * the chrome client and JsTools.
 */
package shop.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.common.ui.BrowserChromeClient;
import app.common.ui.CustomWebViewClient;
import app.common.ui.WebViewHelper;
import app.listener.LifecycleListener;
import com.welvinor.module_base.view.HeaderLayout;

import base.BaseFragment;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.view.CustomClassicsHeader;
import com.welvinor.module_common.tools.JsTools;
import com.welvinor.module_shop.R;


import shop.common.ShopUrls;

/**
 * 商城页面
 */
@SuppressWarnings("ConstantConditions")
@Route(path = "/shop/fragment", name = "商城")
public class ShopFragment extends BaseFragment{
    public static final String PAGE_NAME = "Main_Shop";
    /**
     * Set in onActivityCreated and cleared in onDestroy.
     */
    public static ShopFragment instance;

    private View rootView;
    private LinearLayout actionBar;
    private FrameLayout contentLayout;
    private BrowserChromeClient webChromeClient;
    private CustomWebViewClient webViewClient;
    private WebViewHelper webHelper;
    private RefreshLayout refreshLayout;
    private CustomClassicsHeader header;
    private RelativeLayout errorLayout;
    private Button reloadButton;
    private WebView webView;

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The helper decides whether the key is consumed, for example by moving back in the web
        // history.
        return webHelper.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Analytics page time runs from the fragment becoming visible until it becomes invisible.
        MobclickAgent.onPageStart(PAGE_NAME);
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    private void initActionBar() {
        this.actionBar = (LinearLayout) rootView.findViewById(R.id.common_actionbar_fragment_shop);
        initTitleBar(actionBar, getString(R.string.app_name));
        // Runs after initViews in onActivityCreated, because both read the root view inflated in
        // onCreateView.
        initRootView(rootView);
    }

    /**
     * Shows the title alone in the bar layout's HeaderLayout.
     */
    private void initTitleBar(LinearLayout bar, String title) {
        HeaderLayout header = (HeaderLayout) bar.findViewById(R.id.common_actionbar);
        header.init(HeaderLayout.TitleType.DEFAULT_TITLE);
        header.setDefaultTitle(title);
    }

    private void initViews() {
        this.contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content_shop);
        this.errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_error_shop);
        this.reloadButton = (Button) rootView.findViewById(R.id.btn_reload_shop);
        this.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay first, then reloads whatever page is current rather than the
                // shop URL.
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });

        this.webView = (WebView) rootView.findViewById(R.id.web_shop);

        // Raised so the error overlay is drawn above the WebView when it is shown.
        errorLayout.bringToFront();
        this.webViewClient = new CustomWebViewClient(getActivity(), this.webView, this.errorLayout);
        this.webChromeClient = new BrowserChromeClient(getActivity(), this.webView);
        this.webHelper = new WebViewHelper(getActivity(), this.webView);
        this.webHelper.setup();
        // Set after setup, so these two clients are the ones in effect.
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.webChromeClient);

        this.header = (CustomClassicsHeader) rootView.findViewById(R.id.ch_view_shop);
        this.header.setTitleTextColor(Color.WHITE);
        this.refreshLayout = (RefreshLayout) rootView.findViewById(R.id.srl_view_shop);
        this.refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(@NonNull RefreshLayout refreshLayout) {
                // Pulling to refresh reloads the shop URL from the start.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(@NonNull RefreshLayout refreshLayout) {
                // The page has no paging, so load-more is ended at once.
                refreshLayout.finishLoadMore(0);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 reloads the shop URL.
            switch (msg.what) {
                case 1:
                    if (webView != null) {
                        // loadUrl only starts loading, so the refresh indicator below stops before
                        // the page has finished.
                        webView.loadUrl(ShopUrls.SHOP_URL);
                    }
                    refreshLayout.finishRefresh();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        // Views are wired here, not in onCreateView, so they are found in the root view inflated
        // there.
        initViews();
        initActionBar();
        // Saved state brings back the WebView's history and page; otherwise the shop URL is loaded
        // fresh.
        if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the chrome client and the JavaScript bridge both handle results from activities the
        // page started.
        this.webChromeClient.handleActivityResult(requestCode, resultCode, data);
        JsTools.onActivityResult(getActivity(), webView, requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new root view is inflated on every call; onActivityCreated wires it each time.
        rootView = inflater.inflate(R.layout.shop_fragment_shop, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        this.webHelper.destroy();
        // Cleared after destroy; onPause and onResume check for null before using it.
        this.webHelper = null;
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.webHelper != null) {
            this.webHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webHelper != null) {
            this.webHelper.resume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Pairs with restoreState in onActivityCreated to keep the page and its history across
            // recreation.
            this.webView.saveState(outState);
        }
    }
}
