/*
 * Routes handler messages to the live LessonHistoryActivity through its static mInstance; there is
 * no fragment target. When no instance is live, the message is dropped and false is returned.
 */
package com.welvinor.module_course.route.service.impl;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.impl.HandlerMessageServiceImpl;
import com.welvinor.module_course.activity.LessonHistoryActivity;

@Route(path = "/course/lesson/history/activity/service")
public class LessonHistoryActivityHandlerMessageServiceImpl extends HandlerMessageServiceImpl {

    @Override
    public FragmentActivity getFragmentActivity() {
        return LessonHistoryActivity.mInstance;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public boolean dispatchMessage(Message msg, long delay) {
        if (getFragmentActivity() != null) {
            // Returns the result of sendMessageDelayed: true once the message is queued on the
            // activity's handler to run after delay milliseconds.
            return ((LessonHistoryActivity)getFragmentActivity())
                    .handler.sendMessageDelayed(msg, delay);
        }
        return false;
    }

}
