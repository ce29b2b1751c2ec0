package com.welvinor.module_class_room.route.service.impl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.JoinRoomService;

import app.classroom.ClassRoomManager;

/**
 * Every join variant ends in joinRoomWithTimes, which passes all arguments unchanged to
 * ClassRoomManager.enterRoom.
 */
@Route(name = "进入教室服务", path = "/room/join/service")
public class JoinRoomServiceImpl implements JoinRoomService {

    @Override
    public void joinRoomByCode(Activity context,
                         long timestamp,
                         long roomId,
                         String appKey,
                         String appSecret,
                         String nickName,
                         String avatar,
                         long userId, int appUserId, int roomType) {
        // A join by code names no user lesson or schedule (0) and is a live join.
        joinRoomWithTimes(context, timestamp, 0L, 0L, roomId, appKey, appSecret,
                nickName, avatar, userId, false, appUserId, roomType);
    }

    @Override
    public void joinRoomWithFlag(Activity context,
                                 long timestamp, long startTime, long endTime,
                                 long roomId,
                                 String appKey,
                                 String appSecret,
                                 String nickName,
                                 String avatar, boolean playBackMode, int appUserId, int roomType) {
        // Flag joins pass userId 0, so only appUserId identifies the user on this path.
        joinRoomWithTimes(context, timestamp, startTime, endTime, roomId, appKey, appSecret,
                nickName, avatar, 0L, playBackMode, appUserId, roomType);
    }

    @Override
    public void joinRoomWithTimes(Activity context,
                                  long timestamp, long startTime, long endTime,
                                  long roomId,
                                  String appKey, String appSecret,
                                  String nickName, String avatar,
                                  long userId, boolean playBackMode, int appUserId,
                                  int roomType) {
        ClassRoomManager.getInstance().enterRoom(context, timestamp, startTime, endTime, roomId,
                appKey, appSecret, nickName, avatar, userId, playBackMode, appUserId, roomType);
    }

    @Override
    public void joinRoom(Activity context,
                               long timestamp, long startTime, long endTime, long roomId,
                               String appKey, String appSecret,
                               String nickName, String avatar,
                               int appUserId, int roomType) {
        // A lesson join is a live join: no demo room (0) and playback mode off.
        joinRoomWithTimes(context, timestamp, startTime, endTime, roomId, appKey, appSecret,
                nickName, avatar, 0L, false, appUserId, roomType);
    }

    /**
     * Nothing to initialise; this class holds no state of its own.
     */
    @Override
    public void init(Context context) {

    }
}
