/*
 * Route interceptor that blocks every navigation whose path is exactly /room/class_room/activity
 * and passes every other postcard on unchanged.
 */
package com.welvinor.module_common.route.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

/**
 * @ClassName ClassRoomActivityInterceptor
 * @Description 教室拦截器,不能直接调用教室Activity,需要使用JoinRoomService
 */
@Interceptor(name = "教室拦截器", priority = 10)
public class ClassRoomActivityInterceptor implements IInterceptor {
    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {

        // An exact, case-sensitive string match on the postcard path.
        if (postcard.getPath().equals("/room/class_room/activity")) {

            // Interrupting ends this navigation, and the exception's message, which names the path
            // to use instead, reaches the caller's interrupt callback.
            callback.onInterrupt(new RuntimeException("不能直接调用教室Activity,需要使用path:/room/join/service"));

        } else {
            callback.onContinue(postcard);
        }
    }

    @Override
    public void init(Context context) {
    }
}
