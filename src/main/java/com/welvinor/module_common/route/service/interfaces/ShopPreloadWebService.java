/*
 * Provider contract that hands out a preloaded WebView for an activity and takes it back for
 * release.
 */
package com.welvinor.module_common.route.service.interfaces;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface ShopPreloadWebService extends IProvider {
    public WebView preloadWebView(Activity activity);

    public void releaseWebView(final WebView webView);
}
