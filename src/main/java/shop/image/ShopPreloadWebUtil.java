/*
 * Makes a hidden WebView that loads the shop page ahead of time, and tears such a view down again.
 * The caller keeps the view returned by preload and must hand it to release when it is no longer
 * needed.
 */
package shop.image;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import shop.common.ShopUrls;

/**
 * Warms the shop page up while the splash is shown: an off-screen WebView loads it so the page
 * and its cache are ready when the shop tab opens.
 */
public class ShopPreloadWebUtil {

    /**
     * Creates an off-screen WebView with JavaScript, DOM storage and the default cache, and starts
     * loading the shop page in it.
     */
    public static WebView preload(Activity activity) {
        WebView webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A plain WebViewClient keeps redirects and link loads inside this WebView instead of
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ShopUrls.SHOP_URL);
        return webView;
    }

    /**
     * Stops and destroys a WebView made by preload; null is ignored.
     */
    public static void release(WebView webView) {
        if (webView == null) {
            return;
        }
        // Loading is stopped before the client is detached and the view destroyed, so the view is
        // idle when destroy runs.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
    }
}
