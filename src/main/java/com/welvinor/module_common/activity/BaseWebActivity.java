/*
 * Screen that shows a web page in a WebView it creates itself. onCreate reads the url and display
 * flags from the intent extras and finishes at once when url is missing. It then builds the views
 * in initWebView and posts message 1 to superHandler, which loads the url (with an extra Accept
 * header when isHeader is set) and ends any pull refresh one second later. The same handler
 * answers KEY_DEBUG_COPY_URL by showing a draggable bubble that copies the current url, but only
 * in web debug mode. Lifecycle calls go to WebViewHelper, and activity results go to UMShareAPI,
 * the chrome client and JsTools.
 */
package com.welvinor.module_common.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.umeng.socialize.UMShareAPI;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_common.R;
import com.welvinor.module_common.tools.JsTools;

import app.listener.LifecycleListener;

import app.common.ui.AppPreferences;
import app.common.ui.BrowserChromeClient;
import app.common.ui.CustomWebViewClient;
import app.common.ui.WebViewHelper;

import app.util.DensityUtils;
import app.util.Logger;
import app.util.StatusBarUtils;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import floating.GuideBubble;

public class BaseWebActivity extends BaseBackSwipeActivity {
    /**
     * Message what for showing the debug button; it is distinct from 1, the load message, so the
     * handler's switch can tell them apart.
     */
    public static final int KEY_DEBUG_COPY_URL = 875983475;

    /**
     * Required; when the url extra is absent, onCreate finishes the activity.
     */
    public String url;
    /**
     * While null, page titles from onReceivedTitle become the header title.
     */
    public String title;
    /**
     * When true, loads send an Accept header with the url.
     */
    public boolean isHeader;
    public boolean showProgressBar = true;
    /**
     * True selects network-first caching in initWebView and false selects cache-first; set from
     * the isCacheModeByNetwork extra.
     */
    public boolean cacheModeByNetwork = true;
    /**
     * When false, a started pull refresh is ended at once without reloading.
     */
    public boolean enableRefresh;

    public RefreshLayout refreshLayout;
    public ProgressBar progressBar;
    public FrameLayout contentLayout;

    public WebView webView;
    public CustomWebViewClient webClient;
    public BrowserChromeClient chromeClient;
    public WebViewHelper webHelper;

    // region common debug button
    public GuideBubble debugBubble;

    /**
     * Gives the handler a way to reach the private showDebugButton.
     */
    public static void triggerShowDebugButton(BaseWebActivity instance) {
        instance.showDebugButton();
    }

