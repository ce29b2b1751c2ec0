package com.quavero.room;

import com.quavero.media.entity.RtcStats;
import com.quavero.media.entity.YS_AUDIO_STATE;
import com.quavero.media.entity.YS_VIDEO_STATE;
import com.quavero.room.entity.YS_VIDEO_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Room event callbacks for the app. There are no default methods, so an implementation must also
 * provide the deprecated overloads with extensionObj and both forms of onUserVideoStatus and
 * onFirstVideoFrame. State numbering differs between callbacks: idle is 0 in onShareMediaState and
 * onShareScreenState but 1 in onShareFileState.
 */
public interface YSRoomInterfaceObserver {

    /**
     * 进入教室成功回调
     */
    void onRoomJoined();

    /**
     * 离开教室成功回调
     */
    void onRoomLeaved();

    /**
     * 服务异常，被踢出教室
     */
    void onKickedout(int reason);

    /**
     * 与服务器连接断开
     */
    void onConnectionLost();

    /**
     * 警告回调
     *
     * @param code 状态码
     */
    void onWarning(int code);

    /**
     * 错误回调
     *
     * @param code 错误码
     */
    void onError(int code, String msg);

    /**
     * 提示回调
     *
     * @param code 状态码
     */
    void onInfo(int code, String msg);

    /**
     * 用户进入教室回调
     *
     * @param roomUser
     * @param inList   discard
     */
    void onUserJoined(RoomUser roomUser, boolean inList);

    /**
     * 用户离开教室回调
     *
     * @param roomUser
     */
    void onUserLeft(RoomUser roomUser);

    /**
     * 远端用户音频是否打开
     *
     * @param peerId    远端用户ID
     * @param hasAudio  1 打开 0 关闭
     */
    void onUserAudioStatus(String peerId, int hasAudio);

    /**
     * 远端用户视频是否打开
     *
     * @param peerId    远端用户ID
     * @param hasVideo  1 打开 0 关闭
     */
    void onUserVideoStatus(String peerId, int hasVideo);

    /**
     * 远端用户视频和视频质量是否打开
     *
     * @param peerId        远端用户ID
     * @param hasVideo      1 打开 0 关闭
     * @param video_level   视频level
     */
    void onUserVideoStatus(String peerId, int hasVideo, String video_level);

    /**
     * 用户属性改变回调
     *
     * @param roomUser
     */
    void onUserPropertyChanged(RoomUser roomUser, Map<String, Object> properties, String operator);

    /**
     * 收到点到点消息
     *
     * @param user      消息所有者
     * @param data      消息数据
     * @param ts        消息发送的时间戳
     */
    void onMessageReceived(RoomUser user, JSONObject data, long ts);

    /**
     * 收到发布消息
     *
     * @param id        发布者id
     * @param name      消息名称
     * @param ts        消息发送的时间戳
     * @param data      消息数据
     * @param isInbound 是否已经存在
     * @param toID      发给谁的 all 所有人
     * @param associatedMsgID 关联的消息id
     * @param associatedUserID 关联消息的发送人id
     */
    void onRemotePubMsg(String id, String name, long ts, Object data, boolean isInbound, String toID,  String associatedMsgID, String associatedUserID);


    /**
     * 收到发布消息
     *
     * @param id        发布者id
     * @param name      消息名称
     * @param ts        消息发送的时间戳
     * @param data      消息数据
     * @param isInbound 是否已经存在
     * @param toID      发给谁的 all 所有人
     * @param associatedMsgID 关联的消息id
     * @param associatedUserID 关联消息的发送人id
     * @param extensionObj 扩展数据
     */
    @Deprecated
    void onRemotePubMsg(String id, String name, long ts, Object data, boolean isInbound, String toID,  String associatedMsgID, String associatedUserID, JSONObject extensionObj);

    /**
     * 收到删除消息
     *
     * @param id        发布者id
     * @param name      消息名称
     * @param ts        消息发送的时间戳
     * @param data      消息数据
     * @param isInbound 是否已经存在
     * @param toID      发给谁的 all 所有人
     * @param associatedMsgID 关联的消息id
     * @param associatedUserID 关联消息的发送人id
     */
    void onRemoteDelMsg(String id, String name, long ts, Object data, boolean isInbound, String toID,
                        String associatedMsgID, String associatedUserID);

