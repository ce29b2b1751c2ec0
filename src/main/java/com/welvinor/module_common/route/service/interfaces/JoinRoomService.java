/*
 * Provider contract for entering a classroom. All four variants take the caller activity, lesson
 * ID, lesson end time, nickname, serial, password, user ID, type and role. joinRoomWithTimes adds
 * a room demo ID and isTemp, joinRoomWithFlag adds only isTemp, and joinRoomByCode adds a room
 * demo ID but takes no user lesson or schedule IDs.
 */
package com.welvinor.module_common.route.service.interfaces;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @ClassName JoinRoomService
 * @Description 进入教室接口,中间件的拦截器不允许直接调用ClassRoomActivity
 */
public interface JoinRoomService extends IProvider {

    void joinRoom(Activity context, long lessonId, long userLessonId, long lessonScheduleId, long lessonEndTime,
                         String nickname, String serial, String password, String userId, int type, int role);

    void joinRoomWithTimes(Activity context, long lessonId, long userLessonId, long lessonScheduleId, long lessonEndTime,
            String nickname, String serial, String password, String userId, long roomDemoId, boolean isTemp, int type, int role);

    void joinRoomWithFlag(Activity context, long lessonId, long userLessonId, long lessonScheduleId, long lessonEndTime,
                                 String nickname, String serial, String password, String userId, boolean isTemp, int type, int role);

    void joinRoomByCode(Activity context, long lessonId, long lessonEndTime, String nickname,
                               String serial, String password, String userId, long roomDemoId, int type, int role);

}
