/*
 * Router service that lets callers post Messages to MainActivity's handler. It reads the static
 * MainActivity.mInstance on every call, so delivery works only while that activity exists.
 */
package com.welvinor.module_main.route.service.impl;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.impl.HandlerMessageServiceImpl;
import com.welvinor.module_main.activity.MainActivity;

// 路由路径
@Route(path = "/main/activity/service")
public class MainActivityHandlerMessageServiceImpl extends HandlerMessageServiceImpl {

    @Override
    public FragmentActivity getFragmentActivity() {
        return MainActivity.mInstance;
    }

    @Override
    public Fragment getFragment() {
        // There is no fragment target for this service.
        return null;
    }

    @Override
    public boolean dispatchMessage(Message message, long delayMillis) {
        // Returns false when MainActivity is not alive. Otherwise it returns sendMessageDelayed's
        // own result, which is false if the handler's looper is quitting.
        if (getFragmentActivity() != null) {
            Handler activityHandler = ((MainActivity) getFragmentActivity()).handler;
            return activityHandler.sendMessageDelayed(message, delayMillis);
        }
        return false;
    }
}
