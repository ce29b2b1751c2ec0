package com.quavero.room;

import android.content.Context;

import com.quavero.room.bean.LogInfo;
import com.quavero.utils.XlogUtil;
import com.yswebrtc.RendererCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forwarding layer over the shared YSRoomInterfaceImpl singleton. Every call goes through manager
 * and falls back to -1, null or false when manager is null.
 */
public class YSPlayBackInterface {
	public static YSPlayBackInterface Instance;
	/**
	 * These copy the values YSRoomInterfaceImpl's static fields hold when this class initializes;
	 * a later reassignment there does not show here.
	 */
	public static String autoSubAV = YSRoomInterfaceImpl.autoSubAV;
	public static String AudioSource = YSRoomInterfaceImpl.AudioSource;
	public static String max_reconnect_count = YSRoomInterfaceImpl.max_reconnect_count;
	public static String hasWhiteboard = YSRoomInterfaceImpl.hasWhiteboard ;

	/**
	 *Instance
	 * @return instance
	 */
	synchronized public static YSPlayBackInterface getInstance() {

		// Synchronized, so concurrent first calls cannot build two instances. After destroy()
		// resets Instance, the next call builds a fresh wrapper.
		if (Instance == null) {

			Instance = new YSPlayBackInterface();

		}

		return Instance;

	}

	public  YSRoomInterfaceImpl manager = null;

	/**
	 * 构造方法
	 */
	public YSPlayBackInterface() {
		super();

		// Every wrapper shares the one YSRoomInterfaceImpl instance, so state set through one is
		// seen by all.
		manager = YSRoomInterfaceImpl.getInstance();

	}

	/**
	 * 程序入口
	 * @param appid 应用的appid
	 */
	public static void init(Context mContext, String appid, HashMap<String, Object> params ) {

		YSRoomInterfaceImpl.init(mContext,appid,params );

	}

	/**
	 *
	 * @param logFilter
	 *            日志级别
	 * @param logFilePath
	 *            日志文件存储路径
	 */
	public static void setLoggerInfo( int logFilter,
			String logFilePath) {
		LogInfo logInfo= new LogInfo();
		logInfo.filter =logFilter;
		logInfo.logFilePath =logFilePath;
		// Always true here; callers cannot switch logcat output off through this method.
		logInfo.isOutPutLogcat =true;
		XlogUtil.initXlog(logInfo);
	}
	/**
	 * 销毁资源释放
	 */
	public void destroy() {

		if (manager != null) {
			manager.destroy();

		}
		// Cleared even when manager is null, so getInstance() afterwards always creates a new
		// wrapper.
		Instance=null;

	}

	/**
	 * 获取自己的用户信息
	 *
	 * @return 用户信息
	 */
	public final RoomUser getMySelf() {
		if (manager != null)
			return manager._myself;
		return null;
	}

	/**获取用户列表
	 * @return 用户列表的副本
	 */
	public final Map<String, RoomUser> getUsers() {
		if (manager != null) {
			// A new map each call: adding or removing entries leaves manager's map alone, but the
			// RoomUser objects inside are shared.
			Map<String, RoomUser> users = new HashMap<>();
			users.putAll(manager._users);
			return users;
		}
		return null;
	}

	/**
	 * 根据用户ID获取RoomUser。可用于更新摄像头列表数据
	 *
	 * @param userId 用户ID
	 * @return 用户信息RoomUser。获取失败时返回为null
	 *
	 */
	public final RoomUser getUser(String userId) {
		if (manager != null)
			return manager.getUser(userId);
		return null;
	}

	/**
	 * 获取房间属性
	 *
	 * @return 房间属性列表
	 */
	public final JSONObject getRoomProperties() {
		if (manager != null)
			return manager._room_properties;
		return null;
	}

	/**
	 * 	 告知业务是否是纯音频模式，
	 *
	 * @return true：纯音频模式，false：非纯音频模式。
	 */
	public boolean isAudioOnlyRoom() {
		// Only the value 1 counts as audio-only. Any other value, or no manager, gives false.
		return manager != null && manager.isAudioOnlyRoom == 1;
	}

	/**
	 * 全体静音模式
	 *
	 * @return true：全体静音模式，false：非全体静音模式。
	 */
	public boolean isMuteAllStream() {
		if (manager != null)
			return manager.isMuteAllStream;
		return false;
	}

	/**
	 * 获取SDK版本号
	 *
	 * @return SDK版本号
	 */
	public String getVersion() {
		// Gives null without a manager even though the version is a static field.
		if (manager != null)
			return YSRoomInterfaceImpl.SDKVERSION;
		return null;
	}

	/**
	 * 注册audio/video/media/screen各类流回调。
	 *
	 * @param observer  回调器
	 */

	public void registerMediaFrameObserver(
			YSMediaFrameObserver observer) {
		if (manager != null)
			manager._mfo = observer;
	}

	/**
	 * 进入回放房间
	 *
	 *
	 * @param servicePath
	 *            http服务器地址
	 * @param roomID
	 *            期望进入的房间ID
	 * @param user            用户信息
	 * @param roomProperties            房间属性
	 *
	 */
	public int joinPlayBackRoom(String servicePath,
								  int mode, String roomID, Map<String, Object> user,
								  Map<String, Object> roomProperties) {
		if (manager != null)
			return manager.joinPlayBackRoom( servicePath, mode,  roomID, user,roomProperties);

		// -1 here is the same number as ERR_INTERNAL_EXCEPTION in YSRoomConstant.
		return -1;
	}


