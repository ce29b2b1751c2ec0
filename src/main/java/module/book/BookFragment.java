/*
 * Shows a web page in a fragment and ties the WebView's life to the fragment's. Views are found
 * after the activity exists, and the WebViewHelper is set up before the clients are installed.
 * Pause, resume, destroy, key presses and activity results go on to the helper, the chrome client
 * and JsTools. Pull to refresh loads the books URL afresh, and the error view's button reloads the
 * current page. Saved state restores the page history instead of loading the URL.
 */
package module.book;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.welvinor.hydrus_android.R;
import com.welvinor.module_base.view.CustomClassicsHeader;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_common.tools.JsTools;

import app.common.ui.BrowserChromeClient;
import app.common.ui.CustomWebViewClient;
import app.common.ui.WebViewHelper;
import app.common.url.WebUrls;
import app.listener.LifecycleListener;
import base.BaseFragment;

/**
 * The books tab: the books page of the app's web site with JsTools on it, pull down to reload,
 * and the error view with its reload button. Built like the shop tab, on the shop tab's layout.
 */
@Route(path = "/book/fragment", name = "绘本")
public class BookFragment extends BaseFragment {

    public WebView webView;
    public RefreshLayout refreshLayout;
    public RelativeLayout errorLayout;
    private View rootView;
    private BrowserChromeClient webChromeClient;
    private WebViewHelper webHelper;

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back and other keys go to the helper, and its result tells the host whether the key was
        // used.
        return webHelper.onKeyDown(keyCode, event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated on each call without a parent; the fragment system attaches the returned view.
        rootView = inflater.inflate(R.layout.shop_fragment_shop, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HeaderLayout header = (HeaderLayout) rootView.findViewById(R.id.common_actionbar);
        header.init(HeaderLayout.TitleType.DEFAULT_TITLE);
        header.setDefaultTitle(getString(R.string.main_navigation_book));

        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_error_shop);
        webView = (WebView) rootView.findViewById(R.id.web_shop);
        rootView.findViewById(R.id.btn_reload_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error view before reloading; the web view client receives this same
                // error view at construction.
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });
        // The error view stays above the page, and the two clients are set after the helper's
        // setup (which adds JsTools), as on the shop tab.
        errorLayout.bringToFront();
        webChromeClient = new BrowserChromeClient(getActivity(), webView);
        webHelper = new WebViewHelper(getActivity(), webView);
        webHelper.setup();
        webView.setWebViewClient(new CustomWebViewClient(getActivity(), webView, errorLayout));
        webView.setWebChromeClient(webChromeClient);

        ((CustomClassicsHeader) rootView.findViewById(R.id.ch_view_shop)).setTitleTextColor(Color.WHITE);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.srl_view_shop);
        refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(@NonNull RefreshLayout layout) {
                // A refresh loads the books URL rather than reloading, so it also leaves any page
                // the user navigated to; the refresh indicator closes at once without waiting for
                // the load.
                webView.loadUrl(WebUrls.bookUrl);
                layout.finishRefresh();
            }

            @Override
            public void onComplete(@NonNull RefreshLayout layout) {
                // finishLoadMore(0) closes load-more with no delay.
                layout.finishLoadMore(0);
            }
        });
        if (savedInstanceState != null) {
            // After re-creation the saved history is restored instead of loading the start page.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(WebUrls.bookUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the chrome client and JsTools, in that order.
        webChromeClient.handleActivityResult(requestCode, resultCode, data);
        JsTools.onActivityResult(getActivity(), webView, requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // webHelper is null before onActivityCreated and after onDestroy; these checks skip pause
        // and resume at those times.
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
    public void onDestroy() {
        if (webHelper != null) {
            webHelper.destroy();
            // Cleared so that later lifecycle calls see no helper.
            webHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page history into the bundle that onActivityCreated restores from.
        if (webView != null) {
            webView.saveState(outState);
        }
    }
}
