/*
 * Passes delayed messages to the web status detail screen by posting them on that activity's
 * handler. It does this only while the activity's static instance is set, and returns false
 * otherwise. The screen is an activity, so no fragment is exposed.
 */
package com.welvinor.module_status.route.service.impl;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.impl.HandlerMessageServiceImpl;
import com.welvinor.module_status.activity.StatusDetailWebActivity;

@Route(path = "/status/detail/web/activity/service")
public class StatusDetailWebActivityServiceImpl extends HandlerMessageServiceImpl {
    @Override
    public boolean dispatchMessage(Message message, long delayMillis) {
        if (getFragmentActivity()!=null){
            // The cast holds because the activity returned is always
            // StatusDetailWebActivity.mInstance.
            return ((StatusDetailWebActivity)getFragmentActivity()).handler.sendMessageDelayed(message, delayMillis);
        }else {
            return false;
        }

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return StatusDetailWebActivity.mInstance;
    }

    @Override
    public Fragment getFragment() {
        //本页面不是Fragment
        return null;
    }
}