	/**
	 * 房间用户注册接收广播消息监听
	 *
	 * @param observer  消息监听
	 */
	public void registerRoomObserver(YSPlayBackInterfaceObserver observer) {
		if (manager != null)
			manager._cbk = observer;
	}

	/**
	 * 销毁房间
	 * @return 错误ID
	 */
	public int leaveRoom() {
		// Always passes false.
		return leaveRoom(false);
	}

	/**
	 * 销毁房间
	 * @return 错误ID
	 */
	private int leaveRoom(boolean clearAll) {
		if (manager != null)
			return manager.leaveRoom();
		return -1;
	}

	/**
	 * 播放文档
	 * @param docuid 文档id
	 * @param uiview  文档内容显示区域
	 * @return 错误码
	 */
	public int playFile(String docuid, Object uiview) {
		if (manager != null)
			return manager.playFile(docuid, uiview);
		return -1;
	}

	/**
	 * 停止播放文档
	 * @param docuid 文档id
	 * @return 错误码
	 */
	public int unPlayFile(String docuid) {
		if (manager != null)
			return manager.unPlayFile(docuid);
		return -1;
	}
	/**
	 * 播放远程视频流
	 *@param streamId 流ID
	 *
	 */
	public int playVideo(String streamId, Object video, RendererCommon.ScalingType scalingType) {
		if (manager != null)
			return manager.playVideo(streamId, video,scalingType);
		return -1;

	}

	/**
	 * 播放远程视频流
	 *
	 * @param streamId    远端的流ID
	 * @param uiview      显示渲染视频帧控件
	 * @param scalingType 视频画面的缩放方式
	 * @param bimgFlgTag  视频流标识
	 * @return 错误码
	 */
	public int playVideo(String streamId, Object uiview, RendererCommon.ScalingType scalingType, String bimgFlgTag) {
		if (manager != null)
			return manager.playVideo(streamId,uiview,scalingType,bimgFlgTag);
		return -1;
	}

	/**  控制媒体播放
	 *
	 */
	public void playMedia(boolean play) {
		if (manager != null)
			manager.playMedia(play);
	}

	/**
	 * 播放视频媒体
	 * @param medisId sdk 唯一标识号
	 * @param uiview  显示渲染视频帧控件
	 * @return 错误码
	 *
	 */
	public int playMedia(String medisId, Object uiview) {
		if (manager != null)
			return manager.playMedia(medisId, uiview);
		return -1;
	}


	/**
	 * 播放远程屏幕流
	 * @param streamId      流ID
	 * @param uiview   显示渲染视频帧控件
	 * @return 错误码
	 */
	public int playScreen(String streamId, Object uiview) {
		if (manager != null)
			return manager.playScreen(streamId, uiview);
		return -1;
	}

	/**播放远程音频流
	 * @param streamId  需要订阅的流ID
	 * @return 返回错误码
	 */
	public int playAudio(String streamId) {
		if (manager != null)
			return manager.playAudio(streamId);
		return -1;
	}

	/**取消远程媒体的播放
	 * @param fileId    媒体ID
	 * @return 错误码
	 */
	public int unPlayMedia(String fileId) {
		if (manager != null)
			return manager.unPlayMedia(fileId);
		return -1;
	}

	/**取消远程视频流的播放
	 * @param  streamId  流ID
	 * @return 错误码
	 */
	public int unPlayVideo(String streamId) {
		if (manager != null)
			return manager.unPlayVideo(streamId);
		return -1;
	}

	/**取消远程视频流的播放
	 * @param  streamId  流ID
	 * @param tag 视频标识
	 * @return 错误码
	 */
	public int unPlayVideo(String streamId, String tag) {
		if (manager != null)
			return manager.unPlayVideo(streamId, tag);
		return -1;
	}

	/**取消远程屏幕流的播放
	 * @param  streamId 流ID
	 * @return 错误码
	 */
	public int unPlayScreen(String streamId) {
		if (manager != null)
			return manager.unPlayScreen(streamId);
		return -1;
	}

	/**取消远程音频流的播放
	 * @param  streamId 流ID
	 * @return 错误码
	 */
	public int unPlayAudio(String streamId) {
		if (manager != null)
			return manager.unPlayAudio(streamId);
		return -1;
	}

	/**切换扬声器/听筒
	 * @param useSpeaker  true使用扬声器，false听筒
	 * @return 错误码
	 */
	public int useLoudSpeaker(boolean useSpeaker) {
		if (manager != null)
			return manager.useLoudSpeaker(useSpeaker);
		return -1;
	}

	/**
	 *进入/退出后台
	 */
	public void setInBackGround(boolean goBack) {
		if (manager != null)
			manager.setInBackGround(goBack);
	}

	/**
	 * 跳转切换到其他服务
	 *
	 * @param serverUrl
	 *            服务地址
	 */
	public void switchService(String serverName) {
		if (manager != null)
			manager.switchService(serverName);
	}

	/**
	 * seek播放
	 * @param time 时间戳
	 */
	public void seekPlayback(long time) {
		if (manager != null)
			manager.seekPlayback(time);
	}

	public void pausePlayback() {
		if (manager != null)
			manager.pausePlayback();
	}

	public void resumePlayBack() {
		if (manager != null)
			manager.resumePlayBack();
	}

	/**
	 *  获取回播信息json
	 *@param oid 房间id
	 */
	public void getPlayBackRoomJson(String oid) {
		if (manager != null)
			manager.getPlayBackRoomJson(oid);
	}

}