    /**
     * 收到删除消息，含扩展字段
     *
     * @param id        发布者id
     * @param name      消息名称
     * @param ts        消息发送的时间戳
     * @param data      消息数据
     * @param isInbound 是否已经存在
     * @param toID      发给谁的 all 所有人
     * @param associatedMsgID 关联的消息id
     * @param associatedUserID 关联消息的发送人id
     * @param extensionObj 扩展数据
     */
    @Deprecated
    void onRemoteDelMsg(String id, String name, long ts, Object data, boolean isInbound, String toID,
                        String associatedMsgID, String associatedUserID, JSONObject extensionObj);
    /**
     *获取教室用户数量回调
     *
     * @param count 教室用户数
     */
    void onGetRoomUserNumBack(int sequence, int count);

    /**
     *获取教室用户列表回调
     *
     * @param users 教室用户列表
     */
    void onGetRoomUsersBack(int sequence, ArrayList<RoomUser> users);

    /**
     * 用户发布音频流回调
     *
     * @param reason 结果状态
     * @param peerId 用户peerid
     */
    void onAudioStateChange(String peerId, YS_AUDIO_STATE reason);

    /**
     * 本地/远端用户的音频播放音量回调
     *
     * @param peerId 用户peerid
     * @param volume 音量
     */
    void onAudioVolume(String peerId, int volume);

    /**
     * 设备视频状态回调
     *
     * @param deviceId  设备id
     * @param state   1连接 0断开
     */
    void onVideoDeviceStateChanged(String deviceId, int state);
    /**
     * 音视频连麦切换回调
     *
     * @param peerId 用户peerid
     * @param state 1连麦 0取消连麦
     */
    void onAudioRoomSwitch(String peerId, boolean state);

    /**
     * 用户发布视频流回调
     *
     * @param peerId 用户peerid
     * @param localStreamId 流名称
     * @param state `YS_VIDEO_STATE` = 0，视频流正常。
     `YS_VIDEO_STATE` = 1，视频流卡顿。
     */
    void onVideoStateChange(String peerId, String localStreamId, YS_VIDEO_STATE state);

    /**
     * 视频互动开启摄像头后会回调
     * @param peerId
     * @param type
     */
    void onDetachRendererFromResult(String peerId,  YS_VIDEO_TYPE type);

    /**
     * 媒体状态回调
     *
     * @param State  0:空闲  1：准备  2：播放  3：暂停  4：停止  5：播放出错
     */
    void onShareMediaState(String peerId, int State, Map<String, Object> msgDic);

    /**
     * 文件状态回调
     *
     * @param State  1:空闲  2：准备  3：播放  4：停止
     */
    void onShareFileState(String peerId, int State);
    /**
     * 屏幕分享状态回调
     *
     * @param State  0:空闲  1：准备  2：开始连接  3：连接成功 4：连接失败  5：断开连接
     */
    void onShareScreenState(String peerId, int State);


    /**
     * 收到大并发的属性
     *
     * @param streamid 流id
     * @param ts    时间戳
     * @param inList  是否存在
     * @param attributes 属性
     */
    void onUpdateAttributeStream(final String streamid, final long ts, final boolean inList, final HashMap<String, Object> attributes);


    /**
     * 网络质量检测回调
     *
     * @param level 0网络好 1只能看清，不流畅 2看不清
     * @param method 检测类型
     */
    void onNetworkQuality(int level, long method);

    /**
     * 音频的统计信息回调
     *
     * @param peerId 用户peerid
     * @param stats 音频状态
     */
    void onAudioStatsReport(String peerId, YSAudioStatsReport stats);

    /**
     * 视频的统计信息回调
     *
     * @param peerId 用户peerid
     * @param stats 视频状态
     */
    void onVideoStatsReport(String peerId, YSVideoStatsReport stats);

    /**
     * 整个RTC引擎的统计信息回调
     */
    void onRtcStatsReport(RtcStats stats);

    /**
     * 在播放第一帧视频帧时触发此回调。App 可在此回调中隐藏自定义的 Logo 标片，或显示视频窗口。
     */
    void onFirstVideoFrame(String peerId, int width, int height, int elapsed);

    /**
     * 在播放第一帧视频帧时触发此回调。App 可在此回调中隐藏自定义的 Logo 标片，或显示视频窗口。
     *
     * @param peerId
     *        Peer ID。
     * @param width
     *        视频流的宽（像素）。
     * @param height
     *        视频流的高（像素）。
     * @param streamId 视频流 ID。
     */
    void onFirstVideoFrame(String peerId, int type, int width, int height, String streamId);

    /**
     * 在播放第一帧音频帧时触发此回调。
     *
     * @param elapsed
     *        发生此事件过去的时间（毫秒）。
     */
    void onFirstAudioFrame(String peerId, int elapsed);

}
