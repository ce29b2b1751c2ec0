/*
 * Integer ids for room and playback callback events. Values run from 1001 to 1023 with no gaps or
 * repeats. onPlayBackRoomJson holds 1001 even though it is declared last.
 */
package com.quavero.room;

public class YSNotificationName {

	/**
	 * These are compile-time constants, so callers copy the numbers in when they compile. Changing
	 * a value means rebuilding every caller that uses it.
	 */
	final static public int onCheckRoom = 1002;

	final static public int onFileList= 1003;

	/**
	 * 接收广播通知消息
	 */
	final static public int onRemoteMsg = 1004;
	
	/**
	 * 进入房间结果
	 */
	final static public int onRoomConnected = 1005;
	
	/**
	 * 某人进入回调
	 */
	final static public int onUserJoined = 1006;
	
	
	/**
	 * 某人离开回调
	 */
	final static public int onUserLeft = 1007;
	
	/**
	 * 某人属性变化回调
	 */
	final static public int onUserChanged = 1008;
	

	
	/**
	 * 房间断开连接回调
	 */
	final static public int onRoomLeaved = 1009;

	final static public int onPlayBackClearAll = 1010;
	
	/**
	 * 房间连接失败回调
	 */
	final static public int onRoomConnectFaild = 1011;

	final static public int participantEvicted = 1012;

	final static public int duration = 1013;

	final static public int playbackEnd = 1014;

	final static public int playback_updatetime = 1015;
    final static public int participantPublished = 1016;
    final static public int onWhiteBoardUrl = 1017;
	/**
	 * 回调远程摄像头共享状态.
	 */
	final static public int onShareMediaState = 1018;
	/**
	 * 流信息变化
	 */
	final static public int onUpdateAttributeStream = 1019;
	final static public int onFirstVideoFrame = 1020;

	final static public int msgList = 1021;

	/**
	 * Uses the lowest id in the range.
	 */
	final static public int onPlayBackRoomJson = 1001;

	/**
	 * 准备好，开始拉取其他配置，如白板文档列表
	 */

	final static public int onGetConfigReady =1022;

	/**
	 * 所有配置拉取完成，准备进入房间
	 */
	final static public int onGetReadyEnterRoom =1023;
}
