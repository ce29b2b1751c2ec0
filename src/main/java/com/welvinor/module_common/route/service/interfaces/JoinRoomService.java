package com.welvinor.module_common.route.service.interfaces;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @ClassName JoinRoomService
 * @Description 进入教室接口,中间件的拦截器不允许直接调用ClassRoomActivity
 */
public interface JoinRoomService extends IProvider {

    void joinRoom(Activity context, long serverId, long roomId, long classId, long deviceId,
                         String nickName, String avatar, String authToken, String authKey, int runMode, int roomType);

    void joinRoomWithTimes(Activity context, long serverId, long roomId, long classId, long deviceId,
            String nickName, String avatar, String authToken, String authKey, long lessonTimes, boolean isFreeChange, int runMode, int roomType);

    void joinRoomWithFlag(Activity context, long serverId, long roomId, long classId, long deviceId,
                                 String nickName, String avatar, String authToken, String authKey, boolean showReportOption, int runMode, int roomType);

    void joinRoomByCode(Activity context, long classId, long roomId, String nickName,
                               String avatar, String authToken, String joinCode, long courseStartTime, int runMode, int roomType);

}
