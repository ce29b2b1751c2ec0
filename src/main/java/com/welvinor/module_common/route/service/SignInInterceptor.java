/*
 * Route interceptor that blocks a navigation when the route's extra int is 1 or its bundle has
 * isLogin true, and no user is signed in. Before blocking, it asks the user-info service to fetch
 * user info for the top activity; every other navigation continues.
 */
package com.welvinor.module_common.route.service;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;

import router.Router;

import app.common.ui.SessionManager;

import stack.ActivityStack;

@Interceptor(name = "登录拦截器", priority = 1)
public class SignInInterceptor implements IInterceptor {

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {

        // 需要登录且当前未登录时拦截
        if (((postcard.getExtra() == 1) || postcard.getExtras().getBoolean("isLogin"))
                && !SessionManager.getInstance().isLoggedInWithUser()) {

            // If no provider answers at this path, no request is made, but the navigation is still
            // interrupted.
            UserInfoService infoService = (UserInfoService) Router.getInstance()
                    .build("/user/info/service").navigation();
            if(infoService != null) {
                // Uses the top activity of ActivityStack, not the navigation's context; with no
                // activity, the request is skipped.
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if(activity != null) {
                    infoService.getUserInfoWithFlags(activity, true, true);
                }
            }
            callback.onInterrupt(new RuntimeException("未登录"));
        } else {
            callback.onContinue(postcard);
        }
    }

    @Override
    public void init(Context context) {
    }
}
