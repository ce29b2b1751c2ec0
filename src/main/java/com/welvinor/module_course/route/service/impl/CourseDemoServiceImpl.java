/*
 * Exposes the demo course room through ARouter at "/course/demo/service" and forwards both calls
 * to the DemoRoomEntry singleton; init does nothing.
 */
package com.welvinor.module_course.route.service.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.CourseDemoService;

import app.course.entry.DemoRoomEntry;

@Route(path = "/course/demo/service")
public class CourseDemoServiceImpl implements CourseDemoService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void startDemoWithOptions(Context context, boolean isDialog) {
        DemoRoomEntry.getInstance().loadDemoCourse(context, isDialog);
    }

    @Override
    public void startDemo() {
        // Only releases the DemoRoomEntry singleton; loading goes through startDemoWithOptions.
        DemoRoomEntry.getInstance().release();
    }

}
