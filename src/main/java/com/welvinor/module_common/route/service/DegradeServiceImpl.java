/*
 * Global fallback called when a navigation finds no route: it shows one warning toast with a fixed
 * string resource, whatever path was lost, and ignores both of its arguments.
 */
package com.welvinor.module_common.route.service;

import toast.ToastUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_common.R;

@Route(name = "全局降级策略", path = "/degrade/service")
public class DegradeServiceImpl implements DegradeService {

    @Override
    public void onLost(Context context, Postcard postcard) {
        // service look-ups may run on network threads; toasts need the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both the toast and the resource lookup use the application context from the
                // MyApplication singleton, never the caller's context.
                ToastUtils.warning(MyApplication.getInstance().getApplicationContext(),
                        MyApplication.getInstance().getApplicationContext().getString(R.string.common_arouter_degrade_service_lost_prompt)).show();
            }
        });
    }

    /**
     * Nothing to set up; the toast is built fresh on each lost route.
     */
    @Override
    public void init(Context context) {

    }
}
