/*
 * Exposes web view preloading to other modules through the router. Both calls are handed straight
 * to ShopPreloadWebUtil, and this class keeps no state of its own.
 */
package com.welvinor.module_shop.route.service.impl;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.ShopPreloadWebService;

import shop.image.ShopPreloadWebUtil;

@Route(name = "商城预加载Web服务", path = "/shop/preload/web/service")
public class ShopPreloadWebServiceImpl implements ShopPreloadWebService {
    @Override
    public WebView preloadWebView(Activity activity) {
        // Returns whatever view ShopPreloadWebUtil builds for the given activity.
        return ShopPreloadWebUtil.preload(activity);
    }

    @Override
    public void releaseWebView(WebView webView) {
        ShopPreloadWebUtil.release(webView);
    }

    @Override
    public void init(Context context) {

    }
}
