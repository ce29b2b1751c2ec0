/*
 * Pre-navigation hook for the common web activity. It swaps an invalid url for a bundled error
 * page unless web debug mode is on, tags the postcard, and sends status links to a separate detail
 * page instead; other paths pass through.
 */
package com.welvinor.module_common.route.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PretreatmentService;

import router.Router;

import app.common.ui.AppPreferences;
import app.common.ui.PushClickHandler;

import app.util.LinkValidator;

/**
 * <p>
 * WebView预处理服务,在跳转Web之前进行处理
 * </p>
 * <p>
 * 场景:判断url特定字符串,自动重定向,跳转到特定的Activity
 * </p>
 */
@Route(name = "Web预处理服务", path = "/pretreatment/web/service")
public class WebPretreatmentServiceImpl implements PretreatmentService {

    @Override
    public boolean onPretreatment(Context context, final Postcard postcard) {

        if ("/common/web/activity".equals(postcard.getPath())) {
            String url = postcard.getExtras().getString("url");
            if (LinkValidator.isInvalidUrl(url)) {// 检查URL,需要时修正为错误页面URL
                if (!AppPreferences.getInstance().isWebDebugMode()) {
                    url = "file:///android_asset/html_error/connection_refused.html";
                    // Written back under the same key, so the target activity loads the error
                    // page.
                    postcard.withString("url", url);
                }
            }

            PushClickHandler.addFlagToPostcard(postcard); // 给Postcard添加标记

            // Example: a url containing /statuses/ opens the status detail web activity with the
            // same extras plus isEnableRefresh true.
            if (url.contains("/statuses/")) {// 状态详情
                Router.getInstance().build("/status/detail/web/activity")
                        .with(postcard.getExtras())
                        .withBoolean("isEnableRefresh", true)
                        .navigation(context);
                // Returning false cancels the original web activity navigation, so only the detail
                // page opens.
                return false;
            }
        }
        return true;
    }

    @Override
    public void init(Context context) {
    }
}
