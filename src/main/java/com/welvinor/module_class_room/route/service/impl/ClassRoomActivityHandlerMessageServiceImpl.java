/*
 * Registers a handler-message service under an ARouter path and binds it to the class room screen.
 * It hands out that activity's static instance, offers no fragment, and turns down each dispatched
 * message by returning false.
 */
package com.welvinor.module_class_room.route.service.impl;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_class_room.activity.ClassRoomActivity;
import com.welvinor.module_common.route.service.interfaces.impl.HandlerMessageServiceImpl;

@Route(path = "/room/class_room/activity/service")
public class ClassRoomActivityHandlerMessageServiceImpl
        extends HandlerMessageServiceImpl {

    @Override
    public FragmentActivity getFragmentActivity() {
        // Reads ClassRoomActivity.mInstance on every call instead of caching it.
        return ClassRoomActivity.mInstance;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public boolean dispatchMessage(Message msg, long intervalTime) {
        return false;
    }
}
