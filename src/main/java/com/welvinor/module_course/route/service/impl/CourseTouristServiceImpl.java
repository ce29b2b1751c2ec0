/*
 * Exposes the tourist course room through ARouter at "/course/tourist/service" and forwards both
 * calls to the TouristRoomEntry singleton; init does nothing.
 */
package com.welvinor.module_course.route.service.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.CourseTouristService;

import app.course.entry.TouristRoomEntry;

@Route(path = "/course/tourist/service")
public class CourseTouristServiceImpl implements CourseTouristService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void startTouristWithOptions(Context context, boolean isDialog) {
        TouristRoomEntry.getInstance().loadTouristCourse(context, isDialog);
    }

    @Override
    public void startTourist() {
        // Only releases the TouristRoomEntry singleton; loading goes through
        // startTouristWithOptions.
        TouristRoomEntry.getInstance().release();
    }

}