    /**
     * Does nothing unless web debug mode is on in AppPreferences, so debugBubble otherwise stays
     * null.
     */
    private void showDebugButton() {
        if (AppPreferences.getInstance().isWebDebugMode()) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.common_ic_build_theme_24dp);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The url is read at click time, so the copy is the page shown now,
                        // including after navigation inside the WebView.
                        String url = BaseWebActivity.this.webView.getUrl();
                        Logger.debug("copy_debug_webview_url : " + url);
                        ClipboardManager cmb = (ClipboardManager) BaseWebActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData data = ClipData.newPlainText("copy_debug_webview_url", url);
                        cmb.setPrimaryClip(data);
                        ToastUtil.makeText(BaseWebActivity.this, url, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
            // Kept in debugBubble so onDestroy can dismiss it: a 40 dp square offset 4 dp, at the
            // right edge, draggable.
            debugBubble = new GuideBubble.GuideBubbleBuilder()
                    .setActivity(this)
                    .setOffsetX(DensityUtils.dpToPx(4.0F))
                    .setOffsetY(DensityUtils.dpToPx(4.0F))
                    .setWidth(DensityUtils.dpToPx(40.0F))
                    .setHeight(DensityUtils.dpToPx(40.0F))
                    .setGravity(Gravity.RIGHT)
                    .setDraggable(true)
                    .setContentView(imageView)
                    .build();
        }
    }
    // endregion

    private void initWebView() {
        // Must run after setContentView, because it looks up views from common_activity_web.
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_01);

        webView = new WebView(this);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // The WebView is built in code and added to fl_content; bringToFront then keeps the
        // progress bar drawn above it.
        contentLayout.addView(webView);
        progressBar.bringToFront();

        webHelper = new WebViewHelper(this, webView);

        webClient = new CustomWebViewClient(this, webView);
        chromeClient = new BrowserChromeClient(this, webView) {
            //加载进度条
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                if (showProgressBar) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Reports lower than the bar's value are ignored, so within a load the bar only
                // moves forward, for example 10, 60, 100.
                if (progressBar.getProgress() > progress) {
                    return;
                }
                // A repeated 100 after the bar already sits at 100 is skipped, so the fade does
                // not start twice.
                if (progressBar.getProgress() == 100 && progress == 100) {
                    return;
                }

                // Animates the bar to the new value over 500 ms. The listener is added after start
                // but still gets the end event, which comes later.
                ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", progress);
                anim.setDuration(500);
                anim.start();
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Once at 100 the bar fades over 500 ms, then is hidden and reset to 0, so
                        // the next load starts empty and passes the check against lower values.
                        if (progressBar.getProgress() == 100) {
                            final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                            anim.setDuration(500);
                            progressBar.startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    progressBar.setVisibility(View.GONE);
                                    progressBar.setProgress(0);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    }
                });
            }

            //设置应用程序的标题title
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles fill the header only when no title extra was given.
                if (BaseWebActivity.this.title == null) {
                    BaseWebActivity.this.headerLayout.setDefaultTitle(title);
                }
            }
        };

        if (cacheModeByNetwork) { // 网络优先（默认）
            webHelper.setNetworkFirst();
        } else { // 缓存优先
            webHelper.setCacheFirst();
        }
        webHelper.setup();

        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);

        refreshLayout = (RefreshLayout) findViewById(R.id.srl_view);
        // A refresh reloads through onRefresh only when enableRefresh is set; otherwise it is
        // ended at once.
        refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(@NonNull RefreshLayout refreshLayout) {
                if (enableRefresh) {
                    BaseWebActivity.this.onRefresh(refreshLayout);
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onComplete(@NonNull RefreshLayout refreshLayout) {
                // Ends any load-more straight away with no delay.
                refreshLayout.finishLoadMore(0);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public Handler superHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (webView != null) {
                        if (isHeader) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            // This header is sent only when isHeader is set; otherwise the url
                            // loads with no extra headers.
                            extraHeaders.put("Accept", "application/vnd.Hydrus.v1+json");
                            webView.loadUrl(url, extraHeaders);
                        } else {
                            webView.loadUrl(url);
                        }
                    }
                    // The refresh spinner ends 1 s after the load is requested, not when the page
                    // finishes. It runs even when webView is null, and relies on refreshLayout set
                    // by initWebView.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                        }
                    }, 1000);
                    break;
                case KEY_DEBUG_COPY_URL:
                    triggerShowDebugButton(BaseWebActivity.this);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 刷新或下拉
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Goes through the handler, so reloads from the refresh listener and the first load in
        // onCreate share one path.
        superHandler.sendEmptyMessage(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Each result goes to UMShareAPI, then the chrome client, then JsTools, in that order.
        chromeClient.handleActivityResult(requestCode, resultCode, data);

        JsTools.onActivityResult(this, webView, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras can be null; getString then throws, the catch below handles it, and the
        // activity finishes.
        Bundle bundle = getIntent().getExtras();
        try {
            url = bundle.getString("url");
            if (url == null) {
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // An absent extra keeps the field's default: title null, isHeader false, network-first
        // caching, progress bar shown, refresh off.
        this.title = bundle.getString("title", this.title);
        this.isHeader = bundle.getBoolean("isHeader", this.isHeader);
        this.cacheModeByNetwork = bundle.getBoolean("isCacheModeByNetwork", this.cacheModeByNetwork);
        this.showProgressBar = bundle.getBoolean("isProgressBar", this.showProgressBar);
        this.enableRefresh = bundle.getBoolean("isEnableRefresh", this.enableRefresh);

        setContentView(R.layout.common_activity_web);
        initTopBarForLeftIcon(title == null ? getString(R.string.common_title_web_loading) : title, 0);
        StatusBarUtils.setStatusBar(this);
        // initWebView needs the views that setContentView has just inflated.
        initWebView();

        setActionBarDoubleClickReturnTop();

        // On recreation the WebView restores its saved state instead of loading url again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            superHandler.sendEmptyMessage(1);
        }

        // Posted after the load message, so the handler handles it after the load is requested.
        superHandler.sendEmptyMessage(KEY_DEBUG_COPY_URL);
    }

    @Override
    public void onDestroy() {
        // webHelper is destroyed and set to null before super.onDestroy; onPause and onResume
        // check for null before using it.
        if (webHelper != null) {
            webHelper.destroy();
            webHelper = null;
        }
        super.onDestroy();
        if (debugBubble != null) {
            debugBubble.dismiss();
            debugBubble = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the helper consumes the key, the activity's default key handling is skipped.
        if (webHelper.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webHelper != null) {
            webHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webHelper != null) {
            webHelper.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves the WebView state into the same bundle that onCreate restores from.
            webView.saveState(outState);
        }
    }

}
