/*
 * Routes handler messages to UserLessonFragment's static instance and its handler; there is no
 * activity target, so getFragmentActivity returns null.
 */
package com.welvinor.module_course.route.service.impl;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.impl.HandlerMessageServiceImpl;

import course.lesson2.UserLessonFragment;

@Route(path = "/course/user/lesson/fragment/service")
public class UserLessonFragmentHandlerMessageServiceImpl extends HandlerMessageServiceImpl {

    @Override
    public FragmentActivity getFragmentActivity() {
        return null;
    }

    @Override
    public Fragment getFragment() {
        return UserLessonFragment.instance;
    }

    @Override
    public boolean dispatchMessage(Message msg, long delay) {
        // With no instance, the message is dropped and false is returned; otherwise the result
        // tells whether the handler queued it for delay milliseconds.
        if (getFragment() != null) {
            return ((UserLessonFragment)getFragment()).handler.sendMessageDelayed(msg, delay);
        }
        return false;
    }

}
