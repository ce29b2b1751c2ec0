/*
 * Implements the room-joining service that is registered under an ARouter path. The four entry
 * points differ only in which identifiers they take. Three of them fill the missing ones with
 * fixed values and then call joinRoomWithTimes, which passes every argument unchanged to enterRoom
 * on the ClassRoomManager singleton. No state is kept, so the calls can come in any order, and
 * init has nothing to do.
 */
package com.welvinor.module_class_room.route.service.impl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.JoinRoomService;

import app.classroom.ClassRoomManager;

/**
 * Callers look this service up by this path string, so changing it breaks that lookup.
 */
@Route(name = "进入教室服务", path = "/room/join/service")
public class JoinRoomServiceImpl implements JoinRoomService {

    @Override
    public void joinRoomByCode(Activity context,
                         long lessonId,
                         long lessonEndTime,
                         String nickname,
                         String serial,
                         String password,
                         String userId,
                         long roomDemoId, int type, int role) {
        // A join by code names no user lesson or schedule (0) and is a live join.
        joinRoomWithTimes(context, lessonId, 0L, 0L, lessonEndTime, nickname, serial,
                password, userId, roomDemoId, false, type, role);
    }

    /**
     * Unlike joinRoom, this one takes isTemp from the caller instead of fixing it to false.
     */
    @Override
    public void joinRoomWithFlag(Activity context,
                                 long lessonId, long userLessonId, long lessonScheduleId,
                                 long lessonEndTime,
                                 String nickname,
                                 String serial,
                                 String password,
                                 String userId, boolean isTemp, int type, int role) {
        // Flag joins name no demo room (0).
        joinRoomWithTimes(context, lessonId, userLessonId, lessonScheduleId, lessonEndTime, nickname, serial,
                password, userId, 0L, isTemp, type, role);
    }

    /**
     * This is the only method that reaches ClassRoomManager, and every other join funnels through
     * it, so any change to its argument order affects all of them.
     */
    @Override
    public void joinRoomWithTimes(Activity context,
                                  long lessonId, long userLessonId, long lessonScheduleId,
                                  long lessonEndTime,
                                  String nickname, String serial,
                                  String password, String userId,
                                  long roomDemoId, boolean isTemp, int type,
                                  int role) {
        // Arguments go through in declared order: lessonEndTime follows the two schedule ids, and
        // roomDemoId comes just before isTemp.
        ClassRoomManager.getInstance().enterRoom(context, lessonId, userLessonId, lessonScheduleId, lessonEndTime,
                nickname, serial, password, userId, roomDemoId, isTemp, type, role);
    }

    @Override
    public void joinRoom(Activity context,
                               long lessonId, long userLessonId, long lessonScheduleId, long lessonEndTime,
                               String nickname, String serial,
                               String password, String userId,
                               int type, int role) {
        // A lesson join is a live join: no demo room (0) and not a temporary room.
        joinRoomWithTimes(context, lessonId, userLessonId, lessonScheduleId, lessonEndTime, nickname, serial,
                password, userId, 0L, false, type, role);
    }

    /**
     * Nothing to set up, because the service holds no fields.
     */
    @Override
    public void init(Context context) {

    }
}
