/*
 * Wraps one WebView for an activity: setup applies the settings, the cache mode chosen beforehand
 * and the app's user agent suffix, and it registers JsTools. The activity then passes back keys,
 * pause, resume and destroy on to it. After destroy the WebView reference is null, so those calls
 * do nothing.
 */
package app.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvinor.module_common.tools.JsTools;

import app.config6.AppConstants;
import app.util.ActivityUtils;

/**
 * Settings, cache mode, the JS bridge, back history and lifecycle of an app WebView.
 */
public class WebViewHelper {
    /**
     * Name under which JsTools is visible to pages: window.JsTools.async(json).
     */
    public static final String JS_INTERFACE_NAME = "JsTools";

    private final Activity activity;
    private WebView webView;
    /**
     * Only setup reads this, so setNetworkFirst or setCacheFirst must be called before setup to
     * take effect.
     */
    private int cacheMode = WebSettings.LOAD_DEFAULT;

    public WebViewHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Loads from the network, using the cache only as HTTP allows (the default). */
    public void setNetworkFirst() {
        cacheMode = WebSettings.LOAD_DEFAULT;
    }

    /** Uses cached pages even when stale, the network only for what is not cached. */
    public void setCacheFirst() {
        cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
    }

    /**
     * Applies the settings (JavaScript, storage, cache mode, the app's user agent) and adds JsTools.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setup() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(cacheMode);
        String agent = settings.getUserAgentString();
        String suffix = String.format(AppConstants.userAgentFormat, ActivityUtils.getVersionName(activity));
        // Appends the suffix only when it is not already at the end, so calling setup again does
        // not repeat it; e.g. agent "X" with suffix "S" becomes "XS", and "XS" stays "XS".
        if (agent == null || !agent.endsWith(suffix)) {
            settings.setUserAgentString((agent == null ? "" : agent) + suffix);
        }
        // JsTools needs a FragmentActivity, so any other activity gets a WebView without the
        // bridge object.
        if (activity instanceof FragmentActivity) {
            webView.addJavascriptInterface(new JsTools((FragmentActivity) activity, webView), JS_INTERFACE_NAME);
        }
    }

    /** Back goes through the page history first; true when the key was used. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Returning false leaves the key to the activity, e.g. to close the screen when the page
        // has no history.
        return false;
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Detaches and destroys the WebView. */
    public void destroy() {
        if (webView != null) {
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            // Taken out of its layout first, so nothing measures or draws the view once it is
            // destroyed.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
