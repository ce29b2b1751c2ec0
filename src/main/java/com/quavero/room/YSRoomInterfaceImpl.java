package com.quavero.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.quavero.media.YSMediaEngine;
import com.quavero.room.bean.FailCountStruct;
import com.quavero.room.bean.IPInfo;
import com.quavero.room.entity.YS_ROOM_TYPE;
import com.quavero.room.entity.YS_VIDEO_STREAM_TYPE;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.AppRTCUtils;
import com.quavero.utils.Tool;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import logging.LogPoint;
import logging.YSLogger;
import session.SessionTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import com.quavero.media.YSMediaConfiguration;
import com.quavero.media.entity.IceState;
import com.quavero.media.entity.RtcStats;
import com.quavero.media.entity.YSAudioFrame;
import com.quavero.media.entity.YSAudioInfo;
import com.quavero.media.entity.YSIceCandidate;
import com.quavero.media.entity.YSVideoFrame;
import com.quavero.media.entity.YS_AUDIO_STATE;
import com.quavero.media.entity.YS_VIDEO_CODEC;
import com.quavero.media.entity.YS_VIDEO_STATE;
import com.quavero.room.bean.LogInfo;
import com.quavero.room.bean.YSBaseStatsReport;
import com.quavero.room.entity.YS_VIDEO_TYPE;
import com.quavero.utils.AsyncHttpURLConnection;
import com.quavero.utils.CPUUtil;
import com.quavero.utils.CompanyConfigUtil;
import com.quavero.utils.ProxyUtil;
import com.quavero.utils.RoomMediaUtils;
import com.quavero.utils.StreamUtil;
import com.quavero.utils.XlogUtil;
import com.quavero.utils.YSSPUtils;
import com.yswebrtc.MediaCodecVideoDecoder;
import com.yswebrtc.MediaCodecVideoEncoder;
import com.yswebrtc.RendererCommon;
import com.yswebrtc.SessionDescription;
import com.yswebrtc.VideoRenderer;
import com.yswebrtc.voiceengine.WebRtcAudioManager;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 房间接口实现
 */
public class YSRoomInterfaceImpl implements YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt, RoomListener, YSNotificationCenter.NotificationCenterDelegate {

	/**
	 * Tag passed with every log call in this class. Each call pairs it with the line number at
	 * index 2 of the current stack trace, which is the frame of whoever called the method that
	 * does the logging.
	 */
	public static String TAG = "YSRoomManagerImpl";
	/**
	 * 账号sdk的ApplicationContext
	 */
	public static volatile Context ApplicationContext;
	/**
	 * Handler on the main looper, set by init while holding Lock. While it is still null,
	 * RunOnUIThread runs work on the calling thread instead of posting it.
	 */
	public static volatile Handler ApplicationHandler;
	/**
	 * 当前C-S的SDK版本
	 */
	public static String SDKVERSION = "2.0.4";
	/**
	 * Non-empty only for playback rooms: joinPlayBackRoom sets it from the "path" option and
	 * leaveRoom clears it. While it is set, local capture is never started, users who leave stay
	 * in _users, and step4Join sends it as "recordfilepath".
	 */
	public static String recordfilepath = "";
	/**
	 * Key in init's params; an Integer value under it is handed to YSMediaEngine.setAudioSource
	 * before any engine is built.
	 */
	public static String AudioSource = "AudioSource";
	// version tag sent with log events
	public static String VERSION = "20191128";
	/**
	 * Keys into the params map given to init. Each setting is applied only when the value under
	 * its key has the expected type; otherwise the static default below stays.
	 */
	public static String useSecureSocket="ys_use_secure_socket";
	public static String ysHost="ys_host";
	public static String ysPort="ys_port";
	public static String ysRoomType="YS_room_type";
	public static String isAutoDisconnect="isAutoDisconnect";
	public static String isDisableAGC="isDisableAGC";
	public static String ysVideocodec="ys_videocodec";
	public static String ysAudioStereo="ys_audio_stereo";
	public static String hasWhiteboard = "hasWhiteboard";
	public static String ysAutoCloseCamera = "ys_auto_close_camera";

	/**
	 * Protocol version sent as "version" in joinRoom and as "minversion" when publishing the small
	 * stream.
	 */
	public static int version = 6;
	/**
	 * Default host for joinRoomEx; init replaces it when params carry a String under ysHost.
	 */
	public static String ys_host = "api.videoroom.example";
	/**
	 * When init gets a params map that holds no Integer port, it overwrites this with 443 or 80,
	 * following the secure-socket flag read in the same call.
	 */
	public static int ys_port = 443;
	// 是否使用tls加密传输
	public static boolean ys_user_secure_socket = true;
	/**
	 * Singleton set once by getInstance and returned by it afterwards.
	 */
	public static YSRoomInterfaceImpl Instance;

	/**
	 * 房间内常量值
	 */
	// 常量
	public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();

	// 初始化时使用的锁
	public static final Object Lock = new Object();

	//日志额外数据处理
	public LogPoint yslogPoint = LogPoint.getInstance();

	/**
	 * Runs the task inline when no handler exists yet or the caller is already on the main thread,
	 * so main-thread callers see its effects before this returns. Otherwise the task is posted and
	 * runs later, in posting order. Posting happens under Lock, the lock init holds while it
	 * installs the handler.
	 */
	public static void RunOnUIThread(Runnable runnable) {
		if (ApplicationHandler == null || Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runnable.run();
		} else {
			synchronized (Lock) {
				if (ApplicationHandler != null) {
					ApplicationHandler.post(runnable);
				}
			}
		}
	}

	//配置信息
	public static String autoSubAV = "autoSubscribeAV";
	/**
	 * When false, onIceStatusChanged mutes the audio and video of each remote camera stream at the
	 * server as soon as its ICE completes, so those streams stay muted until playVideo or
	 * playAudio sends an unmute.
	 */
	public static boolean autoSubscribeAV = false;
	// 设置会议的模式
	public static YS_ROOM_TYPE YS_room_type = YS_ROOM_TYPE.YS_ROOM_ONE_TO_MANY;
	/**
	 * 远端默认视频流类型
	 */
	public static YS_VIDEO_STREAM_TYPE remoteDefaultVideoStreamType = YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_BIG;

	// 是否打开白板模块
	/**
	 * 默认设置
	 * <p>
	 * 是否有白板
	 */
	//是否引入白板
	public static boolean ys_hasWhiteboard = true;
	// 设置库视频采集时使用的视频编码格式
	public static int ys_videocodec = -1;
	/**
	 * Key for the retry limit that init copies into ys_max_reconnect_count.
	 */
	public static String max_reconnect_count = "ys_max_reconnect_count";//最大重连次数

	/**
	 * App id stored by init and sent as "key" in joinRoomEx's options when it is not empty.
	 */
	public static String localAppId = "";

	/**
	 * -1 removes the publish retry limit.
	 */
	// 最大重连次数, -1 表示不限制
	/**
	 * -1 means no limit on publish retries.
	 */
	//本地配置的最大重连次数
	public static int ys_max_reconnect_count = -1;

	// 是否开启立体声采集
	public static boolean ys_audio_stereo = false;
	// 是否停止断网重连
	//网络断开时是否主动断开信令连接（true为断开）
	public static boolean ys_is_autio_disconnect = false;
	// 是否关闭 AGC 模块
	public static boolean ys_is_disable_agc = false;
	// 是否开启数据加密
	public static boolean ys_encrypt_media_data = false;

	/**
	 * Key for the media encryption flag read by init.
	 */
	public static String encryptMediaData = "encryptMediaData";
	// 设置是否自动关闭摄像头
	//为true时不自动开启本地采集
	public static boolean ys_auto_close_camera=false;

	/**
	 * Host of the web API used for the file list, device info, user queries and speed test.
	 * joinRoom sets it to the chosen server host, dealWithConfig replaces it with "webaddr" when
	 * present, and switchService swaps its first label.
	 */
	public String _host;
	//文档服务器端口
	public int _port;
	/**
	 * Host of the latest step1EnterRoom call; with ckPort it lets onNetChange repeat the
	 * enter-room request.
	 */
	public String ckHost;

	//信令
	// 信令连接
	// 定义信令对象
	public SignalConnection signal;
	/**
	 * Counter for audio file player ids. Each start increments it before use, so the first id
	 * handed out is 1, and the value is the key into mediaPlayers and playerTimers.
	 */
	public int audioID;
	/**
	 * Audio bitrate in kbps for the opus rewrite of answers in onSignalingMessage; 0 keeps the
	 * built-in 128000.
	 */
	public int audiobitrate;
	//上次记录的的网络状态
	public int lastNetState;
	/**
	 * Callback of the latest step1EnterRoom call, reused when onNetChange or joinPlayBackRoom
	 * repeat the request.
	 */
	public ClassRoomManagerAsyncHandler entryRoomOnComplete;

	/**
	 * Document server addresses from the config's "docaddr" array; dealWithConfig only appends, so
	 * entries from earlier configs remain.
	 */
	public ArrayList<String> DocServerAddrBackupList = new ArrayList<>();
	/**
	 * Fallback signaling URIs, consumed front to back by onReconnectAttempt while no connection
	 * has succeeded; onRoomConnected clears this list and backUpServerList.
	 */
	public ArrayList<String> serverList = new ArrayList<>();
	public ArrayList<String> backUpServerList = new ArrayList<>();
	// 用于存储房间内所有人的信息, 包括发布者
	/**
	 * 成员会话数组(roomUserID -> $usr)
	 */
	// key：peerid
	public ConcurrentHashMap<String, RoomUser> _users = new ConcurrentHashMap<>();

	// 用于存储发布者的信息
	// 发布流列表
	public HashMap<String, String> publishStream = new HashMap<>();
	/**
	 * Keys are peerId for the main stream and peerId + ":yssmall" for the small stream.
	 */
	//connectionId -> streamId
	/**
	 * 成员连接(connectionID -> streamId)
	 */
	public HashMap<String, String> publishStreamConnectionToStreamId = new HashMap<>();
	//已完成的流
	// 已经订阅完成的，存储，除自己以外的流
	// 完整流集合
	public HashMap<String, Stream> completedStream = new HashMap<>();
	// 用于存储所有的stream信息
	// 连接号流列表
	public HashMap<String, Stream> m_streamid_to_connectionid = new HashMap<>();


	/**************************************  room var 开始*********************************************/
	//媒体引擎
	// 底层
	// 媒体实体
	public YSMediaEngine _media = null;
	//代理
	// 回调对象
	// 回调
	// 回调接口
	public YSRoomInterfaceObserver _cbk = null;
	/**
	 * Receives raw captured and rendered frames; remote audio reaches it only for streams in
	 * audioPlaySet.
	 */
	public YSMediaFrameObserver _mfo = null;
	/**
	 * Created anew in each ackJoinRoom and stopped and dropped when the status returns to 0;
	 * useLoudSpeaker and sendDeviceInfo read it.
	 */
	public AppRTCAudioManager _audioManager = null;

	//房间
	//用户自己
	// 当前用户
	// 本地会话
	// 房间内自己的信息
	//The current user
	//room's me
	public RoomUser _myself = new RoomUser();

	//房间url
	// Room uri
	public String _room_uri = null;
	//信令配置url
	public String _config_room_uri = null;
	/**
	 * Raised by connected() when the engine was not yet ready and by each switchService;
	 * onRoomConnected treats any value above 0 as a repeat connection and refetches the file list.
	 * leaveRoom and resetVariables set it back to 0.
	 */
	public int connectTime = 0;
	/**
	 * Room serial, taken from the "serial" option; playback rooms extend it with the peer id.
	 */
	public String _room_id = null;
	/**
	 * Room type from the join options or room properties, sent in step4Join as "roomtype".
	 */
	public int _room_type = 0;
	/**
	 * 房间属性
	 */
	public JSONObject _room_properties = null;
	/**
	 * 房间IP (用于sdp ice 替换)
	 */
	public String _room_ip = null;
	/**
	 * Room file list from getroomfile; an empty JSONObject when the request returns nothing.
	 */
	public Object _room_filelist = null;
	//白板服务器地址
	public String ClassDocServerAddr = null;
	//服务器地址备份
	public String ClassDocServerAddrBackup = null;
	/**
	 * Upper bounds for setVideoProfile's clamping, which uses the product of width and height as
	 * an area.
	 */
	//Maximum resolution
	public int _room_video_width = 320;
	public int _room_video_height = 320;
	//Configurable resolution
	public int resultW = 0;
	/**
	 * resultW and resultH stay 0 until a setVideoProfile call succeeds; get_room_video_width and
	 * get_room_video_height return the room maximum while they are 0.
	 */
	public int resultH = 0;
	/**
	 * Frame rate chosen by setVideoProfile(VideoProfile).
	 */
	public int resultFps = 0;
	//Small stream resolution
	public int smallResultW = 0;
	/**
	 * Small-stream size and rate from setSmallStreamParameter, which caps the area at 320x240.
	 */
	public int smallResultH = 0;
	public int smallResultFps = 0;
	//Maximum frame rate
	public int _room_video_fps = 2*11;
	/**
	 * Camera bitrate limit written into each camera offer's b=AS line. Tool.getMaxBPS recomputes
	 * it from area and frame rate whenever the video config or profile changes.
	 */
	public int _room_video_maxbps = 256;
	//屏幕共享最大码率
	public int _room_screen_maxbps = 256;

	// 分享屏幕宽高
	public int screenWidth = 640;
	/**
	 * Screen capture size, recomputed by dealWithScreenConfig; publishStream picks codec 2 for
	 * screens at least 720 high.
	 */
	public int screenHeight = 480;
	// 视频编码类型
	public int _video_codec = 0;
	/**
	 * False from the start of ackJoinRoom until its stored message list is merged. Meanwhile
	 * onPubMsg buffers live messages in _room_earlymsgs, so they are replayed in seq order
	 * together with the stored ones.
	 */
	public boolean _room_msglistok = false;
	public List<Object> _room_earlymsgs = null;
	/**
	 * Cleared by resetVariables.
	 */
	public String _test_ip = null;
	public int _test_port = 0;
	// 房间状态
	// Room 在线状态
	// Current room status
	public int _status = 0;
	// 媒体引擎状态
	public int _mediastatus = 0;
	// 接收的消息总数
	public int receiveCount = 0;
	/**
	 * Set by playMedia(boolean) and cleared when onUpdateAttributeStream reports new stream
	 * attributes, so a second pause or play request is dropped until the server answers the first.
	 */
	public boolean isControlMedia = false;
	public boolean isMuteAllStream = false;
	// 发布重试次数
	public int publishCount = 0;
	/**
	 * Server list whose default flag changeDefaultServer updates by name.
	 */
	public ArrayList<Service> services = new ArrayList<>();
	//首选服务器名称
	public String defaultServerName = "";
	//是否是断网重连
	public boolean isReconnect = false;
	// 支持双流
	public boolean enableDual = false;
	/**
	 * Intent handed to startShareScreen. ackPublishScreen passes it to startScreenMedia;
	 * stopShareScreen and the close path of setStatus clear it.
	 */
	public Intent screenIntent;

	/**
	 * 0 means not audio-only. 1 makes changeUserPublish reject video states and leaves video out
	 * of the camera offers; setStatus(8) resets it to 0.
	 */
	public int isAudioOnlyRoom=0; //2 代表着设置为1后又去掉这个属性



	//User custom data
	/**
	 * 房间属性
	 */
	public Map<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * Follows the BigRoom message; only while it is true does onRemoveStream drop idle users from
	 * _users.
	 */
	public boolean isBigRoom = false;
	//当前已经播放音频的用户id
	public HashSet<String> audioPlaySet = new HashSet<>();


	/**
	 * Reassigned to the singleton by every getInstance call.
	 */
	public static NetBroadcastReceiver.NetEvevt evevt;

	/**
	 * True from leaveRoom until the next join. It turns the close path of setStatus(8) into a move
	 * to 0, hides onConnectionLost and stops a late speed-test result from applying its config.
	 */
	public boolean isLeaveRoom;
	//是否socket 已连接
	public boolean isConnect;
	//是否在房间内
	public boolean isConnected;
	/**
	 * Set by the first speed-test response that applies its config, so later responses for the
	 * same entry are ignored; cleared on disconnect and on leave.
	 */
	public boolean isFirstArrive;
	/**
	 * True from joinRoom until step3Connect. It lets the entry result reach onError and lets a
	 * 1023 notification start the connection, both only before the first connect.
	 */
	public boolean isFirstConfig;
	/**
	 * With isGetConfigReady, forms a two-way wait in joinRoom when company config 102 is on:
	 * whichever of the file list and the enter-room result finishes second registers for 1023 and
	 * posts 1022.
	 */
	public boolean isGetFileListReady;
	public boolean isGetConfigReady;
	/**
	 * Handler built on the looper of the thread that first constructs the singleton; onNetChange
	 * posts enter-room retries to it.
	 */
	public Handler entryRoomHandler = new Handler();

	// 发布互动流延时
	public int publishTime = 1;
	// 发布屏幕共享流延时
	public int screenPublishTime = 1;
	// 发布小流延时
	public int smallPublishTime = 1;
	//是否是reconnect
	public boolean isDisconnect = false;
	//重连次数等信息统计
	//reconnect次数
	public int reconnectCount = 0;
	/**
	 * Count of server switches after repeated reconnect failures, sent by sendDeviceInfo with
	 * routename, the server name or URI in use.
	 */
	public int redirectcount = 0;
	public String routename = "";
	// ICE 失败计数
	public ConcurrentHashMap<String, FailCountStruct> failCountMap = new ConcurrentHashMap<>();
	/**
	 * Runs the delayed speed test; stopNetworkTest cancels and nulls it, and startNetworkTest
	 * builds a new one.
	 */
	public Timer testSpeedTimer = new Timer();
	/**
	 * testSpeed flag of the latest step1EnterRoom call, reused by onNetChange.
	 */
	public boolean isTestSpeed;
	/**
	 * True while a speed test is scheduled, so startNetworkTest does not stack a second one.
	 */
	public boolean isStartTestingNetSpeed = false;
	public BroadcastReceiver netLineBroad = null;
	public boolean isNeedInitNetLineBroad = false;

	/**
	 * Time of the join, reported once as RtcStats.duration by the next onSendNetState call and
	 * then reset to -1.
	 */
	public long duration = -1;
	/**
	 * Counter counts onSendNetState calls toward the full upload every 60 calls; emitCounter
	 * counts toward the stream status report every 5.
	 */
	public int Counter = 0;
	public int emitCounter = 0;
	//互动rtc监控字段
	//计数
	public int frameBadCounter = 0;
	/**
	 * Raised by any stats report with a network level of 4 or more; it allows one early upload per
	 * 60-call window, tracked by HurrySendCounter.
	 */
	public boolean isHurrySend;
	public int HurrySendCounter = 0;
	/**
	 * Latest audio and video stats per connection id; cleared after each upload.
	 */
	public ConcurrentHashMap<String, YSWBStatsReport> statsMap = new ConcurrentHashMap<>();
	//不正常的帧率map
	public ConcurrentHashMap<String, JSONArray> frameRateBadCountMap = new ConcurrentHashMap<>();
	/**
	 * Players and their progress timers share the audio id as key; pause, resume, volume and a
	 * single stop all require the id in both maps.
	 */
	public HashMap<Integer, MediaPlayer> mediaPlayers = new HashMap<>();
	public HashMap<Integer, Timer> playerTimers = new HashMap<>();
	public int ckPort;


	//外网ip地址等信息
	public IPInfo mIPInfo;
	/**
	 * Enter-room form fields. step1EnterRoom keeps the caller's map itself, and later calls add
	 * "restrict" and "configonly" to it.
	 */
	public Map<String,Object> params;

	//进房耗时
	public long connectStartTime;
	//上次连接socket的时间
	public long connectEndTime;

	/**
	 * The pending re-entry. onNetChange only posts one while entryroomDelay is positive, and
	 * leaveRoom resets the delay to 0.
	 */
	public Runnable entryRoomRunnable;
	public int entryroomDelay;

	/**************************************  room var 结束*********************************************/

	private void ackJoinRoom(Object[] args) {
		int errorCode = (int) args[0];
		YSLogger.info("joinRoom_Ack errorCode = " + errorCode, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
		if (errorCode != 0) {
			YSLogger.error((String) args[1], TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
			return;
		}

		YSLogger.info("Successfully connected to the room!", TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
		JSONObject jsobj = (JSONObject) args[1];

		// Reopens the early-message buffer, so pubMsg events that arrive before the runnable below
		// runs are queued and merged with the stored list.
		_room_msglistok = false;
		_room_earlymsgs = null;
		//进入客户端成功
		yslogPoint.reportEvent("EVENT_JOINOK",null,null,null,null,null);
		//检测麦克风是否存在
		if (_myself!= null) {
			// hasAudio was decided in onInitialize from permission and engine checks.
			if(!_myself.hasAudio)
				yslogPoint.reportFailure("FAIL_AUDIODEVICE","Audio device failure");
		}
		RunOnUIThread(new Runnable() {
			@Override
			public void run() {
				// The audio manager needs ApplicationContext, so init must have run.
				_audioManager = AppRTCAudioManager.create(ApplicationContext);

				YSLogger.info("Starting the audio manager...", TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
				_audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
					// This method will be called each time the number of available audio
					// devices has changed.
					@Override
					public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
						YSLogger.info("onAudioManagerDevicesChanged: " + availableAudioDevices + ", selected: " + audioDevice, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
					}
				});

				// Must come first: subscribeFromPeer, changeUserProperty, pubMsg and delMsg below
				// all return 2 unless the status is 6. Status 6 also puts the local user into
				// _users and republishes when a publish state is already set.
				setStatus(6);
				for (int i = 0; i < jsobj.optJSONArray("userlist").length(); i++) {
					JSONObject userobj = jsobj.optJSONArray("userlist").optJSONObject(i);
					// Each listed user replaces any older entry with the same peer id; the true
					// flag tells the observer these users were already present at join time.
					RoomUser user = new RoomUser(userobj);
					_users.put(user.peerId, user);
					if (_cbk != null) _cbk.onUserJoined(user, true);
				}

				JSONArray streamscubj = jsobj.optJSONObject("roominfo").optJSONArray("streams");
				for (int i = 0; i < streamscubj.length(); i++) {
					JSONObject streamobj = streamscubj.optJSONObject(i);
					Stream stream = new Stream(streamobj);

					// Registering the stream before subscribing lets ackSubscribe find it again by
					// stream id when the ack arrives.
					m_streamid_to_connectionid.put(stream.getExtensionId(), stream);
					if (streamobj != null) {
						subscribeFromPeer(streamobj);
					}

				}

				JSONObject msglistobj = jsobj.optJSONObject("msglist");
				// Buffered live messages go first, then the stored list; the sort below puts both
				// in seq order.
				List<Object> msglist = _room_earlymsgs != null ? _room_earlymsgs : new ArrayList<>();
				_room_msglistok = true;
				_room_earlymsgs = null;
				Iterator<String> iter = msglistobj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					try {
						msglist.add(AppRTCUtils.jsonToMap(msglistobj.optJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 按 seq 排序
				Collections.sort(msglist, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						Map msg1 = (Map)o1;
						Map msg2 = (Map)o2;
						// Messages are compared by their seq field. Collections.sort is stable, so
						// messages with equal seq keep their merged order.
						Integer seq1 = Tool.optInt(msg1, "seq");
						Integer seq2 = Tool.optInt(msg2, "seq");
						return seq1.compareTo(seq2);
					}
				});
				if(ys_hasWhiteboard){
					// The whiteboard gets the raw user list, the sorted messages and the whole
					// payload under notification 1005.
					YSNotificationCenter.getInstance().postNotificationName(1005, jsobj.optJSONArray("userlist"), msglist,jsobj);
				}
				// Needs _room_properties from the enter-room step; the room id goes out as the
				// serial.
				sendDeviceInfo(_room_properties.optString("companyid"), _room_id);

				if(_cbk != null) {
					// Tells everyone which server this user joined through.
					changeUserProperty(_myself.peerId,"__all","servername", defaultServerName);
				
					// Brings the room in line with the local audio-only choice: 1 publishes the
					// saved OnlyAudioRoom message when the room does not have it yet, 2 deletes
					// it.
					if(!msglistobj.has("OnlyAudioRoom") && isAudioOnlyRoom == 1){//纯音频房间
						pubMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap(), true, null, null);
					}else if(isAudioOnlyRoom == 2){
						delMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap());//只会删掉纯音频房间属性
					}
					duration = System.currentTimeMillis();

					// 921600 is 1280x720. Rooms with a smaller maximum turn dual streaming off
					// again; for 640x480 the area is 307200, so enableDualStream(false) clears the
					// flag and withdraws any small stream.
					if(_room_video_width*_room_video_height < 921600 && enableDual == true){
						enableDualStream(false);
					}

					// onRoomJoined fires before the stored messages are replayed, so the observer
					// is ready for their callbacks.
					_cbk.onRoomJoined();
				}

				for (Object msg : msglist) {
					if(msg instanceof Map){
						// Replayed messages pass isPublish and isPub as true; onRemoteMessage
						// reads isPub true as join history rather than a live message.
						onRemoteMessage(true, true, (Map) msg, Tool.toJson("currServerTs",jsobj.optLong("currServerTs")) );
					}
				}

				// 1506 marks that the join, message replay included, is finished.
				if(_cbk != null)
					_cbk.onInfo(1506,"enter room finish");
			}
		});
	}

	private void ackMediaShare(Object[] args) {
		int errorCode = (int) args[0];
		YSLogger.info("ackMediaShare errorCode = " + errorCode, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
		if (errorCode != 0) {
			String errorMessage = (String) args[1];
			if (_cbk != null) {
				// The server's error code reaches the observer unchanged.
				_cbk.onError(errorCode, "publishvideo");
			}
			YSLogger.error(errorMessage, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
		} else {//发布成功，删除 VideoWhiteboard 消息
			// A successful media share removes the room's VideoWhiteboard message for all users.
			delMsg("VideoWhiteboard", "VideoWhiteboard", "__all", null);
		}
	}
	
	private void ackMediaStop(Object[] args) {
		int errorCode = (int) args[0];
		YSLogger.info("ackStopShareMedia errorCode = " + errorCode, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
		if (errorCode != 0) {
			String errorMessage = (String) args[1];
			YSLogger.error(errorMessage, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
			return;
		}
		if (args[1] instanceof Boolean) {
			boolean ismix = (Boolean)args[1];
		}
	}

	private void ackPublishScreen(Object[] args) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                int errorCode = (int) args[0];
                YSLogger.info("publishScreen_Ack errorCode = " + errorCode, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (errorCode != 0) {
                    String errorMessage = (String) args[1];
                    YSLogger.error(errorMessage, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
					// Screen failures are not retried here; only the limit check reports 33, with
					// -1 meaning no limit. With a limit of 3, the error shows once publishCount
					// reaches 4.
					if(publishCount > ys_max_reconnect_count && ys_max_reconnect_count !=-1){
						if (_cbk != null)
							_cbk.onError(33,"Room video has reached the upper limit.");
					}
				} else {
					// On success args[1] is the server's numeric stream id, stored as text so
					// answers and candidates for it resolve back to the screen connection.
					long ackStreamId = (long) args[1];
                    String streamId = ackStreamId+"";
                    publishStreamConnectionToStreamId.put(_myself.peerId + ":" + "screen", streamId);
                    if(_media != null){
                        // Screen capture starts only after the server accepted the stream, and
                        // never in playback rooms.
                        if(TextUtils.isEmpty(recordfilepath)) _media.startScreenMedia(screenIntent);
                    }
                    if (!TextUtils.isEmpty(_myself.peerId) && _media != null) {
                        _media.generateOffer(_myself.peerId + ":" + "screen", false, true, true);
                    }
                }
            }
        });
	}

    private void ackPublishSmallVideo(final Object[] args) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                int errorCode = (int) args[0];
                YSLogger.info("publishSmall_Ack errorCode = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (errorCode != 0) {
                    YSLogger.error((String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

                    // Retries while publishCount has not passed the limit; -1 never stops
                    // retrying.
                    if (!(publishCount > ys_max_reconnect_count && ys_max_reconnect_count != -1)) {
                        final String connectionId = _myself.peerId;
                        // The enclosing runnable runs through RunOnUIThread, so this Handler binds
                        // to that thread's looper; the retry waits publishTime seconds.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                unpublishStream(_myself.peerId + ":yssmall", "video");
                                // unpublishStream returns 6 without touching publishStream when
                                // the failed publish never got a stream id, so the entry is
                                // removed here; otherwise publishStream below would refuse with 6.
                                if (publishStream.containsKey(_myself.peerId + ":yssmall")) {
                                    publishStream.remove(_myself.peerId + ":yssmall");
                                }
                                if (_myself.publishState > 0) {//辅助流的状态根据主流的状态来判断是否发起重连上麦
                                    // publishCount is raised when the retry runs, not when it is
                                    // scheduled.
                                    publishCount++;
                                    // 重新发布
                                    publishStream(_myself.peerId + ":yssmall", "video");

                                    if (_cbk != null) {
                                        _cbk.onError(31, "connectionId = " + connectionId);
                                    }
                                }

                            }
                        }, publishTime * 1000);
                        // The count is read when scheduling, before the pending retry raises it.
                        // Successive failures therefore wait 1, 1, 1, 1, 2, 4, 4 seconds:
                        // publishTime doubles after the failures seen at counts 3 and 4. A "ready"
                        // for an own stream resets both values.
                        if (publishCount == 3 || publishCount == 4) {
                            publishTime = publishTime * 2;
                        }
                        if (_cbk != null) {
                            // 1503 tells the observer that the SDK changed the publish state.
                            _cbk.onInfo(1503, "sdk change publishstate");
                        }
                    } else {
                        if (_cbk != null) {
                            _cbk.onError(33, "Room video has reached the upper limit.");
                        }
                    }


                    return;
                } else {

                    // On success the numeric stream id becomes the key that answers and candidates
                    // for the small connection are matched against.
                    String type = "" + ((long) args[1]);
                    publishStreamConnectionToStreamId.put(_myself.peerId + ":yssmall", type);

                    if (_media != null && TextUtils.isEmpty(recordfilepath)) {
                        // Small capture starts only after the server accepted the stream, and
                        // never in playback rooms.
                        _media.startLocalSmallMedia();
                    }
                    if (!TextUtils.isEmpty(_myself.peerId) && _media != null) {//自己才生成offer
                        // The offer includes audio when a microphone is usable and video unless
                        // the room is audio-only.
                        _media.generateOffer(_myself.peerId + ":yssmall",
                                true, _myself.hasAudio, isAudioOnlyRoom == 1 ? false : _myself.hasVideo);
                    }
                }

            }
        });
    }

    private void ackPublishVideo(final Object[] args) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                int errorCode = (int) args[0];
                YSLogger.info("publish_Ack errorCode = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (errorCode != 0) {
                    // Each main-stream failure is reported to the log point with the error code
                    // and the local peer id.
                    yslogPoint.reportPublishError(_room_uri, "" + errorCode, _myself.peerId);
                    YSLogger.error((String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

                    if (!(publishCount > ys_max_reconnect_count && ys_max_reconnect_count != -1)) {
                        final String connectionId = _myself.peerId;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Same retry as the small stream, plus checkDevice after
                                // republishing to reapply which local tracks the publish state
                                // allows.
                                unpublishStream(_myself.peerId, "video");
                                if (publishStream.containsKey(_myself.peerId)) {
                                    publishStream.remove(_myself.peerId);
                                }
                                if (_myself.publishState > 0) {
                                    publishCount++;
                                    // 重新发布
                                    publishStream(_myself.peerId, "video");
                                    checkDevice(_myself.publishState);
                                    if (_cbk != null) {
                                        _cbk.onError(31, "connectionId = " + connectionId);
                                    }
                                }

                            }
                        }, publishTime * 1000);
                        // Same backoff as ackPublishSmallVideo, with publishTime and publishCount
                        // shared between main and small stream: waits of 1, 1, 1, 1, 2, 4 seconds.
                        if (publishCount == 3 || publishCount == 4) {
                            publishTime = publishTime * 2;
                        }
                        if (_cbk != null) {
                            _cbk.onInfo(1503, "sdk change publishstate");
                        }
                    } else {
                        if (_cbk != null) {
                            _cbk.onError(33, "Room video has reached the upper limit.");
                        }
                    }


                    return;
                } else {

                    String type = "" + ((long) args[1]);
                    publishStreamConnectionToStreamId.put(_myself.peerId, type);

                    if (_media != null && TextUtils.isEmpty(recordfilepath)) {
                        // Main capture starts here, after the server accepted the publish, unless
                        // this is a playback room.
                        _media.startLocalMedia();
                    }
                    if (!TextUtils.isEmpty(_myself.peerId) && _media != null) {//自己才生成offer
                        _media.generateOffer(_myself.peerId,
                                true, _myself.hasAudio, isAudioOnlyRoom == 1 ? false : _myself.hasVideo);
                    }
                }

            }
        });
    }

    /**
     * args[1] holds the record file name only when the code is 0. A failed or null name is passed
     * on as an empty string, and the callback always runs with the server's code.
     */
    private void ackStartRecordStream(final Object[] args, StreamRecordCallBack back) {
        int errorCode = (int) args[0];
        String recordfilename = "";
        if (errorCode == 0) {
            recordfilename = (String) args[1];
        }
        if (recordfilename == null) {
            recordfilename = "";
        }
        back.callback(errorCode, recordfilename);
    }

    /**
     * Same handling as ackStartRecordStream, for the stop ack.
     */
    private void ackStopRecordStream(final Object[] args, StreamRecordCallBack back) {

        int errorCode = (int) args[0];
        String recordfilename = "";
        if (errorCode == 0) {
            recordfilename = (String) args[1];

        }
        if (recordfilename == null) {
            recordfilename = "";
        }
        YSLogger.info("ackStopRecordStream ret = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        back.callback(errorCode, recordfilename);

    }

    private void ackSubscribe(final Object[] args, final String streamid) {
        int errorCode = (int) args[0];

        YSLogger.info("subscribeError=" + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // On failure the stream is dropped and requested again after stream.subTime seconds on a
        // Timer thread; nothing is scheduled when the stream id is unknown.
        if (errorCode != 0) {
            yslogPoint.reportSubscribeError(_room_uri, "" + errorCode, streamid);
            final Stream stream = getStreamByStreamId(streamid);
            final Timer timer = new Timer();
            if (stream != null) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        unsubscribe(streamid);
                        // subCount counts the retries of this stream.
                        stream.subCount++;
                        // error codes 1 and 2 are not subscribed again
                        if (errorCode == 1) {
                        } else if (errorCode == 2) {
                        } else {
                            // Codes 1 and 2 end the retry after the unsubscribe; any other code
                            // subscribes again.
                            subscribe(streamid);
                        }
                        // subTime doubles after the retries that bring subCount to 3 and 4, so
                        // waits go 1, 1, 1, 2, 4 seconds and then stay at 4 until a success resets
                        // them.
                        if (stream.subCount == 3 || stream.subCount == 4) {
                            stream.subTime = stream.subTime * 2;
                        }
                        // Cancelling ends the Timer's thread after its single run.
                        timer.cancel();
                    }
                }, stream.subTime * 1000);
            }
        } else {
            Object object = args[1];
            // args[1] is Boolean true when the server accepted; only then is the receive offer
            // built.
            if (object instanceof Boolean) {
                if ((boolean) object) {
                    Stream stream = getStreamByStreamId(streamid);
                    if (stream != null) {
                        stream.subCount = 0;//只要成功了就能执行这里
                        stream.subTime = 1;
                        if (_media != null) {
                            // The receive offer asks for audio and video as the stream announced
                            // them; its answer comes back through onSignalingMessage.
                            _media.generateOffer(stream.getExtensionId(), false, stream.isAudio(), stream.isVideo());
                        }
                    }

                }
            }
        }

    }

    private void ackUnPublishScreen(final Object[] args) {
        int errorCode = (int) args[0];
        YSLogger.info("unPublishScreen_Ack errorCode = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (errorCode != 0) {

            YSLogger.error((String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        } else {
            Object object = args[1];
            if (object instanceof Boolean) {
                // Screen capture stops only after the server confirmed the unpublish.
                if ((boolean) object) {
                    if (_media != null)
                        _media.stopScreenMedia();
                }
            }

        }
        return;

    }

    private void ackUnSubscribe(final Object[] args, String streamId) {
        int errorCode = (int) args[0];
        YSLogger.info("unsubscribe_Ack errorCode = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {
            YSLogger.error("unsubscribe=" + (String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }


    }

    private void ackUnpublishSmallVideo(final Object[] args) {
        int errorCode = (int) args[0];
        YSLogger.info("unpublishSmall_Ack errorCode" + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {
            YSLogger.error((String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        } else {
            Object object = args[1];
            if (object instanceof Boolean) {
                if ((boolean) object) {//如果取消上麦成功
                }
            }
        }
        return;
    }

    private void ackUnpublishVideo(final Object[] args) {
        int errorCode = (int) args[0];
        YSLogger.info("unpublish_Ack errorCode = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {
            YSLogger.error((String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        } else {
            Object object = args[1];
            if (object instanceof Boolean) {
                if ((boolean) object) {//如果取消上麦成功
                }
            }
        }
        return;
    }

    /**
     * Recomputes the camera bitrate limit for a new profile and pushes it to the server for the
     * own published stream. Callers pass the width first, so the 200 check below tests the width.
     * The frame rate is clamped to 10..30 only for the bitrate lookup; fps 5 counts as 10, fps 60
     * as 30.
     */
    private void changeMaxVideoBW(int height, int width, int fps) {
        if (fps < 10) {
            fps = 10;
        } else if (fps > 30) {
            fps = 30;
        }

        this._room_video_maxbps = Tool.getMaxBPS(height * width, fps);
        // Below 200, hardware codecs are switched off for the codec in use: 0 selects VP8, 2
        // selects H264.
        if (height < 200) {
            if (_video_codec == 0) {
                MediaCodecVideoEncoder.disableVp8HwCodec();
                MediaCodecVideoDecoder.disableVp8HwCodec();
            }

            if (_video_codec == 2) {
                MediaCodecVideoEncoder.disableH264HwCodec();
                MediaCodecVideoDecoder.disableH264HwCodec();
            }

        }
        //监测视频流变化并通知
        if (_myself.getPublishState() == 2 || _myself.getPublishState() == 3) {
            // Only while the local user publishes video (state 2 or 3) and the own stream is
            // completed does the server get an updatestream carrying the new maxVideoBW.
            JSONObject config = new JSONObject();
            JSONObject msg = new JSONObject();
            JSONObject pubilishMsg = new JSONObject();
            Stream stream = completedStream.get(_myself.peerId);
            if (stream != null) {
                try {
                    config.put("maxVideoBW", _room_video_maxbps);
                    msg.put("config", config);
                    msg.put("type", "updatestream");

                    pubilishMsg.put("msg", msg);
                    pubilishMsg.put("streamId", stream.getStreamId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (signal != null) {
                    signal.sendMessage("signaling_message", null, pubilishMsg);
                }
            }
        }


    }

    /**
     * Requests a publish state for a user. Returns 2 when not joined, 3 for an empty peer id or a
     * video state in an audio-only room, else 0. The labels only group the checks.
     */
    private int changeUserPublish(String peerId, int stateGroup) {
        no_active_room_interface:
        {

            if (_status != 6) {
                return 2;
            }
        }

        int isTarget = 0;
        ErrorParams:
        {
            if (peerId == null || peerId.isEmpty()) {
                return 3;
            }
            if (isAudioOnlyRoom == 1) {
                if (stateGroup > 1) {
                    return 3;
                }
            }
            // For the local user only the stored value changes here; the actual publish or
            // unpublish happens in onSetProperty when a publishstate property for this user
            // arrives.
            if (peerId.equals(_myself.peerId)) {
                isTarget = 1;
                // isTarget stays 1 only when the state already equals the request, and then no
                // property is sent; a local user at 3 asking for 3 gets 0 with no message.
                if (_myself.publishState == stateGroup) {
                } else {
                    isTarget = 0;
                }
                onChangeMyPublishStateOnly(stateGroup);
            } else {
                isTarget = 0;
            }
        }
        if (isTarget == 0) {
            // Remote targets and changed local states go out as a publishstate property with toID
            // "__all".
            changeUserProperty(peerId, "__all", "publishstate", new Integer(stateGroup));
        }


        return 0;
    }

    /**
     * Meeting point of socket and media engine: the join starts once the socket is connected (4)
     * and the engine initialized (2), whichever comes last, and a close (8) finishes once the
     * engine reports closed (0).
     */
    private void checkCurrentStatus() {
        if (_status == 4 && _mediastatus == 2) {
            step4Join();
        } else if (_status == 8 && _mediastatus == 0) {
            setStatus(0);
        }
    }

    /**
     * Maps a publish state to local track switches: 0 and 1 enable audio only, 2 video only, 3
     * both, 4 or more neither. Audio also stays off without a usable microphone, and video without
     * a camera or in an audio-only room.
     */
    private void checkDevice(int currentChangeCount) {
        boolean isListen = currentChangeCount == 2 || currentChangeCount >= 4;
        if (isListen || !_myself.hasAudio) {//本地无音频设备权限
            enableLocalAudio(false);
        } else {
            enableLocalAudio(true);
        }
        if (currentChangeCount >= 4 || currentChangeCount <= 1 || !_myself.hasVideo || isAudioOnlyRoom == 1) {
            enableLocalVideo(false);
        } else {
            enableLocalVideo(true);
        }
    }

    /**
     * Applies one server config from the speed-test stage: signaling host and port go into
     * _config_room_uri, the server name into the local servername property and routename, the SDP
     * rewrite address into _room_ip, and document and web addresses to the whiteboard.
     */
    final void dealWithConfig(String address, JSONObject config, ClassRoomManagerAsyncHandler cbk) {
        String host = config.optString("signaladdr");
        int port = config.optInt("signalport");//端口
        defaultServerName = config.optString("name");
        if (!TextUtils.isEmpty(defaultServerName)) {
            _myself.properties.put("servername", defaultServerName);
        }
        routename = defaultServerName;

        // Without TLS the signaling port is one above the configured one, so a config port of 4000
        // connects to 4001.
        if (!ys_user_secure_socket) {
            port = port + 1;
        }
        _config_room_uri = getHttpOrHttps() + host + ":" + port;
        // "change" is the address that replaces every IPv4 address in received answers and
        // candidates.
        _room_ip = config.optString("change");

        // The same key is read once as text here and, when it holds an array, entry by entry
        // below.
        if (config.has("docaddr")) {//白板地址
            ClassDocServerAddrBackup = config.optString("docaddr");
        }

        if (config.has("docaddr")) {//白板地址备份
            JSONArray msgList = new JSONArray();
            msgList = config.optJSONArray("docaddr");

            if (msgList != null) {
                for (int i = 0; i < msgList.length(); i++) {


                    DocServerAddrBackupList.add(msgList.optString(i));


                }
            }
        }
        if (config.has("webaddr")) {
            _host = config.optString("webaddr");
        }
        if (ys_hasWhiteboard) {
            // Notification 1017 hands the document and web addresses to the whiteboard;
            // ClassDocServerAddr is passed as it stands.
            YSNotificationCenter.getInstance().postNotificationName(1017, DocServerAddrBackupList, ClassDocServerAddr, ClassDocServerAddrBackup, _host, _port);
        }

    }

    /**
     * Sends the own stream's resolution, video and audio delay and CPU load to the server as
     * setStreamStats. It needs own stats in statsMap; the stream id is empty while the own stream
     * is not completed.
     */
    private void emitStreamStatus() {
        if (statsMap.containsKey(_myself.peerId)) {
            float rate = 0f;
            // CPU rate is read only on API 25 and lower; newer systems report 0.
            if (android.os.Build.VERSION.SDK_INT <= 25) {
                rate = CPUUtil.getRate();
            }


            YSWBStatsReport report = statsMap.get(_myself.peerId);
            if (report == null) {
                return;
            }
            YSVideoStatsReport localInfo = report.videoStatsReport;


            long currentDelay = localInfo.currentDelay;
            long farmeWidth = localInfo.farmeWidth;
            long farmeHeigth = localInfo.farmeHeight;
            long audioDelay = report.audioStatsReport.currentDelay;

            JSONObject statsMsg = new JSONObject();
            JSONObject videoMsg = new JSONObject();
            JSONObject audioMsg = new JSONObject();
            JSONObject pubilishMsg = new JSONObject();
            try {
                //视频
                videoMsg.put("videoWidth", farmeWidth);
                videoMsg.put("videoHeight", farmeHeigth);
                videoMsg.put("currentDelay", currentDelay);

                //音频
                audioMsg.put("currentDelay", audioDelay);

                //总类
                statsMsg.put("cpuOccupancy", rate);
                statsMsg.put("video", videoMsg);
                statsMsg.put("audio", audioMsg);

                pubilishMsg.put("streamId", completedStream.containsKey(_myself.peerId) ? completedStream.get(_myself.peerId).getStreamId() : "");
                pubilishMsg.put("peerId", _myself.peerId);
                pubilishMsg.put("stats", statsMsg);
                signal.sendMessage("setStreamStats", null, pubilishMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Nullable
    private Stream getCompletedStreamByStreamId(String streamid) {
        // The string literal is interned, so every synchronized ("lock") block in this class
        // shares one monitor. The search walks completed streams and compares server stream ids.
        synchronized ("lock") {
            if (completedStream.size() == 0) return null;
            for (String key : completedStream.keySet()) {
                Stream s = completedStream.get(key);
                if (s != null && streamid.equals(completedStream.get(key).getStreamId())) return completedStream.get(key);
            }
            return null;
        }
    }

    /**
     * Reverse lookup from a server stream id to the connection id that published it: the first key
     * in hash order whose value matches, or null for an empty map or id.
     */
    private String getConnectionIdByStreamId(HashMap<String, String> mappers, String streamid) {
        synchronized ("lock") {
            if (mappers.size() == 0 || TextUtils.isEmpty(streamid)) return null;
            for (String key : mappers.keySet()) {
                if (mappers.get(key).equals(streamid)) return key;
            }
            return null;
        }
    }

    /** 根据是否使用安全连接返回协议前缀 */
    final String getHttpOrHttps() {
        return ys_user_secure_socket ? "https://" : "http://";
    }

    /**
     * Double-checked lazy creation under the class lock. Every call also points the static network
     * listener evevt at the instance.
     */
    public static YSRoomInterfaceImpl getInstance() {

        YSRoomInterfaceImpl localInstance = Instance;
        if (localInstance == null) {
            synchronized (YSRoomInterfaceImpl.class) {
                localInstance = Instance;
                if (Instance == null) {
                    Instance = localInstance = new YSRoomInterfaceImpl();
                }
            }
        }

        evevt = localInstance;
        return localInstance;
    }

    /**
     * 根据 streamId 获取 stream
     * @param streamId streamId
     * @return Stream stream
     */
    private Stream getStreamByStreamId(String streamId) {
        // Linear search of the stream registry by server stream id; null entries compare as the
        // empty string.
        synchronized ("lock") {
            if (m_streamid_to_connectionid.size() == 0) {
                return null;
            }
            Set<String> ks = m_streamid_to_connectionid.keySet();
            for (String key : ks) {
                if (streamId.equals(m_streamid_to_connectionid.get(key) == null ? "" : m_streamid_to_connectionid.get(key).getStreamId())) {
                    return m_streamid_to_connectionid.get(key);
                }
            }
        }
        return null;
    }

    /**
     * 判断stream是否存在
     * @param streamId streamId
     * @return boolean
     */
    private boolean hasStream(HashMap<String, Stream> streams, String streamId) {
        // Same search as getStreamByStreamId against any stream map; it keeps scanning after a
        // match and only reports whether one exists.
        synchronized ("lock") {
            if (streams.size() == 0) {
                return false;
            }
            Set<String> ks = streams.keySet();
            boolean has = false;
            for (String key : ks) {
                if (streamId.equals(streams.get(key) == null ? "" : streams.get(key).getStreamId())) {
                    has = true;
                }
            }
            return has;
        }
    }

    /** 初始化 */
    public static void init(Context context, String appid, HashMap<String, Object> params) {

        // Must run before any join. It records the app id, context and main-thread handler, reads
        // the optional settings from params, sets up file logging, and finally builds the media
        // engine on the main thread unless the camera is to stay closed.
        localAppId = appid;
        // Handler and context are written under Lock, the same lock RunOnUIThread posts under.
        synchronized (Lock) {
            ApplicationHandler = new Handler(context.getMainLooper());
            ApplicationContext = context;
            if (params != null) {
                if (null != params.get(autoSubAV) && (params.get(autoSubAV) instanceof Boolean)) {
                    autoSubscribeAV = (Boolean)params.get(autoSubAV);
                }
                if (null != params.get(AudioSource) && (params.get(AudioSource) instanceof Integer)) {
                    YSMediaEngine.setAudioSource((Integer)params.get(AudioSource));
                }
                if (null != params.get(YSRoomInterfaceImpl.max_reconnect_count) && (params.get(YSRoomInterfaceImpl.max_reconnect_count) instanceof Integer)) {
                    YSRoomInterfaceImpl.ys_max_reconnect_count = (Integer) params.get(YSRoomInterfaceImpl.max_reconnect_count);
                }
                if (null != params.get(YSRoomInterfaceImpl.useSecureSocket) && (params.get(YSRoomInterfaceImpl.useSecureSocket) instanceof Boolean)) {
                    YSRoomInterfaceImpl.ys_user_secure_socket =(Boolean)params.get(YSRoomInterfaceImpl.useSecureSocket);
                }
                if (null != params.get(YSRoomInterfaceImpl.encryptMediaData) && (params.get(YSRoomInterfaceImpl.encryptMediaData) instanceof Boolean)) {
                    YSRoomInterfaceImpl.ys_encrypt_media_data =(Boolean)params.get(YSRoomInterfaceImpl.encryptMediaData);
                }
                if (null != params.get(YSRoomInterfaceImpl.ysHost) && (params.get(YSRoomInterfaceImpl.ysHost) instanceof String)) {
                    YSRoomInterfaceImpl.ys_host = (String)params.get(YSRoomInterfaceImpl.ysHost);
                }
                // The port is read after the secure flag, so the 443/80 default follows the flag
                // given in the same call.
                if (null != params.get(YSRoomInterfaceImpl.ysPort) && (params.get(YSRoomInterfaceImpl.ysPort) instanceof Integer)) {
                    YSRoomInterfaceImpl.ys_port = (Integer) params.get(YSRoomInterfaceImpl.ysPort);
                } else {
                    if (ys_user_secure_socket) {
                        ys_port = 443;
                    } else {
                        ys_port = 80;
                    }
                }
                // 是否开启白板
                if (null != params.get(YSRoomInterfaceImpl.hasWhiteboard) && (params.get(YSRoomInterfaceImpl.hasWhiteboard) instanceof Boolean)) {
                    YSRoomInterfaceImpl.ys_hasWhiteboard = (Boolean)params.get(YSRoomInterfaceImpl.hasWhiteboard);
                }
                if (null != params.get(YSRoomInterfaceImpl.isAutoDisconnect) && (params.get(YSRoomInterfaceImpl.isAutoDisconnect) instanceof Boolean)) {
                    YSRoomInterfaceImpl.ys_is_autio_disconnect = (Boolean)params.get(YSRoomInterfaceImpl.isAutoDisconnect);
                }
                if (null != params.get(YSRoomInterfaceImpl.isDisableAGC) && (params.get(YSRoomInterfaceImpl.isDisableAGC) instanceof Boolean)) {
                    YSRoomInterfaceImpl.ys_is_disable_agc = (Boolean)params.get(YSRoomInterfaceImpl.isDisableAGC);
                }
                // Room type must be a YS_ROOM_TYPE value; joinRoomEx sends its ordinal.
                if (null != params.get(YSRoomInterfaceImpl.ysRoomType) && (params.get(YSRoomInterfaceImpl.ysRoomType) instanceof YS_ROOM_TYPE)) {
                    YSRoomInterfaceImpl.YS_room_type = (YS_ROOM_TYPE) params.get(ysRoomType);
                }
                // The codec override is stored as the enum's int value; -1 leaves the codec choice
                // to the room.
                if (null != params.get(YSRoomInterfaceImpl.ysVideocodec) && (params.get(YSRoomInterfaceImpl.ysVideocodec) instanceof YS_VIDEO_CODEC)) {
                    YSRoomInterfaceImpl.ys_videocodec = ((YS_VIDEO_CODEC) params.get(YSRoomInterfaceImpl.ysVideocodec)).getValue();
                }
                if (null != params.get(YSRoomInterfaceImpl.ysAutoCloseCamera) && (params.get(YSRoomInterfaceImpl.ysAutoCloseCamera) instanceof Boolean)) {
                    YSRoomInterfaceImpl.ys_auto_close_camera = (Boolean)params.get(YSRoomInterfaceImpl.ysAutoCloseCamera);
                }
                if (null != params.get(YSRoomInterfaceImpl.ysAudioStereo) && (params.get(YSRoomInterfaceImpl.ysAudioStereo) instanceof Boolean)) {
                    // Stereo input is applied to the audio layer at once, before any engine
                    // exists.
                    YSRoomInterfaceImpl.ys_audio_stereo = (Boolean)params.get(YSRoomInterfaceImpl.ysAudioStereo);
                    // 设置立体声采集
                    WebRtcAudioManager.setStereoInput(ys_audio_stereo);
                }
            }
            LogInfo logInfo = new LogInfo();
            logInfo.isOutPutLogcat = true;
            logInfo.filter = Integer.MIN_VALUE;
            // Log files go to a yssdk folder under the app's external files directory when that
            // directory is available; otherwise no path is set.
            File filesDir = context.getExternalFilesDir(null);
            if (filesDir != null) {
                logInfo.logFilePath = new File(filesDir.getAbsolutePath(), "yssdk").getPath();
            }

            XlogUtil.initXlog(logInfo);

            YSLogger.log("YSRoomManagerImpl: " + SDKVERSION + ", Android SDK: " + Build.VERSION.SDK_INT
                            + ", Release: " + Build.VERSION.RELEASE
                            + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE
                            + ", Id: " + Build.ID + ", Hardware: " + Build.HARDWARE
                            + ", Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL
                            + ", Product: " + Build.PRODUCT, TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        // With ys_auto_close_camera the engine is not built here; connected() builds it later when
        // it finds none.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!ys_auto_close_camera) {
                    YSRoomInterfaceImpl.getInstance().step2InitMedia();
                }
            }
        });
    }

    /**
     * 房间内静音、取消静音
     * @param  stream  流
     * @param  muteVideo 视频
     * @param  muteAudio 音频
     */
    private void muteStream(Stream stream, boolean muteVideo, boolean muteAudio) {

        // Updates the stream's local mute flags and, for completed streams only, tells the server
        // through signaling.
        YSLogger.log("++++++muteStream peerId = " + stream.getStreamId() + " muteVideo = "
                + muteVideo + " muteAudio = " + muteAudio, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        // Local flags change even for streams not yet completed, so the state is already right
        // when they complete.
        stream.setMuteAudio(muteAudio);
        stream.setMuteVideo(muteVideo);

        if (!completedStream.containsKey(stream.getExtensionId())) {
            return;
        }
        JSONObject message = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject muteStream = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("streamId", stream.getStreamId());
            message.put("type", "updatestream");
            muteStream.put("video", muteVideo);
            muteStream.put("audio", muteAudio);
            config.put("muteStream", muteStream);
            message.put("config", config);
            data.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server gets an updatestream whose muteStream config carries both flags for this
        // stream id.
        signal.sendMessage("signaling_message", null, data);
    }

    /**
     * A stream appeared in the room; its numeric id and extension id come from the message.
     */
    private void onAddStream(Object[] objs) {
        JSONObject msg = (JSONObject) objs[0];
        String streamid = "" + msg.optLong("id");
        YSLogger.log("++++++onAddStream streamid= " + streamid, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());

        Stream stream = new Stream(msg);

        // Own streams, except a media share, are only marked local; every other stream, the own
        // media share included, is subscribed at once. The test matches the local peer id at the
        // start of the extension id.
        if (stream.getExtensionId().startsWith(_myself.peerId) && !stream.getExtensionId().endsWith(":media")) {
            stream.setLocal(true);
        } else {
            subscribeFromPeer(msg);
        }
        // Registered after subscribing; the subscribe ack arrives later through onRoomResponse and
        // finds the stream here.
        m_streamid_to_connectionid.put(stream.getExtensionId(), stream);
    }

    /**
     * Carries out a publish state received for the local user: switches local tracks, publishes or
     * unpublishes the main stream and, with dual streaming, the small one, then stores the state.
     * publishStream refuses an already pending connection with 6, so repeating a positive state
     * does not publish twice.
     */
    private void onChangeMyPublishState(int publishstate) {
        YSLogger.log("onChangeMyPublishState " + _myself.publishState + " to " + publishstate, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (publishstate > 0) {
            // Before the own stream is registered, video is on only for states 2 and 3.
            if (!m_streamid_to_connectionid.containsKey(_myself.peerId)) {
                if (publishstate > 1 && publishstate < 4) {
                    enableLocalVideo(true);
                } else {
                    enableLocalVideo(false);
                }
            }

            // 本地流已存在时重新打开本地音视频
            if (m_streamid_to_connectionid.containsKey(_myself.peerId)) {
                // The audio call further down then decides the final audio state.
                enableLocalVideo(true);
                enableLocalAudio(true);
            }

            // Audio goes on for states 1 and 3 when a microphone is usable.
            enableLocalAudio(publishstate !=2 && publishstate <4 && _myself.hasAudio);
            publishStream(_myself.peerId, "video");
            if (enableDual) {
                publishStream(_myself.peerId + ":yssmall", "video");
            }
        } else {
            // For state 0 the tracks follow checkDevice, and the small stream is withdrawn before
            // the main one.
            checkDevice(publishstate);
            if (enableDual) {
                unpublishStream(_myself.peerId + ":yssmall", "video");
            }
            unpublishStream(_myself.peerId, "video");
        }

        // Stored last, so the calls above still see the previous state.
        _myself.publishState = publishstate;
    }

    /**
     * Changes only the stored state, without touching tracks or streams.
     */
    private void onChangeMyPublishStateOnly(int publishstate) {
        if (_myself.publishState == publishstate) {
            return;
        }
        _myself.publishState = publishstate;
    }

    /**
     * A deleted room message is passed on with isPublish and isPub both false.
     */
    private void onDelMsg(Object[] args) {
        JSONObject msg = (JSONObject) args[0];
        try {
            onRemoteMessage(false, false, AppRTCUtils.jsonToMap(msg), msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback duration: startTime and endTime may arrive as text or as numbers; anything else
     * counts as 0.
     */
    private void onDuration(Object[] args) {
        JSONObject msg = (JSONObject) args[0];
        Object start = msg.opt("startTime");
        Object end = msg.opt("endTime");
        long nStart = 0;
        long nEnd = 0;
        if (start instanceof String) {
            nStart = Long.valueOf((String)start);
        } else if (start instanceof Number) {
            nStart = ((Number)start).longValue();
        }

        if (end instanceof String) {
            nEnd = Long.valueOf((String)end);
        } else if (end instanceof Number) {
            nEnd = ((Number)end).longValue();
        }

        // 房间接口
        YSRoomInterfaceObserver observer = _cbk;
        if (null != observer) {
            if (observer instanceof YSPlayBackInterfaceObserver) {
                YSPlayBackInterfaceObserver playBackInterfaceObserver = (YSPlayBackInterfaceObserver) observer;
                playBackInterfaceObserver.onPlayBackDuration(nStart, nEnd);
            }
        }

        // 白板接口
        if (ys_hasWhiteboard) {
            YSNotificationCenter.getInstance().postNotificationName(1013, msg);
        }
    }

    /**
     * The server asks for a reconnect. The enter-room request is repeated in config-only mode,
     * restricted to the current server name; on success a connected socket is dropped with
     * isReconnect set, so setStatus(8) opens a new socket with the fresh config when an engine
     * exists. params must hold the map from an earlier step1EnterRoom.
     */
    private void onForceReconnect() {
        Map<String, Object> obj = new HashMap<String, Object>();
        params.put("configonly", 1);
        step1EnterRoom(_host, _port, 1,false, params, new ClassRoomManagerAsyncHandler() {
            @Override
            public void onComplete(int errcode, Object result) {
                YSLogger.log("step1EnterRoom ret=" + errcode, TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (errcode == 0) {
                    if (signal.connected()) {
                        signal.disconnect();
                        isReconnect = true;
                    }
                }
            }
        });
    }

    /**
     * Chat-style message: the "message" field holds a JSON string with type, msg and msgtype, and
     * a string that does not parse drops the message. The observer gets it on the main thread.
     */
    private void onMessagereceive(Object[] args) {
        JSONObject jsobject = (JSONObject) args[0];
        final String peerid = jsobject.optString("fromID");
        final String message = jsobject.optString("message");
        final String nickname = jsobject.optString("nickname");
        final int role = jsobject.optInt("role");
        final JSONObject jsmsg;
        try {
            jsmsg = new JSONObject(message);
            final int type = jsmsg.optInt("type");
            final String msg = jsmsg.optString("msg");
            final String msgtype = jsmsg.optString("msgtype");
            long timestamp = 0;
            if (jsobject.has("ts")) {
                // ts may be a number or text; its text form is parsed as a long, and it stays 0
                // when absent.
                timestamp = Long.valueOf(jsobject.opt("ts").toString());
            }
            final long ts = timestamp;
            receiveCount ++;
            YSLogger.log("onMessagereceive" + receiveCount, TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            RunOnUIThread(new Runnable() {
                @Override
                public void run() {
                    RoomUser user = _users.get(peerid);
                    // Unknown senders get a temporary RoomUser built from the message fields; it
                    // is not added to _users.
                    if (null == user) {
                        user = new RoomUser();
                        user.peerId = peerid;
                        user.nickName = nickname;
                        user.role = role;
                    }
                    YSRoomInterfaceObserver observer = _cbk;
                    if (null != observer) {
                        observer.onMessageReceived(user, jsmsg, ts);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes or creates a user from the announced properties and stores it; only the whiteboard
     * (1016) hears about it, not the room observer. Messages without properties are ignored.
     */
    private void onParticipantPublished(Object[] args) {
        final JSONObject data = (JSONObject) args[0];
        final String id = data.optString("id");
        YSLogger.log("participantJoined id = " + id, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (data.has("properties")) {
            RunOnUIThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject properties = data.optJSONObject("properties");
                    RoomUser roomUser = _users.get(id);
                    //是旧用户 做更新处理

                    if (null == roomUser) {
                        roomUser = new RoomUser();
                        roomUser.peerId = id;
                    }
                    {
                        try {
                            roomUser.properties = AppRTCUtils.jsonToMap1(properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        roomUser.nickName = properties.optString("nickname");
                        roomUser.hasAudio = properties.optBoolean("hasaudio");
                        roomUser.hasVideo = properties.optBoolean("hasvideo");
                        roomUser.canDraw =  properties.optBoolean("candraw");
                        roomUser.role = properties.optInt("role");
                        roomUser.publishState = properties.optInt("publishstate");
                        _users.put(roomUser.peerId, roomUser);
                        if (ys_hasWhiteboard) {
                            YSNotificationCenter.getInstance().postNotificationName(1016, roomUser, data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Playback events reach the observer only when it implements YSPlayBackInterfaceObserver, and
     * the whiteboard when enabled.
     */
    private void onPlayBackClearAll() {
        // 回放接口
        YSRoomInterfaceObserver observer = _cbk;
        if (null != observer) {
            if (observer instanceof YSPlayBackInterfaceObserver) {
                YSPlayBackInterfaceObserver playBackInterfaceObserver = (YSPlayBackInterfaceObserver) observer;
                playBackInterfaceObserver.onPlayBackClearAll();
            }
        }

        // 白板接口
        if (ys_hasWhiteboard) {
            YSNotificationCenter.getInstance().postNotificationName(1010);
        }
    }

    private void onPlayBackEnd() {
        // 回放接口
        YSRoomInterfaceObserver observer = _cbk;
        if (null != observer) {
            if (observer instanceof YSPlayBackInterfaceObserver) {
                YSPlayBackInterfaceObserver playBackInterfaceObserver = (YSPlayBackInterfaceObserver) observer;
                playBackInterfaceObserver.onPlayBackEnd();
            }
        }

        if (ys_hasWhiteboard) {
            YSNotificationCenter.getInstance().postNotificationName(1014);
        }
    }

    /**
     * current may arrive as text or a number; anything else counts as 0.
     */
    private void onPlayBackUpdateTime(Object[] args) {
        JSONObject msg = (JSONObject) args[0];
        Object current = msg.opt("current");
        long nCurrent = 0;
        if (current instanceof String) {
            nCurrent = Long.valueOf((String)current);
        } else if (current instanceof Number) {
            nCurrent = ((Number)current).longValue();
        }

        // 房间接口
        YSRoomInterfaceObserver observer = _cbk;
        if (null != observer) {
            if (observer instanceof YSPlayBackInterfaceObserver) {
                YSPlayBackInterfaceObserver playBackInterfaceObserver = (YSPlayBackInterfaceObserver) observer;
                    playBackInterfaceObserver.onPlayBackUpdateTime(nCurrent);
            }
        }

        // 白板接口
        if (ys_hasWhiteboard) {
            YSNotificationCenter.getInstance().postNotificationName(1015, msg);
        }
    }

    /**
     * Until ackJoinRoom has merged the stored messages, live ones are buffered in arrival order;
     * afterwards each goes straight to onRemoteMessage with isPub false.
     */
    private void onPubMsg(Object[] args) {
        JSONObject args0 = (JSONObject) args[0];
        Map<String, Object> obj = null;
        try {
            obj = AppRTCUtils.jsonToMap(args0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!_room_msglistok) {
            if(_room_earlymsgs==null)
                _room_earlymsgs = new ArrayList<Object>();
            _room_earlymsgs.add(obj);
            return;
        }
        try {
            onRemoteMessage(true, false, AppRTCUtils.jsonToMap(args0), args0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for each socket reconnect attempt. After a successful connection the only action is
     * giving up at the limit; before one, repeated failures move on to the next fallback server.
     */
    private void onReconnectAttempt(Object[] args) {
        Object arg = args[0];
        // Attempt numbers may arrive negative; the absolute value is used.
        int reConnectAttempt = Math.abs((Integer) arg);
        YSLogger.log("reConnectAttempt=" + reConnectAttempt, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (isConnected) {
            // With a limit of 5, the fifth attempt raises 1502, tells the whiteboard (1011) and
            // leaves the room; a limit of -1 never gives up.
            if (ys_max_reconnect_count != -1 &&
                    (reConnectAttempt >= ys_max_reconnect_count)) {
                isReconnect = false;
                YSRoomInterfaceObserver observer = _cbk;
                if (null != observer) {
                    observer.onError(1502,
                            "reconnect " + ys_max_reconnect_count + " times" + " fail");
                }
                if (ys_hasWhiteboard) {
                    YSNotificationCenter.getInstance().postNotificationName(1011);
                }
                leaveRoom();
            }
        } else {
            // 多次重连失败后切换到下一个服务器
            if (reConnectAttempt > 3) {
                // Attempts 1 to 3 are left to the socket; the fourth and each later one move to
                // the next entry of serverList and, once it is empty, of backUpServerList.
                if (serverList.size()>0) {
                    yslogPoint.reportConnectError(_config_room_uri);
                    // The new URI is set before the entry is removed because step3Connect reads
                    // _config_room_uri; the failing URI is reported first.
                    _config_room_uri = serverList.get(0);
                    signal.disconnect();
                    step3Connect();
                    serverList.remove(0);
                    redirectcount++;
                    routename = _config_room_uri;
                } else {
                    if (backUpServerList.size()>0) {
                        yslogPoint.reportConnectError(_config_room_uri);
                        _config_room_uri = backUpServerList.get(0);
                        signal.disconnect();
                        step3Connect();
                        backUpServerList.remove(0);
                        redirectcount++;
                        routename = _config_room_uri;
                    }
                }
            }
        }


    }

    /**
     * 处理远端消息，信息流等等消息操作
     */
    private void onRemoteMessage(boolean isPublish, boolean isPub, Map<String, Object> _message, JSONObject ysproperties) {
        // isPublish tells a publish from a delete, and isPub tells a join-history replay (true)
        // from a live message. The message is turned into plain values, a few names change local
        // state, and then the whiteboard and the observer each receive it.
        String id = "";
        String name = "";
        if (_message.containsKey("id"))
            id = _message.get("id").toString();

        if (_message.containsKey("name"))
            name = _message.get("name").toString();

        Object obj = _message.containsKey("recordts") ? _message.get("recordts") : -1;
        long recordts = Tool.toLong(obj);
        obj = _message.get("data");
        if (name.equals("ClassBegin")) {
            if (obj != null)
                YSLogger.log("onRemoteMessage data = " + obj.toString(), TAG , Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        // recordts is copied into the data map so receivers see the record time with the payload;
        // only HashMap data can carry it.
        if (recordts != -1 && obj != null && obj instanceof HashMap) {
            ((HashMap) obj).put("recordts", recordts);
        }

        // ts falls back to 0 when it is missing or not a number.
        Number ts = _message.containsKey("ts") && _message.get("ts") instanceof Number ? (Number) _message.get("ts") : 0;

        String fromID = "";

        if (_message.containsKey("fromID"))
            fromID = _message.get("fromID").toString();

        String associatedMsgID = "";

        if (_message.containsKey("associatedMsgID"))
            associatedMsgID = _message.get("associatedMsgID").toString();

        String associatedUserID = "";

        if (_message.containsKey("associatedUserID"))
            associatedUserID = _message.get("associatedUserID").toString();

        long datats = ts.longValue();
        if (name.equals("OnlyAudioRoom")) {
            if (isPublish) {
                // A live OnlyAudioRoom always sets the flag to 1; a replayed one only when no
                // local choice exists, so a local 2 (attribute removed) survives the replay.
                isAudioOnlyRoom = (isAudioOnlyRoom == 0 || !isPub) ? 1 : isAudioOnlyRoom;
                // A user publishing in an audio-only room is moved to audio only, and a shared
                // media file with video is stopped.
                if (_myself.publishState > 0) {
                    changeUserPublish(_myself.peerId, 1);
                    if (_cbk != null) {
                        _cbk.onInfo(1503, "sdk change publishstate");
                    }
                }
                Stream media = StreamUtil.getStreamByType(m_streamid_to_connectionid, "media", "lock");
                if (null != media) {
                    if (media.isVideo()) {
                        stopShareMedia();
                    }
                }
            } else {
                // Removal restores a publishing user to audio and video (3).
                isAudioOnlyRoom = 2;
                if (_myself.publishState > 0) {
                    changeUserPublish(_myself.peerId, 3);
                    if (_cbk != null) {
                        _cbk.onInfo(1503, "sdk change publishstate");
                    }
                }
            }
            if (_cbk != null)
                _cbk.onAudioRoomSwitch(fromID, isPublish);
        }
        if (name.equals("BigRoom")) {
            if (isPublish) {
                isBigRoom = true;
            } else {
                isBigRoom = false;
            }
        }
        if (ys_hasWhiteboard)
            YSNotificationCenter.getInstance().postNotificationName(1004, isPublish, id,
                    name, datats, obj, isPub, fromID, associatedMsgID, associatedUserID, ysproperties);
        if (_cbk != null) {
            if (isPublish) {
                // Both overloads of the observer callback run for each message, the older one
                // without the JSON properties.
                _cbk.onRemotePubMsg(id, name, datats, obj, isPub, fromID, associatedMsgID, associatedUserID);
                _cbk.onRemotePubMsg(id, name, datats, obj, isPub, fromID, associatedMsgID, associatedUserID, ysproperties);
            } else {
                _cbk.onRemoteDelMsg(id, name, datats, obj, isPub, fromID, associatedMsgID, associatedUserID);
                _cbk.onRemoteDelMsg(id, name, datats, obj, isPub, fromID, associatedMsgID, associatedUserID, ysproperties);
            }
        }

    }

    /**
     * 远端流被移除
     */
    private void onRemoveStream(Object[] params) {
        // A stream left the room. The subscription is dropped first, while the stream is still
        // registered, and only then is the stream removed from both maps by stream id.
        JSONObject peer = (JSONObject) params[0];
        String streamId = peer.optString("id");
        YSLogger.log("++++++onRemoveStream streamid=" + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        unsubscribeFromPeer(peer);
        if (hasStream(completedStream, streamId)) {
            Stream stream = getCompletedStreamByStreamId(streamId);
            String peerId = stream.getExtensionId();
            String extensionId = stream.getExtensionId();
            String tag;
            // The extension id is split into peer id and tag: "p1:cam" gives p1 and cam,
            // "p1:yssmall" gives p1 and a null tag, and "p1" gives p1 and an empty tag.
            if (extensionId.indexOf(":") != -1) {
                peerId = extensionId.split(":")[0];
                tag = extensionId.split(":")[1].equals("yssmall") ? null : extensionId.split(":")[1];
            } else {
                tag = "";
            }
            RoomUser user = _users.get(peerId);
            // 小流被移除且大流仍在时，切回大流
            if (user != null && extensionId.endsWith(":yssmall")
                    && completedStream.containsKey(extensionId.replace(":yssmall", ""))) {
                // For example "p1:cam:yssmall" going away while "p1:cam" is still completed
                // switches p1's cam view back to "p1:cam".
                setRemoteVideoStreamType_i(YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_BIG, peerId, tag, false);
            }
            audioPlaySet.remove(stream.getExtensionId());
            // In big rooms a user whose role is neither 0 nor 1, who is not local and does not
            // publish, is removed; the key is the stream's extension id, which matches the user
            // entry only for a bare camera stream.
            if (isBigRoom && user != null) {
                int role = user.role;
                if (role != 0 && role != 1 && !user.peerId.equals(_myself.peerId) && user.publishState == 0) {
                    _users.remove(stream.getExtensionId());
                }
            }
        }
        // Each call removes only the first entry holding the stream id.
        removeStreamByStreamId(m_streamid_to_connectionid, streamId);
        removeStreamByStreamId(completedStream, streamId);
    }

    private void onRoomConnectError(Object[] params) {
        YSLogger.log("Error connecting = " + (params != null ? Arrays.asList(params) : ""), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    private void onSetProperty(Object[] params) {
        // Applies a property change for one user, then reports publish-state driven audio and
        // video status changes and the change itself to the observer. For the local user a
        // publishstate value is carried out first, even before the user lookup.
        JSONObject peer = (JSONObject) params[0];
        String peerId = peer.optString("id");
        String from = peer.optString("fromID");
        if (peer.has("properties")) {
            JSONObject properties = peer.optJSONObject("properties");
            YSLogger.log("onSetProperty peerId = " + peerId + " fromId = " + from + " properties = " + properties.toString(), TAG , Thread.currentThread().getStackTrace()[2].getLineNumber());

            RoomUser user = _users.get(peerId);
            if (_myself.peerId.equals(peerId)) {
                user = _myself;
                if (properties.has("publishstate")) {
                    int publishstate = properties.optInt("publishstate");
                    onChangeMyPublishState(publishstate);
                }
            }
            // Unknown remote users are ignored.
            if (user == null) {
                return;
            }
            if (properties.has("hasaudio")) {
                user.hasAudio = properties.optBoolean("hasaudio");
            }
            if (properties.has("hasvideo")) {
                user.hasVideo = properties.optBoolean("hasvideo");
            }
            if (properties.has("ys_maincamera")) {//主用户id一旦修改 通知重新设置音量
                // Audio playback stops on the stream of the old main camera tag and, after the tag
                // is updated, playAudio starts it on the new one; both only when the old stream's
                // audio was not muted.
                String mainCameraTag = (String) user.properties.get("ys_maincamera");
                String mainCamera = properties.optString("ys_maincamera");//新的ys_maincamera
                if (!TextUtils.isEmpty(mainCamera)) {
                    Stream stream = completedStream.get(user.peerId + ":" + mainCameraTag);  //修改老的 oldMainCamera
                    if (stream != null) {
                        if (stream.isMuteAudio()) {
                        } else {
                            unPlayAudio(user.peerId);
                        }
                    }
                    user.properties.put("ys_maincamera", mainCamera);
                    if (stream != null) {
                        if (stream.isMuteAudio()) {
                        } else {
                            playAudio(user.peerId);
                        }
                    }
                }
                // Removed so that the copy loop and the observer's map do not carry the key again.
                properties.remove("ys_maincamera");
            }

            if (properties.has("candraw")) {
                user.canDraw = properties.optBoolean("candraw");
            }

            if (properties.has("disableaudio")) {
                user.disableaudio = properties.optBoolean("disableaudio", false);
            }

            if (properties.has("disablevideo")) {
                user.disablevideo = properties.optBoolean("disablevideo", false);
            }

            if (properties.has("ys_enabledualstream")) {
                user.enableDualStream = properties.optInt("ys_enabledualstream") == 1;
            }

            // Every remaining key, known or not, is copied into the user's properties.
            for (Iterator iter = properties.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                user.properties.put(key, properties.opt(key));
            }

            if (_cbk != null) {
                try {
                    Map<String, Object> accept = AppRTCUtils.jsonToMap(properties);
                    if (ys_hasWhiteboard)
                        YSNotificationCenter.getInstance().postNotificationName(1008, user, accept, from, peer);
                    for (Iterator iter = properties.keys(); iter.hasNext(); ) {
                        String key = (String) iter.next();

                        // Keys are "publishstate" for the main camera or "publishstate:tag" for
                        // another one; "publishstate:cam2" gives the tag cam2.
                        if (key.startsWith("publishstate")) {
                            String tag = "";
                            if (key.indexOf(":") != -1 && key.lastIndexOf(":") != key.length())
                                tag = key.substring(key.indexOf(":") + 1);
                            int audioStatus = user.audioStatus();
                            int videoStatus = user.videoStatus(tag);
                            String videoKey = "videoPublished";
                            if (!TextUtils.isEmpty(tag)) {
                                videoKey += ":" + tag;
                            }
                            int audioPublished = user.audioPublished;
                            int videoPublished = user.properties.get(videoKey) == null ? 0 : (int) user.properties.get(videoKey);

                            String connctionID = user.peerId;
                            if (!TextUtils.isEmpty(tag)) {
                                connctionID += ":" + tag;
                            } else {
                                // Only the untagged key updates the user's main publish state,
                                // read back from the properties just copied.
                                user.publishState = (int) user.properties.get("publishstate");
                            }
                            // A connection whose state became none is closed, except the local
                            // main one.
                            if (user.getpublishstate(tag) == RoomUser.PUBLISH_STATE_NONE)
                                if (_media != null)
                                    if (!connctionID.equals(_myself.peerId))
                                        _media.closeConnection(connctionID);

                            // Statuses are reported only when something was published before, no
                            // engine exists, or a connection is open.
                            if (audioPublished != 0 || videoPublished != 0 || _media == null || _media.getConnection(connctionID) != null) {
                                // With Java precedence this fires when videoStatus is 0, or when
                                // it is 1 and the connection exists and the stream is completed; a
                                // report goes out when the value changed or the user is in state
                                // 4.
                                if (_media != null && _media.getConnection(connctionID) != null && completedStream.containsKey(connctionID) && videoStatus == 1 || videoStatus == 0) {
                                    if (videoPublished != videoStatus || user.getPublishState() == 4) {
                                        if (!TextUtils.isEmpty(tag)) {
                                            _cbk.onUserVideoStatus(user.peerId, videoStatus, tag);
                                        } else {
                                            _cbk.onUserVideoStatus(user.peerId, videoStatus);
                                        }

                                        user.properties.put(videoKey, videoStatus);
                                    }
                                }

                                // Audio follows the same rule and also fires for state 4.
                                if (_media != null && _media.getConnection(connctionID) != null && completedStream.containsKey(connctionID) && audioStatus == 1 || audioStatus == 0 || user.getPublishState() == 4) {
                                    if (audioPublished != audioStatus || user.getPublishState() == 4) {
                                        _cbk.onUserAudioStatus(user.peerId, audioStatus);
                                        user.audioPublished = audioStatus;
                                    }
                                }
                            }
                        }
                    }
                    _cbk.onUserPropertyChanged(user, accept, from);

                    //后台变更服务器 客户端收到后自动切换服务器
                    if (user.peerId.equals(_myself.peerId) && accept.containsKey("servername") && !from.equals(_myself.peerId)) {
                        // A servername change for the local user made by someone else is saved in
                        // preferences and triggers a server switch.
                        String servername = (String) accept.get("servername");

                        YSSPUtils.put(ApplicationContext, "classroom", "servername", servername);
                        switchService((String) accept.get("servername"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 信令发来的消息
    private void onSignalingMessage(Object[] args) {
        // Media server messages: "ready" marks a stream as flowing, "answer" and "candidate" feed
        // the engine, and "started" is ignored. A stream is found by "streamId", or by "peerId"
        // when that is empty.
        JSONObject msg = (JSONObject) args[0];
        String msg_type = null;
        String msg_session = null;
        if (msg.has("mess")) {
            JSONObject message;
            message = msg.optJSONObject("mess");
            if (message.has("type")) {
                msg_type = message.optString("type");
                if (msg_type.equals("ready")) {//准备就绪
                    String streamId = msg.optString("streamId");
                    if (streamId.isEmpty()) {
                        streamId = msg.optString("peerId");
                    }
                    YSLogger.log("onSignalingMessage----ready streamId = " + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    Stream stream = null;
                    // Streams not in the registry are ignored.
                    if (hasStream(m_streamid_to_connectionid, streamId)) {
                        stream = getStreamByStreamId(streamId);
                        if (stream != null)
                            msg_session = stream.getExtensionId();
                    }

                    if (TextUtils.isEmpty(msg_session) || stream == null)
                        return;
                    String tempUserId = msg_session;
                    if (msg_session.indexOf(":") != -1) {
                        tempUserId = msg_session.substring(0, msg_session.indexOf(":"));
                    }
                    RoomUser user = _users.get(tempUserId);

                    // A ready own stream resets the publish backoff; a ready remote one resets its
                    // subscribe wait.
                    if (tempUserId.equals(_myself.peerId)) {
                        publishTime = 1;
                        publishCount = 0;
                    } else {
                        stream.isConnected = true;
                        stream.subTime = 1;
                    }
                    // completedStream is keyed by extension id; play calls, mute, stats and volume
                    // all look streams up there.
                    completedStream.put(msg_session, stream);
                    if (msg_session.equals(_myself.peerId)) {
                        // If the user unpublished while the stream was connecting, it is withdrawn
                        // now.
                        if (_myself.publishState == 0) {
                            unpublishStream(_myself.peerId, "video");
                        }
                    }
                    if (_cbk != null) {
                        if (msg_session.equals(_myself.peerId)) {
                            _cbk.onInfo(1504, "publish secuess connectid = " + msg_session);
                        } else {
                            _cbk.onInfo(1505, "subscribe secuess connectid = " + msg_session);
                        }
                        // udpstate 1 is announced for each ready stream.
                        changeUserProperty(_myself.peerId, "__all", "udpstate", 1);
                        // Share streams report state 1 to the observer by suffix; camera streams
                        // take the user branch.
                        if (msg_session.endsWith(":media")) {
                            _cbk.onShareMediaState(Tool.getPeerIdBygetExtensionId(msg_session), 1, stream.attrMap);

                            if (ys_hasWhiteboard)
                                YSNotificationCenter.getInstance().postNotificationName(1018, Tool.getPeerIdBygetExtensionId(msg_session), 1, stream.attrMap);

                        } else if (msg_session.endsWith(":screen")) {
                            _cbk.onShareScreenState(Tool.getPeerIdBygetExtensionId(msg_session), 1);
                        } else if (msg_session.endsWith(":file")) {
                            _cbk.onShareFileState(Tool.getPeerIdBygetExtensionId(msg_session), 1);
                        } else if (user != null) {

                            // 去掉小流后缀，拆出用户ID和流标签
                            String tempconnectionId = msg_session.replace(":yssmall", "");
                            String msg_peerId;
                            String attr_key = "";
                            // For "p1:cam:yssmall" the small suffix is dropped first, leaving peer
                            // p1 and tag cam; "p1" gives peer p1 and no tag.
                            if (tempconnectionId.indexOf(":") != -1) {
                                String[] array_tempconnectionId = tempconnectionId.split(":");
                                msg_peerId = array_tempconnectionId[0];
                                if (array_tempconnectionId.length > 1) {
                                    attr_key = array_tempconnectionId[1];
                                } else {
                                    YSLogger.log("onSignalingMessage -- ready -- tempconnectionId = " + tempconnectionId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                                }
                            } else {
                                msg_peerId = user.peerId;
                            }
                            // A ready small stream takes over the view when small is the room
                            // default or the user chose small for that camera.
                            if ((remoteDefaultVideoStreamType == YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_SMALL && msg_session.endsWith(":yssmall")) || (msg_session.endsWith(":yssmall") && user.isSmall(msg_session.replace(":yssmall", "")))) {
                                setRemoteVideoStreamType_i(YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_SMALL, msg_peerId, attr_key, false);
                            }

                            int audioPublished = user.audioPublished;
                            String videoKey = "videoPublished";
                            if (!TextUtils.isEmpty(attr_key)) {
                                videoKey += ":" + attr_key;
                            }
                            int videoPublished = user.properties.get(videoKey) != null ? (int) user.properties.get(videoKey) : 0;

                            int audioStatus = user.audioStatus();
                            int videoStatus = user.videoStatus(attr_key);

                            // Small streams never report status; their big stream does.
                            if (!msg_session.endsWith(":yssmall")) {
                                if (videoPublished != videoStatus) {
                                    if (!TextUtils.isEmpty(attr_key)) {
                                        _cbk.onUserVideoStatus(msg_peerId, videoStatus, attr_key);
                                    } else {
                                        _cbk.onUserVideoStatus(msg_peerId, videoStatus);
                                    }


                                    user.properties.put(videoKey, videoStatus);
                                }

                                // Audio status is not reported for extension ids ending in
                                // ":screenshot".
                                if (!msg_session.endsWith(":screenshot")) {
                                    if (audioPublished != audioStatus) {
                                        _cbk.onUserAudioStatus(msg_peerId, audioStatus);
                                        user.audioPublished = audioStatus;
                                    }
                                }
                            }
                        }
                    }
                } else if (msg_type.equals("answer")) {
                    SessionDescription.Type type = SessionDescription.Type.ANSWER;
                    String sdp = message.optString("sdp");
                    String streamId = msg.optString("streamId", "");

                    if (streamId.isEmpty()) {


                        streamId = msg.optString("peerId");
                    }
                    YSLogger.log("onSignalingMessage----answer streamId = " + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    // Answers for own published streams are matched through the publish map; all
                    // others through the stream registry.
                    if (publishStreamConnectionToStreamId.containsValue(streamId)) {//发布流返回answer
                        msg_session = getConnectionIdByStreamId(publishStreamConnectionToStreamId, streamId);
                    } else {
                        Stream currentStream = getStreamByStreamId(streamId);
                        if (currentStream != null)
                            msg_session = currentStream.getExtensionId();
                    }
                    if (TextUtils.isEmpty(msg_session))
                        return;
                    if (!TextUtils.isEmpty(msg_session) && msg_session.equals(_myself.peerId + ":screen")) {
                        // The local screen share's answer gets the screen bitrate cap.
                        sdp = updateBandwidthRestriction(sdp, _room_screen_maxbps);
                    }
                    // Every IPv4 address in the SDP becomes _room_ip.
                    if (_room_ip != null && !TextUtils.isEmpty(_room_ip)) {
                        String regex = "(\\d+\\.){3}\\d+";
                        sdp = sdp.replaceAll(regex, _room_ip);
                    }
                    //按配置修改音频码率
                    if (CompanyConfigUtil.getChairmanConfigure(_room_properties, 91)) {

                        // With company config 91 on, an fmtp line is added after the opus rtpmap
                        // line; a non-zero audiobitrate replaces 128000, so 64 kbps gives
                        // maxaveragebitrate=64000.
                        String minPtimeValue = "a=rtpmap:111 opus/48000/2\n" +
                                "a=fmtp:111 minptime=10;useinbandfec=1;maxaveragebitrate=128000;maxplaybackrate=48000;stereo=1";
                        if (audiobitrate != 0) {
                            minPtimeValue = minPtimeValue.replace("128000", (audiobitrate * 1000) + "");
                        }
                        sdp = sdp.replace("a=rtpmap:111 opus/48000/2", minPtimeValue);
                    }
                    YSLogger.log("onSignalingMessage----answer", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (!TextUtils.isEmpty(msg_session))
                        _media.processAnswer(new SessionDescription(type, sdp), msg_session);
                } else if (msg_type.equals("candidate")) {

                    String candidate = message.optString("candidate");
                    JSONObject canObj = null;
                    try {
                        canObj = new JSONObject(candidate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The candidate field is itself a JSON string holding candidate, sdpMid and
                    // sdpMLineIndex.
                    String str_candidate = canObj.optString("candidate");
                    // 忽略IPv6和TCP候选
                    if (Pattern.matches(".+ ([\\da-fA-F]{0,4}:){5,7}[\\da-fA-F]{0,4} .+", str_candidate))
                        return;
                    // The pattern above matches addresses of five to seven colon-separated hex
                    // groups between spaces; candidate text containing "TCP" in capitals is
                    // skipped here as well.
                    if (str_candidate.indexOf("TCP") >= 0)
                        return;
                    if (_room_ip != null && !TextUtils.isEmpty(_room_ip)) {
                        String regex = "(\\d+\\.){3}\\d+";
                        str_candidate = str_candidate.replaceAll(regex, _room_ip);
                    }

                    // sdpMLineIndex arrives as text and is parsed to an int.
                    YSIceCandidate _candidate = new YSIceCandidate(str_candidate, canObj.optString("sdpMid"), Integer.parseInt(canObj.optString("sdpMLineIndex")));

                    String streamId = msg.optString("streamId", "");
                    if (streamId.isEmpty()) {
                        streamId = msg.optString("peerId");
                    }
                    YSLogger.log("onSignalingMessage----candidate streamId = " + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (publishStreamConnectionToStreamId.containsValue(streamId)) {//发布流返回candidate
                        msg_session = getConnectionIdByStreamId(publishStreamConnectionToStreamId, streamId);
                    } else {
                        Stream currentStream = getStreamByStreamId(streamId);
                        if (currentStream != null)
                            msg_session = currentStream.getExtensionId();
                    }
                    if (TextUtils.isEmpty(msg_session))
                        return;
                    _media.addRemoteIceCandidate(_candidate, msg_session);
                } else if (msg_type.equals("started")) {
                    // 暂不处理
                }
            }
        }
    }

    /**
     * Posts device and connection facts for the joined room to the web API as a key=value form in
     * hash order. The response is parsed but its result is not used; errors are only logged.
     */
    private void sendDeviceInfo(final String companyid, final String serial) {
        YSLogger.log("sendDeviceInfo ", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        String url = getHttpOrHttps() + _host + ":" + _port + "/LogData/equipment";
        Map<String, String> param = new HashMap<String, String>();
        param.put("serial", serial);
        param.put("companyid", companyid);
        param.put("peerid", _myself.peerId);
        param.put("peername", _myself.nickName);
        param.put("peerrole", "" + _myself.role);
        if (mIPInfo != null){
            param.put("ip", mIPInfo.getSelfIp());
            param.put("country", mIPInfo.getCountry());
            param.put("city", mIPInfo.getCity());
            param.put("region", mIPInfo.getRegion());
            param.put("isp", mIPInfo.getIsp());
        }
        if (_myself.properties != null && _myself.properties.containsKey("deviceType")) {
            param.put("deviceType",(String)_myself.properties.get("deviceType"));
        }
        param.put("osversion", Build.VERSION.RELEASE);
        param.put("devicemodel", Build.MODEL);
        param.put("cpuarchitecture", Build.CPU_ABI);
        param.put("sdkversion", SDKVERSION);
        param.put("sdkdate", VERSION);
        // Connection time is the span from step3Connect to onRoomConnected.
        param.put("connecttime", "" + (connectEndTime - connectStartTime));
        param.put("reconnectcount", "" + reconnectCount);
        param.put("redirectcount", "" + redirectcount);
        param.put("routename", routename);
        param.put("videousable", "" + _myself.hasVideo);
        param.put("audiousable", "" + _myself.hasAudio);
        if (_audioManager != null) {
            // Both audio fields carry the manager's default device.
            param.put("audiooutput", _audioManager.getDefaultAudioDevice().toString());
            param.put("audioinput", _audioManager.getDefaultAudioDevice().toString());

        }
        if (_media != null) {
            param.put("videoinput", _media.getCurrentCameraName());
        }
        int i = 0;
        String param_str = "";
        // join as key=value pairs separated by '&'
        for (String key : param.keySet()) {
            if (i++ == 0) {
            } else {
                param_str += "&";
            }
            param_str += key + "=" + param.get(key);
        }
        new AsyncHttpURLConnection("POST", url, param_str, new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpComplete(final String response) {
                YSLogger.log("sendDeviceInfo success", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onHttpError(final String errorMessage) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        YSLogger.log("sendDeviceInfo errormsg = " + errorMessage, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                });
            }
        }).send();
    }

    //流接口回调
    private void onUpdateAttributeStream(Object[] args) {
        // Merges new attributes into a completed stream's attrMap and, for media shares, reports
        // position and pause state. Unknown stream ids are ignored.
        JSONObject data=(JSONObject)args[0];
        String streamid=data.optString("id");
        JSONObject attributes=data.optJSONObject("attrs");
        Stream completedStream = getCompletedStreamByStreamId(streamid);
        if (completedStream != null){
            attributes.optLong("position");
            Iterator iterator = attributes.keys() ;
            while(iterator.hasNext()){
                String  key = (String)iterator.next() ;
                try {
                    Object value = attributes.get(key);
                    completedStream.attrMap.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Clearing the guard allows the next playMedia(boolean) command.
            isControlMedia = false;
            if (_cbk != null) {

                int pos = 0;
                // position defaults to 0 and pause to false when absent.
                Number position = (Number) completedStream.attrMap.get("position");
                if (position != null) {
                    pos = position.intValue();
                }
                // Any exception here, a missing type included, is caught and printed.
                try {
                    if(completedStream.attrMap.get("type").equals("media")){
                        _cbk.onUpdateAttributeStream(Tool.getPeerIdBygetExtensionId(completedStream.getExtensionId()), pos, (completedStream.attrMap.get("pause") == null ? false : (Boolean) completedStream.attrMap.get("pause")), completedStream.attrMap);
                        if (ys_hasWhiteboard){
                            YSNotificationCenter.getInstance().postNotificationName(1019, Tool.getPeerIdBygetExtensionId(completedStream.getExtensionId()),pos,(completedStream.attrMap.get("pause") == null ? false : (Boolean) completedStream.attrMap.get("pause")),completedStream.attrMap) ;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A user joined: the entry is built from the announced properties, replacing any older one,
     * and the observer gets onUserJoined with false (not present at join time). Users without
     * properties are ignored.
     */
    private void onUserJoin(Object[] args) {
        JSONObject data=(JSONObject)args[0];
        String peerId = data.optString("id");
        YSLogger.log("participantJoined peerId = " + peerId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (data.has("properties")){
            JSONObject properties=data.optJSONObject("properties");
            RoomUser peer = _users.get(peerId);
            if (peer == null) {
                peer = new RoomUser();
                peer.peerId = peerId;
            }
            try {
                peer.properties = AppRTCUtils.jsonToMap1(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            peer.nickName = properties.optString("nickname");
            peer.hasAudio = properties.optBoolean("hasaudio");
            peer.hasVideo = properties.optBoolean("hasvideo");
            peer.canDraw = properties.optBoolean("candraw");
            peer.role = properties.optInt("role");
            peer.publishState =  properties.optInt("publishstate");
            _users.put(peer.peerId, peer);
            if (_cbk != null) {
                _cbk.onUserJoined(peer, false);
            }
            if (ys_hasWhiteboard){
                YSNotificationCenter.getInstance().postNotificationName(1006, peer , false , data) ;
            }
        }


    }

    /**
     * The local user was evicted: the reason defaults to 0, the whiteboard (1012) and the observer
     * are told, and the room is left.
     */
    private void onUserKickOut(Object[] args) {
        int reason = 0;
        if(args!=null&&args.length>0){
            JSONObject data=(JSONObject)args[0];
            if(data!=null){
                reason = data.optInt("reason");
            }
            YSLogger.log("onParticipantEvicted reason = " + reason, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            if (ys_hasWhiteboard){
                YSNotificationCenter.getInstance().postNotificationName(1012 , data) ;
            }
        }
        if (_cbk != null) {
            _cbk.onKickedout(reason);
        }
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                leaveRoom();
            }
        });
    }

    /**
     * Before a user is dropped, each publishstate key that included audio or video is reported as
     * off to the observer, per camera tag, and the user's engine connection is deleted.
     */
    private void onUserLeft(Object[] args) {
        String peerId =(String)args[0];
        YSLogger.log("participantLeft " + peerId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (!_users.containsKey(peerId)) {
            return;
        }
        RoomUser peer =  _users.get(peerId);
        if (peer != null) {
            Iterator<String> keys = peer.properties.keySet().iterator();
            while (keys.hasNext()) {
                String key =  keys.next();
                if (key.startsWith("publishstate")&&_cbk != null) {
                    int publishState = (int)peer.properties.get(key);
                    if (publishState == RoomUser.PUBLISH_STATE_AUDIOONLY || publishState == RoomUser.PUBLISH_STATE_BOTH) {
                        peer.audioPublished = 0;
                        _cbk.onUserAudioStatus(peer.peerId, 0);
                    }
                    String strmid = "";
                    // Small-stream keys report under their big stream's tag.
                    key = key.replace(":yssmall", "");
                    if (key.indexOf(":") == -1) {
                        if (publishState == RoomUser.PUBLISH_STATE_VIDEOONLY || publishState == RoomUser.PUBLISH_STATE_BOTH) {
                            peer.videoPublished = 0;
                            _cbk.onUserVideoStatus(peer.peerId, 0);
                        }
                    } else {
                        String[] list = key.split(":");
                        if (list.length > 1) {
                            strmid = list[1];
                        }else {
                            YSLogger.log("onUserLeft key = " + key, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                        if (publishState == RoomUser.PUBLISH_STATE_VIDEOONLY || publishState == RoomUser.PUBLISH_STATE_BOTH) {
                            _cbk.onUserVideoStatus(peer.peerId, 0, strmid);
                        }
                    }

                }
            }
            if (_media != null) {
                _media.deleteConnection(peer.peerId);
            }
        }
        if (ys_hasWhiteboard){
            YSNotificationCenter.getInstance().postNotificationName(1007, peer , peerId) ;
        }
        // In playback rooms the user entry is kept.
        if (TextUtils.isEmpty(recordfilepath))
            _users.remove(peerId);
        if (_cbk != null) {
            _cbk.onUserLeft(peer);
        }
    }

    /**
     * The media server reported a failure for the own main stream. Within the limit it is
     * withdrawn and, if still publishing, published again after publishTime seconds on a Timer
     * thread with the same backoff as ackPublishVideo; past the limit only onInfo 1504 is sent.
     */
    private void rePublish(Object[] args) {
        JSONObject msg=(JSONObject)args[0];
        String streamid =msg.optString("streamId");
        yslogPoint.reportPublishError(_room_uri, "MEDIASERVER_FAILED", streamid);
        if (publishCount > ys_max_reconnect_count && ys_max_reconnect_count != -1) {
            if (_cbk != null) {
                _cbk.onInfo(1504, "connectionId = " + _myself.peerId);
            }
        }else {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    publishCount++;
                    unpublishStream(_myself.peerId, "video");
                    if (_myself.publishState > 0) {
                        publishStream(_myself.peerId, "video");
                        checkDevice(_myself.publishState);
                        RunOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if(_cbk != null) {
                                    _cbk.onError(31, "connectionId = " + _myself.peerId);
                                }
                            }
                        });

                    }
                    if (publishCount == 3 || publishCount == 4) {
                        publishTime = publishTime * 2;
                    }
                    timer.cancel();
                }
            }, publishTime * 1000);
        }
    }

    /**
     * The media server reported a subscribe failure: the stream is dropped now and requested again
     * after subTime seconds on a Timer thread. subTime doubles while below 4, so waits go 1, 2, 4,
     * 4.
     */
    private void reSubscribe(Object[] args) {
        JSONObject msg=(JSONObject)args[0];
        final String finalConnectionId = msg.optString("streamId");
        Stream stream = null;
        yslogPoint.reportSubscribeError(_room_uri, "MEDIASERVER_FAILED", finalConnectionId);
        if (hasStream(m_streamid_to_connectionid, finalConnectionId)) {
           stream = getStreamByStreamId(finalConnectionId);
            final Timer timers=new Timer();
            if (stream != null) {
                final Stream finalStream = stream;
                unsubscribe(finalConnectionId);
                timers.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        subscribe(finalConnectionId);
                        if (finalStream.subTime < 4) {
                            finalStream.subTime = finalStream.subTime * 2;
                        }
                        timers.cancel();
                    }
                }, stream.subTime * 1000);
            }

            if (_cbk != null) {
                _cbk.onError(41, "subscribe failed reconnecting connectid = " + stream.getExtensionId());
            }
        }
    }

    /**
     * Asks the server to publish one local connection. Returns 2 when not joined, 6 when the
     * connection is already pending or published, else 0; the ack comes back to onRoomResponse
     * under the stream type passed here.
     */
    private int publishStream(String connectionId, final String type) {
        if(_status != 6){
            return  2;
        }
        if (publishStream.containsKey(connectionId)) {
            return  6;
        }
        // Recorded before sending, so a second call during the round trip is refused with 6.
        publishStream.put(connectionId, type);
        String streamType = type;
        if (TextUtils.isEmpty(streamType)) {
            streamType = "video";
        }
        JSONObject pub = new JSONObject();
        JSONObject payload = new JSONObject();
        try {
            // An init codec override wins. Otherwise video of 720 lines or more uses codec 2 and
            // smaller video the room codec, so a 1280x720 profile sends vcodec 2.
            if (ys_videocodec != -1) {
                pub.put("vcodec", ys_videocodec);
            }else {
                if (streamType.equals("screen")) {
                    pub.put("vcodec", screenHeight < 720 ? _video_codec : 2);
                }else {
                    pub.put("vcodec", get_room_video_height() < 720 ? _video_codec : 2);
                }
            }
            // The small stream goes out with norecord true.
            if (connectionId.endsWith(":yssmall")) {
                pub.put("norecord", true);
            }else {
                pub.put("norecord", false);
            }
            pub.put("fec", true);
            pub.put("state", "ms");
            pub.put("data", false);
            pub.put("audio", true);
            pub.put("video", _myself.hasVideo);
            if (streamType.equals("screen")) {
                pub.put("screen", true);
            }
            pub.put("minVideoBW", 0);
            pub.put("extensionId", connectionId);
            if (connectionId.endsWith(":yssmall")) {
                pub.put("minversion", version);
            }
            payload.put("type", streamType);
            // Attributes from setAttributes go into the payload; setAttributes strips "type", so
            // it cannot replace the stream type.
            Iterator<String> iterator = attributes.keySet().iterator();
            while (iterator.hasNext()){
                Object key = iterator.next();
                payload.put((String) key, attributes.get(key));
            }
            pub.put("attributes", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YSLogger.log("publish=" + pub.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // The small stream's ack is routed as "video:yssmall", and the other users learn that this
        // user now sends two streams.
        if (connectionId.endsWith(":yssmall")) {
            streamType = streamType + ":yssmall";
            changeUserProperty(_myself.peerId, "__allExceptSender", "ys_enabledualstream", 1);

        }
        signal.sendMessage("publish", streamType, pub, null);
        return 0;
    }

    /**
     * Removes the first entry with the given stream id. The loop stops right after removing
     * through the map, because continuing would use an iterator that the removal invalidated.
     */
    private void removeStreamByStreamId(HashMap<String, Stream> store_stream, String streamid) {
        synchronized ("lock") {
            Iterator<String> iterator = store_stream.keySet().iterator();
            while (iterator.hasNext()) {
                String key_peerid = iterator.next();
                String stid =store_stream.get(key_peerid) == null ? "" : store_stream.get(key_peerid).getStreamId();
                if (stid.equals(streamid)) {
                    store_stream.remove(key_peerid);
                    break;
                }
            }
        }

    }

    /**
     * Used by destroy to return room fields to defaults; users, streams and status are left alone.
     */
    private void resetVariables(){
        isGetFileListReady = false;
        isGetConfigReady = false;
        _room_uri = null;
        _config_room_uri = null;
        isLeaveRoom = false;
        connectTime = 0;
        _room_id = null;
        _room_type = 0;
        _room_properties = null;
        resultW = 0;
        resultH = 0;
        _test_ip = null;
        _test_port = 0;
        _room_video_width = 320;
        _room_video_height = 320;
        publishCount = 0;
        mIPInfo =null;
        receiveCount=0;
    }

    /**
     * Tells the server the local disable flags as a muteStream update, only once the own main
     * stream is completed.
     */
    private void sendDeviceDisable() {
        if( !completedStream.containsKey( _myself.peerId) ){
            return;
        }
        JSONObject jsonObj = new JSONObject();
        JSONObject msg = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject muteStream = new JSONObject();
        try {
            msg.put("streamId",  completedStream.get( _myself.peerId));
            jsonObj.put("type", "updatestream");
            muteStream.put("video", _myself.disablevideo);
            muteStream.put("audio", _myself.disableaudio);
            config.put("muteStream", muteStream);
            jsonObj.put("config", config);
            msg.put("msg",jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YSLogger.log("sendDeviceDisable=" + msg.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("signaling_message",null,msg);
    }

    /**
     * Uploads low frame rate timestamps per connection and ICE failure counts per stream as one
     * JSON form field named param; in the first list the connection id is sent as both peer id and
     * stream id.
     */
    private void sendFrameBadCount() {
        YSLogger.log("sendFrameBadCount ", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        String url = getHttpOrHttps() + _host + ":" + _port + "/LogData/networkequipmentcount";
        JSONObject object = new JSONObject();
        JSONArray resolutionArray = new JSONArray();
        JSONArray streamArray = new JSONArray();

        try {
            for(String key:frameRateBadCountMap.keySet()){
                JSONObject streamObj = new JSONObject();
                streamObj.put("peerid",key);
                streamObj.put("time_ms",frameRateBadCountMap.get(key));
                streamObj.put("streamid",key);
                resolutionArray.put(streamObj);
            }
            for(String key:failCountMap.keySet()){
                JSONObject streamObj = new JSONObject();
                streamObj.put("peerID",failCountMap.get(key).peerid);
                streamObj.put("streamID",failCountMap.get(key).streamid);
                streamObj.put("failCount",failCountMap.get(key).failCount);
                streamArray.put(streamObj);
            }
            object.put("serial",_room_id);
            object.put("peerid",_myself.peerId);
            object.put("type",1);
            object.put("companyid",_room_properties.optString("companyid"));
            object.put("statistics",resolutionArray);
            object.put("streamstat",streamArray);
        }catch (Exception e) {
            e.printStackTrace();
        }
            String str = "param=" + object.toString();
        new AsyncHttpURLConnection("POST", url, str, new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpComplete(final String response) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result ==0) {
                            YSLogger.log("counter upload success", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onHttpError(final String errorMessage) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        YSLogger.log("counter upload failed", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                });
            }
        }).send();

    }

    /**
     * Engine state as this class uses it: 1 while creating, 2 initialized, 3 destroying, 0 closed.
     */
    private void setMediaStatus(int status){
        if(_mediastatus == status){
            return;
        }
        _mediastatus = status;
    }

    /**
     * First join step: posts the enter-room form to the API host. The status becomes 1 at once;
     * joinRoom's and switchService's callbacks check that it is still 1 before going on.
     */
    final void step1EnterRoom(final String host, final int port, int trytime, final boolean testSpeed, final Map<String, Object> param, final ClassRoomManagerAsyncHandler calback) {

        setStatus(1);
        String method = "/ClientAPI/enterroom";
        String url = getHttpOrHttps() + host + ":" + port + method;

        ckHost = host;
        ckPort = port;

        params = param;
        entryRoomOnComplete = calback;
        // trytime 0 sends restrict=0; any other value restricts the answer to defaultServerName.
        if (trytime == 0) {
            params.put("restrict", trytime);
        } else {
            params.put("restrict", defaultServerName);
        }
        boolean notFirst = false;
        String con = "";
        // The form body is key=value pairs joined with & in the map's order.
        for (String key : params.keySet()) {
            if (!notFirst) {
                notFirst = true;
            } else {
                con += "&";
            }
            con += key + "=" + params.get(key);
        }


        // The answer is handled by EnterRoomHttpEvents (parse, retry on HTTP errors); testSpeed is
        // kept for onNetChange's re-entry.
        isTestSpeed = testSpeed;
        AsyncHttpURLConnection conn = new AsyncHttpURLConnection("POST", url, con, new EnterRoomHttpEvents(this, host, port, params, calback, testSpeed));
        conn.send();
    }

    /**
     * Fetches the room's file list; needs a room id. The callback runs on the main thread with the
     * result code and roomfile (only when the code is 0), -1 for an unparsable answer, or 11 with
     * the message on HTTP failure.
     */
    private void step2GetFileList(String host, int port, final ClassRoomManagerAsyncHandler calback) {
        if (this._room_id == null) {
            return;
        }
        this._room_filelist = null;
        // _room_ip is also cleared before the request.
        this._room_ip = null;
        String url = getHttpOrHttps() + host + ":" + port + "/ClientAPI/getroomfile";
        AsyncHttpURLConnection conn = new AsyncHttpURLConnection("POST", url, "serial=" + this._room_id, new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpComplete(final String response) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            Object roomfile = result == 0 && jsonObject.has("roomfile") ? jsonObject.get("roomfile") : null;
                            calback.onComplete(result, roomfile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            calback.onComplete(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onHttpError(final String errorMessage) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        calback.onComplete(11, errorMessage);
                    }
                });
            }
        });
        conn.send();
    }

    /**
     * Probes one candidate server's web address with a GET whose path carries the current time and
     * the constant test payload. The config step runs on the main thread and is skipped while
     * leaving; a failed probe calls back with -1 without RunOnUIThread.
     */
    final void testSpeed(final String ckHost, final JSONObject object, final ClassRoomManagerAsyncHandler calback) {

        String url = getHttpOrHttps() + (object.has("webaddr") ? object.optString("webaddr") : this._host) + ":" + (ys_user_secure_socket ? 443 : 80) + "/speed.php/ts/" + System.currentTimeMillis() + "/data/" + ysRoomConstant.testSpeedData;
        AsyncHttpURLConnection conn = new AsyncHttpURLConnection("GET", url, null, new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpError(String errorMessage) {
                calback.onComplete(-1, null);
            }

            @Override
            public void onHttpComplete(String response) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // only the first successful speed test applies the config
                        if (!YSRoomInterfaceImpl.this.isFirstArrive) {
                            if (!YSRoomInterfaceImpl.this.isLeaveRoom) {
                                YSRoomInterfaceImpl.this.isFirstArrive = true;
                                dealWithConfig(ckHost, object, calback);
                            }
                        }

                    }
                });

            }
        });
        conn.send();
    }

    /**
     * Stores the room status and runs its side effects. Values in use: 0 idle, 1 entering, 3
     * connecting, 4 socket connected, 5 joining, 6 joined, 7 leaving, 8 closed. Nested calls can
     * move the status on while the outer call is still running.
     */
    private void setStatus(int status) {
        this._status = status;
        {
            // joined
            if (this._status == 6) {
                this._users.put(this._myself.peerId, this._myself);
                if (this._myself.publishState > 0) {
                    // Rejoining with a publish state set publishes again and reapplies the local
                    // tracks.
                    this.publishStream(this._myself.peerId, "video");
                    checkDevice(this._myself.publishState);
                }
            } else if (this._status == 8) {
                // connection closed

                if (this._media != null) {
                    // With an engine, a leave continues straight to 0 and resets the reconnect
                    // limit to unlimited, and a requested reconnect opens a new socket. Both run
                    // before the clearing below, so _status may already read 0 or 3 there.
                    this._media.closeAllConnection();
                    if (this.isLeaveRoom) {
                        ys_max_reconnect_count = -1;
                        this.setStatus(0);
                    } else if (this.isReconnect) {
                        this.step3Connect();
                    }
                }
                this.screenIntent = null;
                this.isAudioOnlyRoom = 0;
                // All stream, publish, player and user bookkeeping is dropped; the next join
                // rebuilds it.
                m_streamid_to_connectionid.clear();
                completedStream.clear();
                this.publishStream.clear();
                this.audioPlaySet.clear();
                this.publishCount = 0;
                this.isReconnect = false;

                if (this._users != null)
                    this._users.clear();
                for (Integer integer : this.playerTimers.keySet()) {
                    this.playerTimers.get(integer).cancel();
                }
                this.playerTimers.clear();
                for (Integer integer : this.mediaPlayers.keySet()) {
                    this.mediaPlayers.get(integer).stop();
                }
                this.mediaPlayers.clear();
                this._myself.publishState = RoomUser.PUBLISH_STATE_NONE;
                this._myself.properties.put("publishstate", this._myself.publishState);
                this._myself.properties.put("videoPublished", 0);
                this._myself.properties.put("audioPublished", 0);
                // Finishes the close at once if the engine is already closed.
                checkCurrentStatus();
                if (this._cbk != null && !this.isLeaveRoom) {
                    this._cbk.onConnectionLost();
                }

            } else if (this._status == 0) {
                // room left
                if (this._myself != null) {
                    // Leaving also withdraws drawing rights locally.
                    this._myself.publishState = RoomUser.PUBLISH_STATE_NONE;
                    this._myself.properties.put("publishstate", this._myself.publishState);
                    this._myself.canDraw = false;
                }

                if (this._audioManager != null) {
                    this._audioManager.stop();
                    this._audioManager = null;
                }

                if (this._cbk != null) {
                    this._cbk.onRoomLeaved();
                }
                if (ys_hasWhiteboard == true) {


                    YSNotificationCenter.getInstance().postNotificationName(1009);

                }

            }
        }


    }

    /**
     * Creates and initializes the media engine once; it reports back through onInitialize. The
     * capture format uses the current profile or room size and the room frame rate, and the codec
     * is the init override or the room codec.
     */
    private void step2InitMedia() {
        YSLogger.log("step2InitMedia", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (this._media == null) {
            this.setMediaStatus(1);

            YSMediaConfiguration.NBMVideoFormat videoFormat = new YSMediaConfiguration.NBMVideoFormat(get_room_video_width(),
                    get_room_video_height(), 17, this._room_video_fps);

            YSMediaConfiguration configuration = new YSMediaConfiguration(YSMediaConfiguration.NBMAudioCodec.OPUS,
                    0, YSMediaConfiguration.NBMVideoCodec.VP8, 0, videoFormat, YSMediaConfiguration.NBMCameraPosition.FRONT);

            this._media = new YSMediaEngine(configuration, YSRoomInterfaceImpl.ApplicationContext, this, ys_videocodec == -1 ? _video_codec : ys_videocodec, ys_is_disable_agc);

            this._media.setLocalId(this._myself.peerId);

            this._room_ip = null;
            this._media.initialize();
        }
    }

    /**
     * Opens the signaling socket to the configured server unless one is already connected;
     * onRoomConnected follows on success.
     */
    private void step3Connect() {
        YSLogger.log("step3Connect", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this._status >= 3 && this.isConnect) {
            return;
        }
        // _config_room_uri comes from dealWithConfig or from a fallback server picked by
        // onReconnectAttempt.
        _room_uri = _config_room_uri;
        this.setStatus(3);

        this.signal = new SignalConnection(this._room_uri, this.ysRoomConstant.methods, this, ys_user_secure_socket);
        this.signal.connect();
        connectStartTime=System.currentTimeMillis();

        // After the first connect, 1023 notifications no longer start a connection.
        this.isFirstConfig = false;
    }

    /**
     * Sends joinRoom with the local user's properties. The status guard keeps it to one call per
     * connection, since checkCurrentStatus can reach it from both connected() and onInitialize.
     */
    private void step4Join() {
        if (this._status >= 5) {
            return;
        }
        this.setStatus(5);
        // The local user's properties map is filled in place when it exists.
        ConcurrentHashMap<String, Object> properties = this._myself.properties;
        if (properties == null)
            properties = new ConcurrentHashMap<String, Object>();
        properties.put("hasaudio", this._myself.hasAudio);
        properties.put("hasvideo", this._myself.hasVideo);
        properties.put("role", this._myself.role);
        properties.put("nickname", this._myself.nickName);
        properties.put("publishstate", this._myself.publishState);
        properties.put("disablevideo", this._myself.disablevideo);
        properties.put("disableaudio", this._myself.disableaudio);
        properties.put("roomtype", this._room_type);

        properties.put("candraw", this._myself.canDraw);

        if (this.mIPInfo != null) {
            properties.put("ys_ip", this.mIPInfo.getSelfIp());
        }
        properties.put("udpstate", 1);
        this._myself.properties = properties;
        HashMap<String, Object> roomparams = new HashMap<String, Object>();
        roomparams.put("userId", this._myself.peerId);
        roomparams.put("roomId", this._room_id);
        roomparams.put("version", version);
        try {
            // maxVideo is sent only when the room sets a non-zero value.
            if (this._room_properties != null && this._room_properties.optInt("maxvideo") != 0) {
                roomparams.put("maxVideo", this._room_properties.optInt("maxvideo"));
            }
            roomparams.put("videofps", this._room_video_fps);
            roomparams.put("videowidth", this.get_room_video_width());
            roomparams.put("videoheight", this.get_room_video_height());
            if (recordfilepath != null && !recordfilepath.isEmpty())
                roomparams.put("recordfilepath", recordfilepath);
            roomparams.put("vcodec", this._video_codec);

            // The chosen server name is also kept in the room properties, where switchService
            // compares against it.
            if (this._room_properties != null && this._myself.properties != null && this._myself.properties.containsKey("servername")) {
                this._room_properties.put("servername", this._myself.properties.get("servername"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        roomparams.put("properties", properties);
        JSONObject fooJson = new JSONObject(roomparams);
        YSLogger.log("emit_joinroom=" + fooJson.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        this.signal.sendMessage("joinRoom", fooJson, fooJson);
    }

    /**
     * Subscribes to a registered stream by server stream id. Returns 2 when not joined, 3 for an
     * unknown stream, 4 when no user matches the extension id with only ":media" stripped, else 0.
     */
    private int subscribe(String streamId) {
        int ret = 0;

        if (this._status != 6) {
            return 2;

        }
        Stream stream = getStreamByStreamId(streamId);
        if (stream == null) {
            return 3;
        }

        String extersionid = stream.getExtensionId();
        if (extersionid.endsWith(":media")) {
            extersionid = extersionid.replace(":media", "");
        }

        RoomUser user = this._users.get(extersionid);
        if (user == null) {
            return 4;
        }
        JSONObject options = new JSONObject();
        try {
            options.put("streamId", streamId);
            options.put("browser", "chrome-stable");
            options.put("video", stream.isVideo());
            options.put("audio", stream.isAudio());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        YSLogger.log("subscribeFromPeer steamId = " + streamId + "time = " + System.currentTimeMillis(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        this.signal.sendMessage("subscribe", streamId, options, null);

        return ret;
    }

    /**
     * Subscribes to a stream from its announcement JSON. The owner is the extension id cut at its
     * first colon after the share suffixes are stripped, so "p1:cam" and "p1:yssmall" both map to
     * p1. Returns 2 when not joined, 4 for an unknown owner, else 0.
     */
    private int subscribeFromPeer(JSONObject extension) {
        int ret = 0;

        if (this._status != 6) {
            return 2;
        }

        String extersionid = extension.optString("extensionId");

        String streamId = "" + extension.optLong("id");

        if (extersionid.endsWith(":media")) {
            extersionid = extersionid.replace(":media", "");
        }
        if (extersionid.endsWith(":screen")) {
            extersionid = extersionid.replace(":screen", "");
        }
        if (extersionid.endsWith(":file")) {
            extersionid = extersionid.replace(":file", "");

        }


        if (extersionid.indexOf(":") != -1) {
            extersionid = extersionid.substring(0, extersionid.indexOf(":"));
        }

        if (extersionid.endsWith(":yssmall")) {
            extersionid = extersionid.replace(":yssmall", "");
        }

        RoomUser user = this._users.get(extersionid);

        if (user == null) {
            return 4;
        }

        // An extension id can end with at most one of the three suffixes, so at least two of these
        // checks pass and watchStatus is always 1 afterwards.
        if (!extension.optString("extensionId").endsWith(":media")) {//判断是否为非媒体流
            user.watchStatus = 1;
        }
        if (!extension.optString("extensionId").endsWith(":screen")) {
            user.watchStatus = 1;
        }
        if (!extension.optString("extensionId").endsWith(":file")) {
            user.watchStatus = 1;
        }

        JSONObject options = new JSONObject();
        try {
            options.put("streamId", streamId);
            options.put("browser", "chrome-stable");
            options.put("video", extension.optBoolean("video"));
            options.put("audio", extension.optBoolean("audio"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        YSLogger.log("subscribeFromPeer steamId = " + streamId + "time = " + System.currentTimeMillis(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        this.signal.sendMessage("subscribe", streamId, options, null);

        return ret;
    }

    /**
     * Switches a remote camera view between its big and small stream. Returns 3 for an empty user
     * id, 2 when the view already uses the requested type, 43 when either stream is not completed
     * or no view state exists, else 0. With change set the choice is stored even when the switch
     * cannot happen yet, so onSignalingMessage can apply it once the stream is ready.
     */
    private int setRemoteVideoStreamType_i(YS_VIDEO_STREAM_TYPE stream, String userId, String filter, boolean change) {

        if (TextUtils.isEmpty(userId)) {
            return 3;
        }

        RoomUser user = this.getUser(userId);

        String streamId = userId;
        if (!TextUtils.isEmpty(filter)) {
            streamId = userId + ":" + filter;
        }
        // streamId: the stream shown now, type: the stream to switch to
        String type;
        String streamIdTmp = streamId;
        // For user p1 and tag cam, small gives current "p1:cam" and target "p1:cam:yssmall"; big
        // gives current "p1:cam:yssmall" and target "p1:cam".
        if (stream == YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_SMALL) {
            streamIdTmp += ":yssmall";
            type = streamIdTmp;
        } else {
            streamIdTmp = streamIdTmp.replace(":yssmall", "");
            type = streamIdTmp;
            streamId = streamId + ":yssmall";
        }

        // 相同时不需
        String selfId = userId;
        if (!TextUtils.isEmpty(filter)) {
            selfId = userId + ":" + filter;
        }
        if (user != null && ((user.isSmall(selfId) && stream == YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_SMALL)
                || (!user.isSmall(selfId) && stream == YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_BIG))) {
            return 2;
        }

        if (user != null && change) {
            String userIdTmp = userId;
            if (!TextUtils.isEmpty(filter)) {
                userIdTmp = userId + ":" + filter;
            }
            user.putState(userIdTmp, type.endsWith(":yssmall"), false, false);
        }


        if (!completedStream.containsKey(streamId) || !completedStream.containsKey(type)) {
            return 43;
        }

        String selfId1 = userId;
        if (!TextUtils.isEmpty(filter)) {
            selfId1 = userId + ":" + filter;
        }
        if (user == null || !user.hasState(selfId1)) {
            return 43;
        }


        Stream target = completedStream.get(type);
        Stream current = completedStream.get(streamId);

        // The target takes over the current stream's mute state. The current stream is muted fully
        // here only when its video was already muted; otherwise onFirstVideoFrame mutes it once
        // the target's first frame arrives.
        muteStream(target, current.isMuteVideo(), current.isMuteAudio());

        if (current.isMuteVideo()) {
            muteStream(current, true, true);
        }

        //不管没有都切换
        if (this._media != null) {
            // The renderer moves from the current to the target connection.
            this._media.switchRender(streamId, type);
        }

        if (user != null && change) {
            String selfId0 = userId;
            if (!TextUtils.isEmpty(filter)) {
                selfId0 = userId + ":" + filter;
            }
            user.putState(selfId0, type.endsWith(":yssmall"), target.isMuteVideo(), target.isMuteAudio());
        }


        return 0;
    }

    private int unpublishStream(String connectionId, String type) {
        int ret = 0;

        if (this._status != 6) {
            return 2;
        }

        if (!this.publishStreamConnectionToStreamId.containsKey(connectionId)) {
            return 6;
        }
        YSLogger.log("unpublish connectionId = " + connectionId + " type = " + type, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (TextUtils.isEmpty(type)) {
            type = "video";
        }
        if (connectionId.endsWith(":yssmall")) {
            type += ":yssmall";
            changeUserProperty(this._myself.peerId, "__allExceptSender", "ys_enabledualstream", Integer.valueOf(0));
        }
        this.signal.sendMessage("unpublish", type, this.publishStreamConnectionToStreamId.get(connectionId));
        this.publishStream.remove(connectionId);
        this.publishStreamConnectionToStreamId.remove(connectionId);
        if (this._media != null) {
            this._media.closeConnection(connectionId);
            this._media.updateVideoTrack(connectionId);
        }

        return ret;
    }

    private int unsubscribe(String streamId) {
        int ret = 0;

        if (this._status != 6) {
            return 2;
        }

        if (getStreamByStreamId(streamId) == null) {
            return 2;
        }

        String extersionid = getStreamByStreamId(streamId).getExtensionId();
        Stream st = getStreamByStreamId(streamId);
        this._media.closeConnection(extersionid);


        if (extersionid.endsWith(":media")) {
            extersionid = extersionid.replace(":media", "");
        }
        if (extersionid.endsWith(":screen")) {
            extersionid = extersionid.replace(":screen", "");
        }
        if (extersionid.endsWith(":file")) {
            extersionid = extersionid.replace(":file", "");
        }
        RoomUser user = this._users.get(extersionid);

        if (user == null) {
            return ret;
        }

        if (user.watchStatus == 0 && !st.getExtensionId().endsWith(":media")) {
            return 2;
        }
        YSLogger.log("unsubscribe streamId = " + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        this.signal.sendMessage("unsubscribe", streamId, streamId);
        user.watchStatus = 0;

        return ret;
    }

    @Override
    public void CameraLost(final String msg) {
        yslogPoint.reportFailure("FAIL_VIDEODEVICE", msg);
        if (_cbk != null) {
            RunOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (_cbk != null)
                        _cbk.onError(23, "cameralost = " + msg);
                }
            });
        }
    }

    public void enableOtherAudio(boolean isMute) {
        YSLogger.log("enableOtherAudio  isMute = " + isMute, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        for (String peerId : completedStream.keySet()) {
            JSONObject json = new JSONObject();
            JSONObject config = new JSONObject();
            JSONObject msg = new JSONObject();
            JSONObject attrs = new JSONObject();
            if (peerId.equals(_myself.peerId)) {
                continue;
            }
            try {
                json.put("streamId", completedStream.get(peerId).getStreamId());
                config.put("type", "updatestream");
                attrs.put("video", false);
                attrs.put("audio", isMute);
                msg.put("muteStream", attrs);
                config.put("config", msg);
                json.put("msg", config);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            signal.sendMessage("signaling_message", null, json);
        }
    }

    public void changeDefaultServer(String defaultServer) {
            this.defaultServerName = defaultServer;
        for (int i = 0; i < services.size(); i++) {
            services.get(i).setDefault(services.get(i).getServiceName().equals(defaultServer));
        }
    }

    public int changeUserProperty(String toid, String fromid, String key, Object value) {

        if (_status != 6) {
            return 2;
        }
        if (key == null || key.isEmpty() || value == null) {
            return 3;
        }
        if (toid.equals(_myself.peerId) && key.equals("publishstate")) {
            onChangeMyPublishStateOnly((int) value);
        }

        HashMap<String, Object> properties = new HashMap<>();
        properties.put(key, value);

        HashMap<String, Object> map = new HashMap<>();
        map.put("id", toid);
        map.put("toID", fromid);
        map.put("properties", properties);
        JSONObject json = new JSONObject(map);

        YSLogger.log("changeUserProperty=" + json.toString(), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("setProperty", null, json);
        return 0;
    }

    public int delMsg(String name, String id, String toID, Object data) {
        if (_status != 6) {
            return 2;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("id", id);
        map.put("toID", toID);
        map.put("data", data);
        JSONObject json = new JSONObject(map);

        YSLogger.log("delMsg=" + json.toString(), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("delMsg", null, json);

        if (name.equals("ClassBegin")) {
            yslogPoint.reportEvent("EVENT_END", null, null, null, null, null);
        }

        return 0;
    }

    public void destroy() {
        if (ysRoomConstant != null) {
            ysRoomConstant.destroy();
        }
        if (yslogPoint != null) {
            yslogPoint.reset();
        }
        if (_media != null) {
            setMediaStatus(3);
            _media.stopLocalAudioTrack();
            _media.stopLocalMedia();
            _media.close();
        }
        resetVariables();
    }

    public int changeUserPropertyByRole(final int[] role, final String fromid,
                                        final HashMap<String, Object> properties) {
        if (_status != 6) {
            return 2;
        }
        if (properties == null || properties.size() == 0) {
            return 3;
        }

        // 我的角色是否在目标角色列表中
        boolean hasMyRole = false;
        for (int r : role) {
            if (r == _myself.role) {
                hasMyRole = true;
                break;
            }
        }
        if (hasMyRole && properties.containsKey("publishstate")) {

            onChangeMyPublishStateOnly((int) properties.get("publishstate"));
        }

        HashMap<String, Object> tomap = new HashMap<>();

        JSONArray jr = new JSONArray();
        for (int i = 0; i < role.length; i++) {
            jr.put(role[i]);
        }
        tomap.put("roles", jr);

        JSONObject tojson = new JSONObject(tomap);

        HashMap<String, Object> map = new HashMap<>();
        map.put("id", tojson);
        map.put("toID", fromid);
        map.put("properties", properties);
        JSONObject json = new JSONObject(map);

        YSLogger.log("changeUserPropertyByRole=" + json.toString(), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("setProperty", null, json);
        return 0;
    }

    public int batchChangeUserProperty(final String[] ids, final String fromid,
                                       final HashMap<String, Object> properties) {
        if (_status != 6) {
            return 2;
        }
        if (properties == null || properties.size() == 0) {
            return 3;
        }
        if (Arrays.asList(ids).contains(_myself.peerId) && properties.containsKey("publishstate")) {
            onChangeMyPublishStateOnly((int) properties.get("publishstate"));
        }
        HashMap<String, Object> tomap = new HashMap<>();

        JSONArray jr = new JSONArray();
        for (int i = 0; i < ids.length; i++) {
            jr.put(ids[i]);
        }
        tomap.put("ids", jr);

        JSONObject tojson = new JSONObject(tomap);

        HashMap<String, Object> map = new HashMap<>();
        map.put("id", tojson);
        map.put("toID", fromid);
        map.put("properties", properties);
        JSONObject json = new JSONObject(map);

        YSLogger.log("batchChangeUserProperty=" + json.toString(), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("setProperty", null, json);
        return 0;

    }

    public String[] getDeviceNames() {
        if (_media != null) {
            return _media.getDeviceNames();
        } else {
            return new String[0];
        }

    }

    public int evictUser(final String peerId) {

        if (_status != 6) {
            return 2;
        }

        HashMap<String, Object> tomap = new HashMap<>();
        tomap.put("id", peerId);
        JSONObject tojson = new JSONObject(tomap);

        YSLogger.log("emit_evictParticipant" + tojson.toString(), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("evictParticipant", null, tojson);
        return 0;
    }

    public void enableSendMyVoice(boolean enable) {
        enableLocalAudio(enable);
    }

    public int enableDualStream(boolean enableDual) {
        if (this.enableDual == enableDual) {
            return 3;
        }
        this.enableDual = enableDual;
        if (_room_video_width * _room_video_height >= 921600 || !enableDual) {
            if (_status == 6) {
                if (enableDual) {
                    if (_myself.publishState > 0) {
                        publishStream(_myself.peerId + ":yssmall", "video");
                    }
                } else {
                    unpublishStream(_myself.peerId + ":yssmall", "video");
                }
                return 0;
            }
        }
        return 2;
    }

    public int enableLocalAudio(boolean enable) {
        if (_media == null) {
            return 2;
        }
        _media.enableLocalAudio(enable);
        if (this.enableDual) {
            _media.enableLocalSmallAudio(enable);
        }
        return 0;
    }

    public int enableLocalVideo(boolean enable) {
        if (_media == null) {
            return 2;
        }
        _media.enableLocalVideo(enable);
        if (this.enableDual) {
            _media.enableLocalSmallVideo(enable);
        }
        return 0;
    }

    public int disableLocalVideo(boolean isDisable) {
        YSLogger.log("disableLocalVideo isDisable = " + isDisable, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }

        {
            if (_myself.disablevideo != isDisable) {
                _myself.disablevideo = isDisable;
                checkDevice(_myself.publishState);
                changeUserProperty(_myself.peerId, "__all", "disablevideo", new Boolean(isDisable));
                sendDeviceDisable();

            }

        }
        return 0;
    }

    public int disableLocalAudio(boolean isDisable) {
        YSLogger.log("disableLocalAudio isDisable = " + isDisable, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }

        {
            if (_myself.disableaudio != isDisable) {
                _myself.disableaudio = isDisable;
                checkDevice(_myself.publishState);
                changeUserProperty(_myself.peerId, "__all", "disableaudio", new Boolean(isDisable));
                sendDeviceDisable();

            }

        }
        return 0;
    }

    // 取消订阅
    private int unsubscribeFromPeer(JSONObject object) {
        if (_status != 6) {
            return 2;
        }

        String streamId = object.optString("id");
        if (getStreamByStreamId(streamId) == null) {
            return 2;
        }
        String extensionId = getStreamByStreamId(streamId).getExtensionId();
        Stream stream = getStreamByStreamId(streamId);
        if (_media != null) {
            _media.closeConnection(extensionId);
        }
        // 去掉流类型后缀得到 peerId
        if (extensionId.endsWith(":media")) {
            extensionId = extensionId.replace(":media", "");
        }
        if (extensionId.endsWith(":screen")) {
            extensionId = extensionId.replace(":screen", "");
        }
        String peerId = extensionId.endsWith(":file") ? extensionId.replace(":file", "") : extensionId;
        RoomUser vipuser = _users.get(peerId);
        if (null == vipuser) {
            return 0;
        }

        if (vipuser.watchStatus == 0 && !stream.getExtensionId()
                .endsWith(":media") && !stream.getExtensionId()
                .endsWith(":screen") && !stream.getExtensionId()
                .endsWith(":file")) {
            return 2;
        }

        {
            String sender = vipuser.peerId + "_webcam";
            HashMap<String, Object> map = new HashMap<>();
            map.put("sender", sender);
            JSONObject json = new JSONObject(map);

            YSLogger.log("unsubscribe streamId = " + streamId + json.toString(), TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            signal.sendMessage("unsubscribe", streamId, streamId);

            if (_cbk != null) {
                if (stream.getExtensionId().endsWith(":media")) {
                    if (stream != null) {
                        _cbk.onShareMediaState(Tool.getPeerIdBygetExtensionId(stream.getExtensionId()), 0,
                                stream.attrMap);
                        if (ys_hasWhiteboard) {
                            YSNotificationCenter.getInstance()
                                    .postNotificationName(1018,
                                            Tool.getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.attrMap);
                        }
                    }
                } else if (stream.getExtensionId().endsWith(":screen")) {
                    if (stream != null) {
                        _cbk.onShareScreenState(Tool.getPeerIdBygetExtensionId(stream.getExtensionId()), 0);
                    }
                } else if (stream.getExtensionId().endsWith(":file")) {
                    if (stream != null) {
                        _cbk.onShareFileState(Tool.getPeerIdBygetExtensionId(stream.getExtensionId()), 0);
                    }
                }

            }

            vipuser.watchStatus = 0;
        }

        return 0;
    }

    public void connected() {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {

                if (_mediastatus == 2) {
                    if (_media != null) {
                        _media.setLocalId(_myself.peerId);

                        enableLocalAudio(_myself.hasAudio);
                        enableLocalVideo(_myself.hasVideo);
                        _media.setVideoProfile(get_room_video_width(), get_room_video_height(),
                                _room_video_fps);

                        if (TextUtils.isEmpty(recordfilepath) && !ys_auto_close_camera) {
                            _media.startLocalMedia(); // 预先启动本地媒体设备
                        }

                    }

                    setStatus(4);
                    checkCurrentStatus();

                } else {
                    if (_media != null) {
                        _media.setLocalId(_myself.peerId);
                    } else {
                        step2InitMedia();
                    }
                    setStatus(4);
                    connectTime++;
                }
            }
        });
    }

    public void getPlayBackRoomJson(final String url) {
        AsyncHttpURLConnection conn = new AsyncHttpURLConnection("GET", url, null,
                new AsyncHttpURLConnection.AsyncHttpEvents() {
                    @Override
                    public void onHttpComplete(final String response) {
                        RunOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject body = new JSONObject(response);
                                    int result = body.optInt("result");

                                    if (result == 0) {
                                        JSONObject room = body.optJSONObject("room");
                                        _room_properties = room;
                                        _room_type = room.optInt("roomtype");

                                        if (room.optInt("videowidth") != 0
                                                && room.optInt("videoheight") != 0
                                                && room.optInt("videoframerate") != 0) {
                                            dealWithVideoConfig(room.optInt("videowidth"),
                                                    room.optInt("videoheight"),
                                                    room.optInt("videoframerate"));
                                        }

                                    }
                                    if (_cbk != null) {
                                        if (result == 0 && _cbk instanceof YSPlayBackInterfaceObserver) {
                                            ((YSPlayBackInterfaceObserver) _cbk).onPlayBackRoomJson(
                                                    result,
                                                    response);
                                            if (ys_hasWhiteboard) {
                                                YSNotificationCenter.getInstance()
                                                        .postNotificationName(
                                                                1001,
                                                                result, response);
                                            }
                                        }

                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                    @Override
                    public void onHttpError(final String errorMessage) {
                        RunOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (_cbk != null && _cbk instanceof YSPlayBackInterfaceObserver) {
                                    ((YSPlayBackInterfaceObserver) _cbk).onPlayBackRoomJson(
                                            1, errorMessage);
                                    if (ys_hasWhiteboard) {
                                        YSNotificationCenter.getInstance()
                                                .postNotificationName(
                                                        1001,
                                                        1, errorMessage);
                                    }

                                }
                            }
                        });

                    }
                });
        conn.send();

    }

    public void dealWithVideoConfig(int client, int subject, int videoType, int frame) {
        int videoSize = 0;
        videoSize = Math.min(2, videoType) + 1;
        if (client > 0 && subject >= 2) {
            if (this._room_properties.optInt("maxvideo") <= 7) {
                videoSize -= 1;
                videoSize = Math.max(1, Math.min(2, videoSize));
            } else {
                videoSize -= 1;
                videoSize = Math.max(0, Math.min(2, videoSize));
            }
        }
        _room_video_width = YSRoomConstant.VIDEO_DEFINES[videoSize][0];
        _room_video_height = YSRoomConstant.VIDEO_DEFINES[videoSize][1];
        if (frame < 10) {
            _room_video_fps = 10;
        } else if (frame > 30) {
            _room_video_fps = 30;
        } else {
            _room_video_fps = frame;
        }
        _room_video_maxbps = Tool.getMaxBPS(_room_video_width * _room_video_height, _room_video_fps);
        if (_room_video_width * _room_video_height == 1920 * 1080) {
            // 1080p 帧率上限为 22
            _room_video_fps = _room_video_fps > 22 ? 22 : _room_video_fps;
        }
        if (_room_video_width < 200) {
            // 如果小于200，就禁用硬编解
            if (_video_codec == 0) {
                MediaCodecVideoEncoder.disableVp8HwCodec();
                MediaCodecVideoDecoder.disableVp8HwCodec();
            }
            if (_video_codec == 2) {
                MediaCodecVideoEncoder.disableH264HwCodec();
                MediaCodecVideoDecoder.disableH264HwCodec();
            }
        }

    }

    public void dealWithScreenConfig() {
        DisplayMetrics dm = ApplicationContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (screenWidth > screenHeight) {
            if (screenHeight > 720) {
                screenWidth = (int) (screenWidth * ((double) 720 / (double) screenHeight));
                screenHeight = 720;
            }
        } else {
            if (screenWidth > 720) {
                screenHeight = (int) (screenHeight * ((double) 720 / (double) screenWidth));
                screenWidth = 720;
            }
        }
        _room_screen_maxbps = Tool.getMaxBPS(screenWidth * screenHeight, 20);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == 1023) {
            if (isFirstConfig)
                step3Connect();
        }
    }

    public int get_room_video_width(){
        if (resultW == 0){
            return _room_video_width;
        }
        return resultW;
    }

    public int get_room_video_height(){
        if (resultH == 0){
            return _room_video_height;
        }
        return resultH;
    }

    public void getRoomUserNum(final int[] role, String rolestr) {
        YSLogger.log("getRoomUserNum ",TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());

        String url = getHttpOrHttps() + _host + ":" + _port + "/ClientAPI/getroomusernum";

        JSONObject paramData = new JSONObject();
        String companyid = _room_properties.optString("companyid");
        String serial = _room_id;

        try {
            paramData.put("companyid", companyid);
            paramData.put("serial", serial);
            paramData.put("search", TextUtils.isEmpty(rolestr) ? "" : rolestr);
            JSONArray array = new JSONArray();
            for (int i = 0; i < role.length; i++) {
                array.put(role[i]);
            }
            paramData.put("role", array);

            String message = "";
            boolean isCont = true;
            Iterator<String> iterator = paramData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (isCont) {
                    isCont = false;
                } else {
                    message += "&";
                }
                message += key + "=" + paramData.get(key);
            }


            new AsyncHttpURLConnection("POST",
                    url, message, new AsyncHttpURLConnection.AsyncHttpEvents() {
                @Override
                public void onHttpComplete(final String response) {
                    YSLogger.log("getRoomUserNum success",TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                    YSRoomInterfaceImpl.RunOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result = jsonObject.optInt("result");
                                int userNum = 0;
                                if (result == 0) {
                                    userNum = jsonObject.optInt("num");
                                }
                                if (_cbk != null) {
                                    _cbk.onGetRoomUserNumBack(result, userNum);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onHttpError(String errorMessage) {
                    YSLogger.log("getRoomUserNum errormsg = " +  errorMessage,TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }).send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getRoomUsers(final int[] role, final int start, final int max, String rolestr, HashMap<String, Object> order) {

        YSLogger.log("getRoomUsers ",TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
        String url = getHttpOrHttps() + _host + ":" + _port + "/ClientAPI/getroomusers";

        JSONObject paramData = new JSONObject();

        if (_room_properties== null){
            return;
        }
        String companyid = _room_properties.optString("companyid");
        String serial = _room_id;

        try {
            paramData.put("companyid", companyid);
            paramData.put("serial", serial);
            paramData.put("start", start);
            paramData.put("max", max);
            paramData.put("search",TextUtils.isEmpty(rolestr) ? "" : rolestr);
            JSONArray arrayrole = new JSONArray();
            for (int i = 0; i < role.length; i++) {
                arrayrole.put(role[i]);
            }
            paramData.put("role", arrayrole);
            JSONArray jsonArray = new JSONArray();
            if (order == null || order.size() <= 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ts", "asc");
                jsonArray.put(jsonObject);
            } else {
                for (String key : order.keySet()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(key, order.get(key));
                    jsonArray.put(jsonObject);
                }
            }
            paramData.put("order", jsonArray);


            String message = "";
            boolean isCont = true;
            Iterator<String> iterator = paramData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (isCont) {
                    isCont = false;
                } else {
                    message += "&";
                }
                message += key + "=" + paramData.get(key);
            }


            new AsyncHttpURLConnection("POST",
                    url, message, new AsyncHttpURLConnection.AsyncHttpEvents() {
                @Override
                public void onHttpComplete(final String response) {
                    YSLogger.log("getRoomUsers success",TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                    YSRoomInterfaceImpl.RunOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject re = new JSONObject(response);
                                int result = re.optInt("result");
                                if (result == 0){
                                    JSONArray array = re.optJSONArray("userlist");
                                    if (array != null){
                                        ArrayList<RoomUser> userList = new ArrayList<>();
                                        for (int i = 0; i < re.optJSONArray("userlist").length(); i++) {
                                            JSONObject re1 = re.optJSONArray("userlist").optJSONObject(i);
                                            RoomUser user = new RoomUser(re1);
                                            YSLogger.log(re1.toString(),TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                                            userList.add(user);
                                        }
                                        if (_cbk != null) {
                                            _cbk.onGetRoomUsersBack(result, userList);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onHttpError(String errorMessage) {
                    YSLogger.log("getRoomUsers errormsg = " +  errorMessage,TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }).send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final RoomUser getUser(String userId) {
        if (userId == null) {
            return null;
        }
        return _users.get(userId);
    }

    public boolean isLocalVideoEnabled() {
        if (_status == 6) {
            return _media.localVideoEnabled();
        }
        return false;
    }

    public boolean isLocalAudioEnabled() {
        if (_status == 6) {
            return _media.localAudioEnabled();
        }
        return false;
    }

    public int joinPlayBackRoom(String roomServerUrl, int port, String nickName, Map<String, Object> _room_options, Map<String, Object> _user_properties) {
        YSLogger.log("joinPlayBackRoom host = " +roomServerUrl+" port = "+port,TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (ApplicationContext == null || _cbk == null) {
            return 1;
        }

        if (_status != 0) {
            return 2;
        }
        if (ProxyUtil.isWifiProxy(ApplicationContext)&&_cbk!=null){
            _cbk.onError(112, "The HTTP agent in the network will cause UDP to be out of the mobile terminal.");
        }
        _host = roomServerUrl;
        _port = port;
        isLeaveRoom = false;

        if (YSSPUtils.contains(ApplicationContext, "classroom", "servername")){
            _room_options.put("servername",YSSPUtils.get(ApplicationContext, "classroom", "servername", ""));
        }
        if (_room_properties!=null){
            _room_type = _room_properties.optInt("roomtype");
            try {
                _room_id = _room_properties.optString("serial");
                _room_type = _room_properties.optInt("type");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        _room_id = (String)_room_options.get("serial");
        recordfilepath = _room_options.get("path") == null ? "" : (String) _room_options.get("path");
        recordfilepath = Uri.decode(recordfilepath);
        _myself = new RoomUser();
        _myself.peerId = (String) _room_options.get("userid");
        _room_type = (Integer) _room_options.get("type");
        if (_myself.peerId == null||_myself.peerId.isEmpty()) {
            _myself.peerId = UUID.randomUUID().toString();
        }
        _room_id += "_" + _myself.peerId + ":" + "playback";
        _myself.nickName = nickName;
        _myself.publishState = 0;
        _myself.properties = _user_properties == null ? null : new ConcurrentHashMap<>(_user_properties);


        _room_options.put("serial",_room_id);

        yslogPoint.reportEvent("EVENT_JOIN",VERSION,SDKVERSION);
        step1EnterRoom(roomServerUrl,port,0,true,_room_options,this.entryRoomOnComplete);
        return 0;
    }

    public  int joinRoom(String mainHost, int port, String nickName, Map<String, Object> _room_options, Map<String, Object> _user_properties)
    {
        YSLogger.log("joinRoom host = " +mainHost+"  port = "+port,TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (ApplicationContext == null || _cbk == null||mainHost.indexOf(".")==-1) {
            return 1;
        }

        if (_status != 0) {
            return 2;
        }

        if (ProxyUtil.isWifiProxy(ApplicationContext)&&_cbk!=null){
            _cbk.onError(112, "The HTTP agent in the network will cause UDP to be out of the mobile terminal.");
        }
        stopNetworkTest();

        String serverHost;
        _port = port;
        isFirstConfig = true;
        isLeaveRoom = false;
        RoomUser user = null;
        _room_video_fps = 15;
        if (_myself == null) {
            _myself = new RoomUser();
        }

        user = _myself;
        user.nickName = nickName;
        if (YSSPUtils.contains(ApplicationContext, "classroom", "servername")){
            _room_options.put("servername",YSSPUtils.get(ApplicationContext, "classroom", "servername", ""));
        }
        user.properties = _user_properties == null ? new ConcurrentHashMap<String, Object>() : new ConcurrentHashMap<>(_user_properties);
        if (!user.properties.containsKey("devicetype")){
            user.properties.put("devicetype","AndroidPhone");
        }
        user.properties.put("systemversion",""+Build.VERSION.SDK_INT);
        user.properties.put("version", SDKVERSION);
        user.properties.put("appType", "mobileApp");

        int servernamemode = 0;
        //optional options
        if (_room_options.containsKey("servername")) {
            serverHost = Tool.isIp(mainHost) ? mainHost : (_room_options.get("servername") + mainHost.substring(mainHost.indexOf(".")));
            _myself.properties.put("servername",_room_options.get("servername"));
            servernamemode = 1;
            this.defaultServerName = (String)_room_options.get("servername");
        } else {
            serverHost = mainHost;
            user.properties.put("servername", mainHost.substring(0, mainHost.indexOf(".")));
            this.defaultServerName = mainHost.substring(0, mainHost.indexOf("."));
        }

        if (_room_options.containsKey("volume")) {
            user.properties.put("volume", _room_options.get("volume"));
        }
        if (_room_options.containsKey("serial")) {
            _room_id = (String) _room_options.get("serial");
        }

        _room_options.put("nickname",nickName);

        _host = serverHost;

        yslogPoint.reportEvent("EVENT_JOIN",VERSION,SDKVERSION);
        step1EnterRoom(serverHost, port,servernamemode, true, _room_options, new ClassRoomManagerAsyncHandler() {
            @Override
            public  void onComplete(final int code,Object  arg) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_cbk != null&&isFirstConfig) {
                            _cbk.onError(code,"entryRoom");
                        }

                    }
                });
                if (code == 0 && _status == 1) {
                  step2GetFileList(_host, _port, new ClassRoomManagerAsyncHandler() {
                      @Override
                      public void onComplete(int code, Object arg) {
                          YSLogger.log("step2GetFileList ret="+code,TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                          if (arg!=null){
                              _room_filelist = arg;
                          }else {
                              _room_filelist = new JSONObject();

                          }
                          if (ys_hasWhiteboard){
                              YSNotificationCenter.getInstance().postNotificationName(1003,_room_filelist);
                          }

                          if (CompanyConfigUtil.getChairmanConfigure(_room_properties,102)&&isFirstConfig){
                              if (isGetConfigReady) {
                                  YSNotificationCenter.getInstance().addObserver(YSRoomInterfaceImpl.this, 1023);
                                  YSNotificationCenter.getInstance().postNotificationName(1022);
                              }
                          }
                          isGetFileListReady = true;

                      }

                  });
                    if (CompanyConfigUtil.getChairmanConfigure(_room_properties,102)){
                        if (isGetFileListReady&&isFirstConfig){
                            YSNotificationCenter.getInstance().addObserver(YSRoomInterfaceImpl.this, 1023);
                            YSNotificationCenter.getInstance().postNotificationName(1022);
                        }
                        isGetConfigReady = true;
                    }else {
                        step3Connect();
                    }
                }
                else {
                    _status = 0;
                }
            }
        });

        return 0;
    }

    public int joinRoomEx(String ysRoomId, String userName, String ysUserId, Map<String, Object> userProperties) {
        Map<String,Object> param_options = new HashMap<>();
        if (!TextUtils.isEmpty(localAppId)){
            param_options.put("key",localAppId);
        }
        if (!TextUtils.isEmpty(ysRoomId)){
            param_options.put("thirdroomid",ysRoomId);
        }
        if (!TextUtils.isEmpty(ysUserId)){
            param_options.put("userid",ysUserId);
        }
        param_options.put("instflag",1);
        param_options.put("roomtype",YS_room_type.ordinal());
        int res = joinRoom(ys_host,ys_port,userName,param_options,userProperties);
        return res;
    }

    public int leaveRoom() {
        return leaveRoom(false);
    }

    @Override
    public boolean onAudioData(String userId, byte[] audioData, int bitsPerSample, int sampleRate, int channels, int numberOfFrames) {
        Stream stream = completedStream.get(userId);
        if (stream == null) {
            return false;
        }
        int sourceType;
        if (stream.getExtensionId().endsWith(":media")){
            sourceType = 103;
        }else if (stream.getExtensionId().endsWith(":screen")){
            sourceType = 102;
        }else if (stream.getExtensionId().endsWith(":file")){
            sourceType = 101;
        }else {
            sourceType = 12;
        }
        if (stream != null) {
            stream.isFirstAudio();//判断是否为首次观察数据
        }
        if (stream != null && stream.isFirstAudio() == true) {
            if (_cbk != null) {
                _cbk.onFirstAudioFrame(stream.getExtensionId(),sourceType);
                stream.setFirstAudio(false);
            }
        }
        YSAudioFrame frame = new YSAudioFrame(audioData,numberOfFrames,bitsPerSample,channels,sampleRate,1);

        return stream != null && _mfo != null ? (audioPlaySet.contains(stream.getExtensionId())) ? _mfo.onRenderAudioFrame(frame, stream.getExtensionId(),sourceType) : false : false;
    }

    @Override
    public void onAudioStateChange(String userId, YS_AUDIO_STATE state) {
        if (_cbk != null) {
            userId = userId.replace(":yssmall","");
            if (userId.indexOf(":")!=-1){
                String[] strings = userId.split(":");
                String extensionId = strings[0];
                String streamId = strings[1];
                _cbk.onAudioStateChange(extensionId, state);
                if (state.equals(YS_AUDIO_STATE.YS_AUDIO_STATE_NoSignal)){
                    if (completedStream.containsKey(userId)){
                        if(completedStream.get(userId).isFirstAudio())
                            yslogPoint.reportFailure("FAIL_NOHEAR", extensionId, "FAIL_NOHEAR", userId);
                    }
                }
            }else {
                _cbk.onAudioStateChange(userId, state);
                if (state.equals(YS_AUDIO_STATE.YS_AUDIO_STATE_NoSignal)){
                    if (completedStream.containsKey(userId)){
                        if(completedStream.get(userId).isFirstAudio())
                            yslogPoint.reportFailure("FAIL_NOHEAR", userId, "FAIL_NOHEAR", userId);
                    }
                }
            }

        }
    }

    @Override
    public void onAudioVolume(String userId, int volume) {
        Stream stream = null;
        if (completedStream.containsKey(userId)) {
            stream = completedStream.get(userId);
        } else {
            stream = null;
        }
        if (stream != null && _cbk != null) {
            _cbk.onAudioVolume(stream.getExtensionId(), volume);
        }
    }

    @Override
    public boolean onCaptureVideoFrame(VideoRenderer.I420Frame i420Frame) {
        if (_media != null && _media.isFirstVideo() == true) {
            if (_cbk != null) {
                _cbk.onFirstVideoFrame(_myself.peerId, 0,i420Frame.width,i420Frame.height);
                _media.setFirstVideo(false);
            }
        }
        if (_mfo != null) {
            YSVideoFrame videoFrame = new YSVideoFrame(i420Frame.width,i420Frame.height,i420Frame.yuvStrides,i420Frame.yuvPlanes, i420Frame.rotationDegree);
            boolean b = _mfo.onCaptureVideoFrame(videoFrame, _myself.peerId);
            return b;
        }
        return false;
    }

    @Override
    public void onCapturerStarted() {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (_cbk != null) {
                    _cbk.onWarning(1751);

                }
            }
        });
    }

    @Override
    public void onCapturerStopped() {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (_cbk != null) {
                    _cbk.onWarning(1752);
                }
            }
        });
    }

    @Override
    public void onClose() {
        YSLogger.log("onClose",TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                setMediaStatus(0);
                checkCurrentStatus();
                _media = null;
            }
        });
    }

    @Override
    public void onFirstVideoFrame(String streamid, int width, int height, int degrees) {
        if (_cbk != null) {
            String tempId = streamid.replace(":yssmall", "");
            if (tempId.contains(":media")) {
                tempId = tempId.replace(":media", "");
            }
            if (tempId.contains(":file")) {
                tempId = tempId.replace(":file", "");
            }
            if (tempId.contains(":screen")) {
                tempId = tempId.replace(":screen", "");
            }
            if (tempId.indexOf(":") != -1) {
                String[] temp = streamid.split(":");
                String uid = temp[0];
                String streamType = temp[1];
                _cbk.onFirstVideoFrame(uid, width, height, degrees, streamType);
            } else {
                _cbk.onFirstVideoFrame(tempId, width, height, degrees);

                // 通知白板首帧
                if (ys_hasWhiteboard) {
                    YSNotificationCenter.getInstance().
                            postNotificationName(1020, streamid, width, height, degrees);
                }
            }

        }

        String newStreamId;
        RoomUser user;
        boolean hasyssmall = false;
        if (streamid.endsWith(":yssmall")) {
            hasyssmall = true;
            newStreamId = streamid.replace(":yssmall", ""); // 取大流的stremid
            user = getUser(newStreamId.indexOf(":") != -1 ? newStreamId.split(":")[0] : newStreamId);
        } else {
            newStreamId = streamid + ":yssmall"; // 取小流的stremid
            user = getUser(streamid.indexOf(":") != -1 ? streamid.split(":")[0] : streamid);
        }
        if (null == user) {
            return;
        }

        // 如果收到的是小流，但是用户未选择小流，就直接返回。
        if (hasyssmall && !user.isSmall(streamid.replace(":yssmall", ""))) {
            return;
        }
        // 如果收到的是大流，但是用户选择了小流，就直接返回。
        if (!hasyssmall && user.isSmall(streamid.replace(":yssmall", ""))) {
            return;
        }
        // 查找相对应的流信息
        Stream stream = completedStream.get(newStreamId);
        if (stream != null) {
            // 停止播放相应的流媒体
            muteStream(stream, true, true);
            if (_media != null) {
                _media.removeRender(newStreamId);
            }
        }
    }

    @Override
    public void onComplete(final ArrayList<YSBaseStatsReport> strs, final String connectionid, final HashMap<String, Object> temp) {
        // 通知Application
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                YSAudioStatsReport audioStatsReport = new YSAudioStatsReport();
                YSVideoStatsReport videoStatsReport = new YSVideoStatsReport();
                for (int i = 0; i < strs.size(); i++) {
                    YSBaseStatsReport baseStatsReport = strs.get(i);
                    if (baseStatsReport instanceof YSAudioStatsReport) {
                        audioStatsReport = (YSAudioStatsReport) baseStatsReport;
                        if (_cbk != null) {
                            _cbk.onAudioStatsReport(connectionid, audioStatsReport);
                        }
                    } else {
                        videoStatsReport = (YSVideoStatsReport) baseStatsReport;
                        Stream stream = completedStream.get(connectionid);
                        if (videoStatsReport.frameRate <= 3 && stream != null && !stream.isMuteVideo()) {
                            JSONArray singleTimeArray;
                            if (frameRateBadCountMap.get(connectionid) == null) {
                                singleTimeArray = new JSONArray();
                                long timestamp = Tool.getTs();
                                singleTimeArray.put(timestamp);
                            } else {
                                singleTimeArray = frameRateBadCountMap.get(connectionid);
                                long timestamp = Tool.getTs();
                                singleTimeArray.put(timestamp);
                            }
                            frameRateBadCountMap.put(connectionid, singleTimeArray);
                        }
                        if (_cbk != null) {
                            _cbk.onVideoStatsReport(connectionid, videoStatsReport);
                        }
                    }
                    int audioLevel = audioStatsReport.audio_net_level;
                    int videoLevel = videoStatsReport.video_net_level;
                    if (audioLevel >= 4 || videoLevel >= 4) {
                        isHurrySend = true;
                    }

                    // 白板统计数据
                    YSWBStatsReport statsReport = new YSWBStatsReport();
                    statsReport.streamId = connectionid;
                    statsReport.audioStatsReport = audioStatsReport;
                    statsReport.videoStatsReport = videoStatsReport;
                    if (temp.containsKey("audioTimestamp")) {
                        statsReport.audiotimestamp = (Double) temp.get("audioTimestamp");
                    }
                    if (temp.containsKey("videoTimestamp")) {
                        statsReport.videotimestamp = (Double) temp.get("videoTimestamp");
                    }
                    statsMap.put(connectionid, statsReport);

                }
            }
        });
    }

    @Override
    public void onDetachRendererFromResult(String streamid, YS_VIDEO_TYPE videoType) {
        if (_cbk != null) {
            _cbk.onDetachRendererFromResult(streamid, videoType);
        }
    }

    @Override
    public void onIceCandidate(YSIceCandidate candidate, String connectionid) {
        YSLogger.log("onIceCandidate " + connectionid, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // 仅在状态为 6 时处理
        if (_status != 6) {
            return;
        }
        // 流ID
        String streamid = null;
        if (connectionid.startsWith(_myself.peerId) && (!connectionid.endsWith(":media"))) {
            streamid = publishStreamConnectionToStreamId.get(connectionid);
        } else if (m_streamid_to_connectionid.containsKey(connectionid)) {
            streamid = m_streamid_to_connectionid.get(connectionid).getStreamId();
        } else if (m_streamid_to_connectionid.containsKey(connectionid)) {
            streamid = m_streamid_to_connectionid.get(connectionid).getStreamId();
        }

        if (streamid == null) {
            return;
        }

        // 替换 IP 信息
        String sdp = candidate.sdp.replaceAll("(\\d+\\.){3}\\d+", "0.0.0.0");

        // 回复消息
        JSONObject pubMsg = new JSONObject();
        JSONObject msg = new JSONObject();
        JSONObject candidateSdp = new JSONObject();
        try {
            pubMsg.put("streamId", streamid);
            msg.put("type", "candidate");
            candidateSdp.put("sdpMLineIndex", Integer.toString(candidate.sdpMLineIndex));
            candidateSdp.put("sdpMid", candidate.sdpMid);
            candidateSdp.put("candidate", "a=" + sdp);
            msg.put("candidate", candidateSdp);
            pubMsg.put("msg", msg);
            signal.sendMessage("signaling_message", null, pubMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onIceStatusChanged(final IceState type, final String connectionid) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (_status != 6) {
                    return;
                }
                YSLogger.log("onIceStatusChanged " + connectionid + " " + String.valueOf(type), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                String streamId = null;
                if (connectionid.startsWith(_myself.peerId) && (!connectionid.endsWith(":media"))) {
                    streamId = publishStreamConnectionToStreamId.get(connectionid);
                } else if (m_streamid_to_connectionid.containsKey(connectionid)) {
                    streamId = m_streamid_to_connectionid.get(connectionid).getStreamId();
                } else if (m_streamid_to_connectionid.containsKey(connectionid)) {
                    streamId = m_streamid_to_connectionid.get(connectionid).getStreamId();
                }

                if (type == IceState.COMPLETED) {
                    Stream stream = m_streamid_to_connectionid.get(connectionid);
                    completedStream.put(connectionid, stream);
                    if (connectionid.equals(_myself.peerId)) {
                        checkDevice(_myself.publishState);
                    }
                    if (!autoSubscribeAV) {
                        JSONObject jo = new JSONObject();
                        JSONObject jo1 = new JSONObject();
                        JSONObject jo2 = new JSONObject();
                        JSONObject jo3 = new JSONObject();

                        if (streamId == null) {
                            return;
                        }
                        if (!connectionid.equals(_myself.peerId) && !connectionid.startsWith(_myself.peerId) && !connectionid.endsWith(":media")) {
                            try {
                                jo.put("streamId", streamId);
                                jo1.put("type", "updatestream");
                                jo3.put("video", false);
                                jo3.put("audio", false);
                                jo2.put("muteStream", jo3);
                                jo1.put("config", jo2);
                                jo.put("msg", jo1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            signal.sendMessage("signaling_message", null, jo);
                        }
                    }


                }
                if (type == IceState.FAILED || type == IceState.DISCONNECTED) {
                    if (connectionid == null) {
                        return;
                    }

                    // 更新失败次数
                    if (connectionid.equals(_myself.peerId)) {
                        if (failCountMap.containsKey(_myself.peerId)) {
                            failCountMap.get(_myself.peerId).failCount++;
                        } else {
                            if (m_streamid_to_connectionid.containsKey(_myself.peerId)) {
                                FailCountStruct failCountStruct = new FailCountStruct();
                                failCountStruct.peerid = _myself.peerId;
                                failCountStruct.streamid = m_streamid_to_connectionid.get(_myself.peerId).getStreamId();
                                failCountStruct.failCount = 1;
                                failCountMap.put(_myself.peerId, failCountStruct);
                            }
                        }
                    } else {
                        Stream temp = m_streamid_to_connectionid.get(connectionid);
                        if (temp != null) {
                            if (failCountMap.containsKey(temp.getExtensionId())) {
                                failCountMap.get(temp.getExtensionId()).failCount++;
                            } else {
                                FailCountStruct failCountStruct = new FailCountStruct();
                                failCountStruct.peerid = temp.getExtensionId();
                                failCountStruct.streamid = connectionid;
                                failCountStruct.failCount = 1;
                                failCountMap.put(temp.getExtensionId(), failCountStruct);
                            }
                        }
                    }

                    if (connectionid.equals(_myself.peerId)) {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                publishCount++;
                                unpublishStream(_myself.peerId, "video");
                                if (_myself.publishState > 0) {
                                    yslogPoint.reportPublishError(_room_uri, "ICE_DISCONNECTED", _myself.peerId);
                                    publishStream(_myself.peerId, "video");

                                    checkDevice(_myself.publishState);
                                    RunOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (_cbk != null) {
                                                _cbk.onError(31, "connectionId = " + connectionid);
                                            }
                                        }
                                    });
                                }
                                if (publishCount == 3 || publishCount == 4) {
                                    publishTime = publishTime * 2;
                                }
                                timer.cancel();
                            }
                        }, publishTime * 1000);


                        if (publishCount % 3 == 0) {
                            RunOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (_cbk != null) {
                                        _cbk.onError(32, "connectionId = " + connectionid);
                                    }
                                }
                            });
                        }
                    } else if (connectionid.equals(_myself.peerId + ":screen")) {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                unpublishStream(_myself.peerId + ":screen", "screen");
                                if (_myself.properties.containsKey("ys_screenstate")) {
                                    if ((Integer) _myself.properties.get("ys_screenstate") > 0) {
                                        publishStream(_myself.peerId + ":screen", "screen");
                                        RunOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (_cbk != null) {
                                                    _cbk.onError(31, "connectionId = " + connectionid);
                                                }
                                            }
                                        });
                                    }
                                }
                                if (screenPublishTime < 4) {
                                    screenPublishTime = screenPublishTime * 2;
                                }
                                timer.cancel();
                            }
                        }, screenPublishTime * 1000);
                    } else if (connectionid.endsWith(":yssmall") && connectionid.startsWith(_myself.peerId)) {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (enableDual) {
                                    unpublishStream(_myself.peerId + ":yssmall", "video");
                                    if (_myself.publishState > 0) {
                                        publishStream(_myself.peerId + ":yssmall", "video");
                                        RunOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (_cbk != null) {
                                                    _cbk.onError(31, "connectionId = " + connectionid);
                                                }
                                            }
                                        });
                                    }
                                }
                                if (smallPublishTime < 4) {
                                    smallPublishTime = smallPublishTime * 2;
                                }
                                timer.cancel();
                            }
                        }, smallPublishTime * 1000);
                    } else {
                        if (m_streamid_to_connectionid.containsKey(connectionid)) {
                            final Stream stream = m_streamid_to_connectionid.get(connectionid);
                            final String connectionId = connectionid;
                            final Timer timer = new Timer();
                            if (stream != null) {
                                unsubscribe(stream.getStreamId());
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        yslogPoint.reportSubscribeError(_room_uri, "ICE_DISCONNECTED", connectionId);
                                        subscribe(stream.getStreamId());

                                        if (stream.subTime < 4) {
                                            stream.subTime = stream.subTime * 2;
                                        }
                                        timer.cancel();
                                    }
                                }, stream.subTime * 1000);
                            }
                            RunOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (_cbk != null) {
                                        _cbk.onError(41, "subscribe failed reconnecting connectid = " + stream.getExtensionId());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onInitialize() {
        RunOnUIThread(new Runnable() {
            public void run() {
                YSLogger.info("onInitialize", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (_status >= 5) {
                    return;
                }

                setMediaStatus(2);
                if (_media != null) {
                    _myself.hasAudio = (RoomMediaUtils.checkAudioPermission(ApplicationContext) && _media.audioAuthorized());
                    _myself.hasVideo = (RoomMediaUtils.isCameraUseable(ApplicationContext) && _media.videoAuthorized() && _media.getDeviceNames().length > 0);

                    enableLocalAudio(_myself.hasAudio);
                    enableLocalVideo(_myself.hasVideo);
                    if (TextUtils.isEmpty(recordfilepath) && !ys_auto_close_camera) {
                        _media.startLocalMedia();
                    }
                    checkCurrentStatus();
                }
            }
        });
    }

    @Override
    public boolean onLocalAudioData(final byte[] aacbuf, final int bytes_per_sample, final int sample_rate, final int number_of_channels, final int number_of_frames) {
        if (_media != null && _media.isFirstAudio()) {
            if (_cbk != null) {
                _cbk.onFirstAudioFrame(this._myself.peerId, 11);
                _media.setFirstAudio(false);
            }

        }

        boolean handled = false;
        YSAudioFrame audioFrame = new YSAudioFrame(aacbuf, number_of_frames, bytes_per_sample, number_of_channels, sample_rate, 1);
        if (_media != null) {
            YSAudioInfo info = new YSAudioInfo();
            info.bytes_per_sample = bytes_per_sample;
            info.fromat = 1;
            info.number_of_channels = number_of_channels;
            info.number_of_frames = number_of_frames;
            info.sample_rate = sample_rate;
            if (null != aacbuf)
                _media.mixerReceiveData(YSMediaEngine.MIC_SOURCE, aacbuf, info);
        }
        // The capture observer runs only while our own peer is in audioPlaySet.
        if (_media != null && this._mfo != null) {
            if (audioPlaySet.contains(_myself.peerId)) {
                handled = this._mfo.onCaptureAudioFrame(audioFrame, _myself.peerId, 11);
            }
        }

        return handled;
    }

    @Override
    public void onLocalAudioVolume(int volume) {
        if (completedStream.containsKey(_myself.peerId)) {
            if (_cbk != null) {
                _cbk.onAudioVolume(_myself.peerId, volume);
            }
        }
    }

    @Override
    public void onLocalSdpAnswerGenerated(final String sdp, final String connectionId) {
        YSLogger.info("onLocalSdpAnswerGenerated " + connectionId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    @Override
    public void onLocalSdpOfferGenerated(String sdp, String connectionId) {
        YSLogger.info("onLocalSdpOfferGenerated connectionId = " + connectionId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return;
        }
        String streamId = null;
        if (connectionId.startsWith(_myself.peerId) && !connectionId.endsWith(":media")) {
            streamId = publishStreamConnectionToStreamId.get(connectionId);
        } else if (m_streamid_to_connectionid.containsKey(connectionId)) {
            Stream s = m_streamid_to_connectionid.get(connectionId);
            streamId = s.getStreamId();
        } else {
            if (m_streamid_to_connectionid.containsKey(connectionId)) {
                streamId = m_streamid_to_connectionid.get(connectionId).getStreamId();
            } else {
                return;
            }
        }
        if (streamId == null) {
            return;
        }
        String s = sdp.replaceAll("(\\d+\\.){3}\\d+", "0.0.0.0");
        s = s.replaceAll("a=extmap:\\d+ urn:3gpp:video-orientation\r\n", "");
        int maxRate = _room_video_maxbps;
        if (connectionId.equals(_myself.peerId + ":screen")) maxRate = _room_screen_maxbps;
        Map<String, Object> values = new HashMap<>();
        values.put("type", "offer");
        String tsdp = updateBandwidthRestriction(s, maxRate);
        values.put("sdp", tsdp);
        final JSONObject body = new JSONObject();
        final JSONObject message = new JSONObject();
        try {
            message.put("streamId", streamId);
            body.put("type", "offer");
            body.put("sdp", tsdp);
            message.put("msg", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        signal.sendMessage("signaling_message", null, message, null);
    }

    @Override
    public void onNetChange(int netMobile) {
        if (lastNetState == -1 && netMobile > -1 && entryroomDelay > 0) {//网络切换状态，延迟重新进房
            entryRoomHandler.removeCallbacks(entryRoomRunnable);
            entryRoomRunnable = new Runnable() {
                @Override
                public void run() {
                    step1EnterRoom(ckHost, ckPort, 0, isTestSpeed, params, entryRoomOnComplete);
                }
            };
            entryRoomHandler.post(entryRoomRunnable);
        }

        if (netMobile == -1 && signal != null && signal.connected()) {
            if (ys_is_autio_disconnect) {
                isReconnect = true;
                signal.disconnect();
            }
        }

        lastNetState = netMobile;
    }

    @Override
    public void onPeerConnectionError(String s) {
        YSLogger.error("onPeerConnectionError msg = " + s, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

    }

    @Override
    public boolean onRenderVideoFrame(YSVideoFrame frame, String connectionId, int tag) {

        if (this._mfo != null) {
            String peerId = connectionId.replace(":yssmall", "");
            if (peerId.contains(":media")) {
                peerId = peerId.replace(":media", "");
            }
            if (peerId.contains(":file")) {
                peerId = peerId.replace(":file", "");
            }
            if (peerId.contains(":screen")) {
                peerId = peerId.replace(":screen", "");
            }

            if (peerId.indexOf(":") != -1) {
                String[] datas = peerId.split(":");
                peerId = datas[0];
                String streamType = datas[1];

                return this._mfo.onRenderVideoFrame(frame, peerId, tag, streamType);
            }

            return this._mfo.onRenderVideoFrame(frame, connectionId, tag);
        }

        return false;
    }

    @Override
    public void onRoomConnected() {
        connectEndTime = System.currentTimeMillis();

        if (isDisconnect) {
            reconnectCount += 1;
        }
        RunOnUIThread(new Runnable() {
            public void run() {
                YSLogger.info("onRoomConnected", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                isConnect = true;
                isConnected = true;
                serverList.clear();
                backUpServerList.clear();
                if (connectTime > 0) {
                    step2GetFileList(_host, _port, new ClassRoomManagerAsyncHandler() {
                        public void onComplete(int ret, Object data) {
                            YSLogger.info("step2GetFileList ret=" + ret, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                            if (data != null) {
                                _room_filelist = data;
                            } else {
                                _room_filelist = new JSONObject();
                            }
                            if (ys_hasWhiteboard) {
                                YSNotificationCenter.getInstance().postNotificationName(1003, _room_filelist);
                            }
                        }
                    });

                    if (TextUtils.isEmpty(recordfilepath)) {
                        connected();
                    } else {
                        RunOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                _myself.peerId = UUID.randomUUID().toString();
                                _room_id = _myself.peerId + ":playback";
                                connected();
                            }
                        });
                    }
                } else {
                    RunOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            connected();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRoomConnectionError(final Object[] error) {
        onRoomConnectError(error);

        yslogPoint.reportConnectError(_room_uri);
    }

    @Override
    public void onRoomDisconnected(final String err) {
        // 注意区分当前的socket异常断开 和 网络连接状态引起的断开
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                YSLogger.info("onRoomDisconnected errmsg = " + err, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                isDisconnect = true;
                isConnect = false;
                isFirstArrive = false;
                setStatus(8);
            }
        });
    }

    @Override
    public void onRoomNotification(final String notification, final Object[] args) {
        RunOnUIThread(new Runnable() {
            public void run() {
                switch (notification) {
                    case "connect_error":
                    case "connect_timeout":
                    case "error":
                        onRoomConnectError(args);
                        break;
                    case "sendMessage":
                        onMessagereceive(args);
                        break;
                    case "participantJoined":
                        onUserJoin(args);
                        break;
                    case "participantLeft":
                        onUserLeft(args);
                        break;
                    case "pubMsg":
                        onPubMsg(args);
                        break;
                    case "delMsg":
                        onDelMsg(args);
                        break;
                    case "setProperty":
                        onSetProperty(args);
                        break;
                    case "participantEvicted":
                        onUserKickOut(args);
                        break;
                    case "signaling_message_mediaserver":
                        onSignalingMessage(args);
                        break;
                    case "onAddStream":
                        onAddStream(args);
                        break;
                    case "onRemoveStream":
                        onRemoveStream(args);
                        break;
                    case "onUpdateAttributeStream":
                        onUpdateAttributeStream(args);
                        break;
                    case "playback_clearAll":
                        onPlayBackClearAll();
                        break;
                    case "duration":
                        onDuration(args);
                        break;
                    case "playbackEnd":
                        onPlayBackEnd();
                        break;
                    case "playback_updatetime":
                        onPlayBackUpdateTime(args);
                        break;

                    case "reconnect_attempt":
                        onReconnectAttempt(args);
                        break;
                    case "forceReconnect":
                        onForceReconnect();
                        break;
                    case "participantPublished":
                        onParticipantPublished(args);
                        break;
                    case "publish_failed":
                        rePublish(args);
                        break;
                    case "subscribe_failed":
                        reSubscribe(args);
                        break;
                    case "msgList":
                        //白板数据初始化
                        if (ys_hasWhiteboard) {
                            YSNotificationCenter.getInstance().postNotificationName(1021, args);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onRoomReconnectAttempt(final Object[] error) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                onReconnectAttempt(error);
            }
        });
    }

    @Override
    public void onRoomResponse(final String method, final Object[] returnValue, final Object param, final Object param1) {
        RunOnUIThread(new Runnable() {
            public void run() {
                switch (method) {
                    case "joinRoom":
                        ackJoinRoom(returnValue);
                        break;
                    case "publish":
                        switch ((String) param) {
                            case "video":
                                ackPublishVideo(returnValue);
                                break;
                            case "screen":
                                ackPublishScreen(returnValue);
                                break;
                            case "media":
                                ackMediaShare(returnValue);
                                break;
                            case "video:yssmall":
                                ackPublishSmallVideo(returnValue);
                                break;
                        }
                        break;
                    case "unpublish":
                        switch ((String) param) {
                            case "video":
                                ackUnpublishVideo(returnValue);
                                break;
                            case "screen":
                                ackUnPublishScreen(returnValue);
                                break;
                            case "media":
                                ackMediaStop(returnValue);
                                break;
                            case "video:yssmall":
                                ackUnpublishSmallVideo(returnValue);
                                break;
                        }
                        break;
                    case "subscribe":
                        ackSubscribe(returnValue, (String) param);
                        break;
                    case "unsubscribe":
                        ackUnSubscribe(returnValue, (String) param);
                        break;
                    case "startRecordStream":
                        ackStartRecordStream(returnValue, (StreamRecordCallBack) param);
                        break;
                    case "stopRecordStream":
                        ackStopRecordStream(returnValue, (StreamRecordCallBack) param);
                        break;
                }
            }
        });
    }

    @Override
    public void onSendNetState(RtcStats stats) {
        if (_room_properties == null) {
            return;
        }

        if (_cbk != null) {
            if (duration != -1) {
                stats.duration = (System.currentTimeMillis() - duration);
            }
            _cbk.onRtcStatsReport(stats);
            duration = -1;
        }

        if (emitCounter == 5) {
            emitCounter = 0;
            emitStreamStatus();
        }

        if (Counter == 60) {
            Counter = 0;
            HurrySendCounter = 0;
            isHurrySend = false;
            String id = _room_properties.optString("companyid");
            float cpu = 0f;
            if (Build.VERSION.SDK_INT <= 25) {
                //android 7.1.1及以下才获取cpu频率
                cpu = CPUUtil.getRate();
            }

            sendNetState(id, _room_id, cpu, statsMap);
            statsMap.clear();
        }

        if (HurrySendCounter == 0 && isHurrySend) {
            HurrySendCounter += 1;
            String id = _room_properties.optString("companyid");
            float cpu = 0f;
            if (Build.VERSION.SDK_INT <= 25) {
                //android 7.1.1及以下才获取cpu频率
                cpu = CPUUtil.getRate();
            }

            sendNetState(id, _room_id, cpu, statsMap);
            statsMap.clear();
        }

        // 上报帧率
        if (frameBadCounter == 60) {
            frameBadCounter = 0;
            if (frameRateBadCountMap.size() > 0) {
                sendFrameBadCount();
                frameRateBadCountMap.clear();
            }
        }

        Counter++;
        emitCounter++;
        frameBadCounter++;

    }

    @Override
    public void onVideoDeviceStateChanged(String name, int state) {
        if (this._cbk != null) {
            this._cbk.onVideoDeviceStateChanged(name, state);
        }
    }

    @Override
    public void onVideoStateChange(String connectionId, YS_VIDEO_STATE state) {
        if (this._cbk != null) {
            connectionId = connectionId.replace(":yssmall", "");
            String uid = connectionId;
            if (uid.indexOf(":") != -1) {
                String[] datas = uid.split(":");
                uid = datas[0];
                String streamType = datas[1];
                this._cbk.onVideoStateChange(uid, streamType, state);
            } else {
                this._cbk.onVideoStateChange(uid, "", state);
            }
            if (state.equals(YS_VIDEO_STATE.YS_VIDEO_STATE_FROZEN)) {
                yslogPoint.reportEvent("FAIL_VIDEOSTUCK", uid, connectionId);
            } else if (state.equals(YS_VIDEO_STATE.YS_VIDEO_STATE_NoSignal)) {
                yslogPoint.reportFailure("FAIL_NOSEE", uid, "FAIL_NOSEE", connectionId);
            }
        }
    }

    /**
     * Pause audio file playback
     *
     * @param audioId Audio file playback ID, return value of {startPlayAudioFile}
     * @return -1: The audioId is invalid; 0 success
     */
    public int pauseAudioFile(int audioId) {
        if (!mediaPlayers.containsKey(audioId) || !playerTimers.containsKey(audioId))
            return -1;
        if (mediaPlayers.get(audioId).isPlaying())
            mediaPlayers.get(audioId).pause();
        return 0;
    }

    /**
     * Suspend recording
     *
     * @param pause Whether to pause the recording
     * @return 0 on success; 2 when there is no media engine
     */
    public int pauseAudioRecording(boolean pause) {
        if (_media != null) {
            _media.mp3RecorderPause(pause);
            return 0;
        }
        return 2;
    }

    /**
     * Pause local video streaming
     */
    public void pauseLocalCamera() {
        YSLogger.log("pauseLocalCamera", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_media != null && TextUtils.isEmpty(recordfilepath)) {
            _media.stopLocalMedia();
        }
    }

    /**
     * Pause playback of video on demand
     */
    public void pausePlayback() {
        YSLogger.log("pausePlayback", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        signal.sendMessage("pausePlayback", null);
    }

    /**
     * Play audio stream
     *
     * @param peerId Publisher's unique ID
     * @return Return value
     */
    public int playAudio(String peerId) {
        YSLogger.log("playAudio peerId = " + peerId, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }

        if (peerId == null || peerId.isEmpty()) {
            return 3;
        }

        if (peerId.equals(_myself.peerId) && !_myself.disablevideo) {//Play local audio stream
            if (!audioPlaySet.contains(peerId))
                _media.setFirstAudio(true);
            audioPlaySet.add(peerId);
            return 0;
        }


        String maincameraPublish = "";
        if (_users.containsKey(peerId))
            maincameraPublish = (String) _users.get(peerId).properties.get("ys_maincamera");
        String streamId = peerId;
        if (!TextUtils.isEmpty(maincameraPublish))
            streamId += (":" + maincameraPublish);


        RoomUser user = getUser(peerId);
        if (user != null && user.isSmall(peerId)) {
            streamId += (":yssmall");
        }

        if (m_streamid_to_connectionid.containsKey(streamId)) {
            Stream stream = m_streamid_to_connectionid.get(streamId);

            if (!audioPlaySet.contains(streamId))
                stream.setFirstAudio(true);

            muteStream(stream, stream.isMuteVideo(), false);

            audioPlaySet.add(streamId);
            return 0;
        }

        return 3;
    }

    /**
     * Play local or remote file
     *
     * @param peerId       Publisher's unique ID
     * @param videoContext Video rendering window
     * @return Return value
     */
    public int playFile(String peerId, Object videoContext) {
        YSLogger.log("playFile peerId = " + peerId, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }

        if (peerId == null || peerId.isEmpty() || videoContext == null || !(videoContext instanceof VideoRenderer.Callbacks)) {
            return 3;
        }

        peerId += ":file";

        if (completedStream.containsKey(peerId) && _media != null) {
            Stream s = completedStream.get(peerId);
            muteStream(s, false, false);
            _media.attachRendererToPeer(videoContext, peerId, RendererCommon.ScalingType.SCALE_ASPECT_FIT, 101);
            return 0;
        }


        return 3;
    }

    /**
     * Play media file stream
     *
     * @param peerId       Publisher's unique ID
     * @param videoContext Video rendering window
     * @return Return value
     */
    public int playMedia(String peerId, Object videoContext) {
        YSLogger.log("playMedia peerId = " + peerId, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }

        if (peerId == null || peerId.isEmpty() || videoContext == null || !(videoContext instanceof VideoRenderer.Callbacks)) {
            return 3;
        }

        peerId += ":media";
        if (completedStream.containsKey(peerId) && _media != null) {
            Stream s = completedStream.get(peerId);
            muteStream(s, false, false);
            _media.attachRendererToPeer(videoContext, peerId, RendererCommon.ScalingType.SCALE_ASPECT_FIT, 103);
            return 0;
        }


        return 3;
    }

    /**
     * Play shared desktop stream
     *
     * @param peerId       Publisher's unique ID
     * @param videoContext Video rendering window
     * @return Return value
     */
    public int playScreen(String peerId, Object videoContext) {
        YSLogger.log("playScreen peerId = " + peerId, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }

        if (peerId == null || peerId.isEmpty() || videoContext == null || !(videoContext instanceof VideoRenderer.Callbacks)) {
            return 3;
        }

        peerId += ":screen";
        if (completedStream.containsKey(peerId) && _media != null) {
            Stream s = completedStream.get(peerId);
            muteStream(s, false, false);
            _media.attachRendererToPeer(videoContext, peerId, RendererCommon.ScalingType.SCALE_ASPECT_FIT, 102);
            return 0;
        }


        return 3;
    }

    /**
     * Play video
     *
     * @param peerId       Publisher's unique ID
     * @param videoContext Video rendering window
     * @param scalingType  Video display proportion method
     * @return Return value
     */
    public int playVideo(String peerId, Object videoContext, RendererCommon.ScalingType scalingType) {
        YSLogger.log("++++++playVideo peerId = " + peerId, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        if (videoContext == null || !(videoContext instanceof VideoRenderer.Callbacks)) {
            return 3;
        }
        if (TextUtils.isEmpty(peerId)) {
            peerId = _myself.peerId;//If the peerID entered is empty, it will default to its own ID
            if (_media != null)
                _media.startLocalMedia();
        }

        RoomUser user = getUser(peerId);

        if (remoteDefaultVideoStreamType == YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_SMALL) {
            if (completedStream.containsKey(peerId + ":yssmall")) {
                peerId += ":yssmall";
            }
        }

        Stream s = completedStream.get(peerId);

        if (s != null && !peerId.equals("") && !peerId.equals(_myself.peerId))
            muteStream(s, false, s.isMuteAudio());

        if (user != null && s != null)
            user.putState(peerId.replace(":yssmall", ""), peerId.endsWith(":yssmall"), s.isMuteVideo(), s.isMuteAudio());

        if (_media != null)
            _media.attachRendererToPeer(videoContext, peerId, scalingType, 0);

        return 0;
    }

    /**
     * Publish a message
     *
     * @param msgName          Message name
     * @param msgID            Unique ID of message
     * @param toID             The user ID to send to
     * @param data             object/string/number
     * @param save             Whether the message is saved on the server
     * @param associatedMsgID  The ID of the associated message
     * @param associatedUserID ID of associated users
     * @return Return value
     */
    public int pubMsg(String msgName, String msgID, String toID, Object data, boolean save, String associatedMsgID, String associatedUserID) {
        if (_status != 6) {
            return 2;
        }

        Map<String, Object> val = new HashMap<>();
        val.put("name", msgName);
        val.put("id", msgID);
        val.put("toID", toID);
        val.put("data", data);
        val.put("version", 1);//Message protocol version
        if (!save)
            val.put("do_not_save", "");
        if (associatedMsgID != null && !associatedMsgID.isEmpty())
            val.put("associatedMsgID", associatedMsgID);
        if (associatedUserID != null && !associatedUserID.isEmpty())
            val.put("associatedUserID", associatedUserID);
        JSONObject jsonObject = new JSONObject(val);
        YSLogger.log("pubMsg" + (jsonObject.toString()), TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        signal.sendMessage("pubMsg", null, jsonObject);

        return 0;
    }

    /**
     * Publish audio stream
     *
     * @return Return value
     */
    public int publishAudio() {
        YSLogger.log("publishAudio", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_myself == null || TextUtils.isEmpty(_myself.peerId))
            return 3;

        // publish states: 1 audio, 2 video, 3 both
        int status = 3 == _myself.publishState || 2 == _myself.publishState ? 3 : 1;
        return changeUserPublish(_myself.peerId, status);
    }

    /**
     * Publish local video stream
     *
     * @return Return value
     */
    public int publishVideo() {
        YSLogger.log("publishVideo", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_myself == null || TextUtils.isEmpty(_myself.peerId))
            return 3;

        // publish states: 1 audio, 2 video, 3 both
        int status = 3 == _myself.publishState || 1 == _myself.publishState ? 3 : 2;
        return changeUserPublish(_myself.peerId, status);
    }

    /**
     * @param audioId Audio file playback ID, return value of {startPlayAudioFile}
     * @return -1: The audioId is invalid; 0 success
     */
    public int resumeAudioFile(int audioId) {
        if (!mediaPlayers.containsKey(audioId) || !playerTimers.containsKey(audioId))
            return -1;
        if (!mediaPlayers.get(audioId).isPlaying())
            mediaPlayers.get(audioId).start();
        return 0;
    }

    /**
     * Resume local video stream
     */
    public void resumeLocalCamera() {
        YSLogger.log("resumeLocalCamera", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_media != null && TextUtils.isEmpty(recordfilepath)) {
            _media.startLocalMedia();
        }
    }

    /**
     * Resume playback of video on demand
     */
    public void resumePlayBack() {
        YSLogger.log("resumePlayBack", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        signal.sendMessage("Playback", null);
    }

    /**
     * Player video progress drag
     *
     * @param pos Video progress
     */
    public void seekMedia(long pos) {
        YSLogger.log("seekMedia pos = " + pos, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        if (StreamUtil.getStreamByType(completedStream, "media", "lock") == null)
            return;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "seek");
            jsonObject.put("pos", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        signal.sendMessage("controlmedia", null, StreamUtil.getStreamByType(completedStream, "media", "lock").getStreamId(), jsonObject);

    }

    /**
     * Player progress drag for playback
     *
     * @param positionTime progress position
     */
    public void seekPlayback(long positionTime) {
        YSLogger.log("seekPlayback positionTime = " + positionTime, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        signal.sendMessage("seekPlayback", null, positionTime);
    }

    /**
     * Setting the capture screen for mobile end
     *
     * @param isSelfie Front camera
     * @return Return value
     */
    public int selectCameraPosition(boolean isSelfie) {
        YSLogger.log("selectCameraPosition front = " + isSelfie, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_status == 6 && _media != null) {
            _media.selectCameraPosition(isSelfie);
            return 0;
        }
        return 2;
    }

    /**
     * Send Custom Messages
     *
     * @param message Message content
     * @param id      Message type
     * @return Return value
     */
    public int sendMessage(String message, int id) {
        if (_status != 6) {
            return 2;
        }
        JSONObject sendParamter = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", id);
            jsonObject.put("msg", message);
            sendParamter.put("message", jsonObject.toString());
            sendParamter.put("userMessage", _myself.peerId);
            sendParamter.put("roomMessage", _room_id);
            YSLogger.log("sendMessage=" + sendParamter.toString(), TAG, Thread.currentThread()
                    .getStackTrace()[2].getLineNumber());
            signal.sendMessage("sendMessage", null, sendParamter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * User attribute data
     *
     * @param attributes User-defined attribute objects
     */
    @Deprecated
    public void setAttributes(Map<String, Object> attributes) {
        YSLogger.log("setAttributes", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        this.attributes = attributes;
        if (this.attributes.containsKey("type"))
            attributes.remove("type");
    }

    /**
     * Set the volume of audio files
     *
     * @param audioId     Audio file playback ID, return value of {startPlayAudioFile}
     * @param audioVolume Audio file volume, range of values: 0~100
     * @return int 0: success; -1: The audioId is invalid
     */
    public int setAudioFileVolume(int audioId, float audioVolume) {
        float v = audioVolume / 100;
        if (!mediaPlayers.containsKey(audioId) || !playerTimers.containsKey(audioId))
            return -1;
        if (mediaPlayers.get(audioId).isPlaying())
            mediaPlayers.get(audioId).setVolume(v, v);
        return 0;
    }

    /**
     * Is it cut into the background state
     *
     * @param isBackGround Into background state
     */
    public void setInBackGround(boolean isBackGround) {
        YSLogger.log("setInBackGround inBackGround = " + isBackGround, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_myself != null && _myself.properties != null) {
            _myself.properties.put("isInBackGround", isBackGround);
        }
    }

    /**
     * Set local mirroring mode
     *
     * @param mirrorMode Local mirror model
     */
    public void setLocalVideoMirrorMode(YSVideoMirrorMode mirrorMode) {
        YSLogger.log("setLocalVideoMirrorMode mirrorMode = " + mirrorMode, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_media != null) {
            _media.setLocalVideoMirrorMode(mirrorMode);
        }
    }

    /**
     * Remote audio volume adjustment
     *
     * @param volume Volume size
     * @param peerId Publisher's unique ID
     * @param type   1 is the camera stream; 2 is the media stream; 3 is the screen stream; 4 is the file stream
     * @return Return value
     */
    public int setRemoteAudioVolume(double volume, String peerId, int type) {
        YSLogger.log("setRemoteAudioVolume peerId = " + peerId + " volume = " + volume + " type = " + type, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        if (_status != 6) {
            return 2;
        }

        if (TextUtils.isEmpty(peerId) || type < 1 || type > 4)
            return 3;

        Stream s = null;
        switch (type) {
            case 1:
                s = completedStream.get(peerId);
                break;
            case 2:
                s = completedStream.get(peerId + ":media");
                break;
            case 3:
                s = completedStream.get(peerId + ":screen");
                break;
            case 4:
                s = completedStream.get(peerId + ":file");
                break;
        }

        if (s != null)
            _media.setRemoteAudioVolume(s.getExtensionId(), volume);

        return 0;
    }

    /**
     * Select the default stream type pulled for remote video
     *
     * @param streamType Large or small stream
     * @return Return value
     */
    public int setRemoteDefaultVideoStreamType(YS_VIDEO_STREAM_TYPE streamType) {
        if (streamType == remoteDefaultVideoStreamType)
            return 3;

        remoteDefaultVideoStreamType = streamType;
        return 0;
    }

    /**
     * Set the stream type pulled for the video of a remote peer
     *
     * @param streamType Large or small stream
     * @return Return value
     */
    public int setRemoteVideoStreamType(YS_VIDEO_STREAM_TYPE streamType, String peerId, String streamID) {
        return setRemoteVideoStreamType_i(streamType, peerId, streamID, true);
    }

    /**
     * Setting parameters of small streams
     *
     * @param profile VideoProfile
     * @return Return value
     */
    public int setSmallStreamParameter(VideoProfile profile) {
        YSLogger.log("setSmallVideoProfile = " + profile.toString(), TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        if (_status != 6) {
            return 2;
        }

        smallResultW = profile.width;
        smallResultH = profile.height;

        if (smallResultW * smallResultH >= 320 * 240) {
            smallResultW = 320;
            smallResultH = 240;
        }

        smallResultFps = profile.maxfps >= 10 ? Math.min(profile.maxfps, _room_video_fps) : 10;

        if (_media != null) {
            _media.setSmallVideoProfile(smallResultW, smallResultH, smallResultFps);
        }

        return 0;

    }

    /**
     * Set the output dimensions
     *
     * @param width  width
     * @param height height
     */
    @Deprecated
    public int setVideoProfile(int width, int height) {
        YSLogger.log("setVideoProfile width = " + width + "height = " + height, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        this.resultW = width;
        this.resultH = height;

        if ((width * height) > (_room_video_width * _room_video_height)) {
            if (width > height) {
                if (width >= this._room_video_width) {
                    this.resultW = this._room_video_width;
                    this.resultH = (int) (this._room_video_width * ((double) height / (double) width));
                }
            } else {
                if (height >= this._room_video_width) {
                    this.resultH = this._room_video_width;
                    this.resultW = (int) (this._room_video_width * ((double) width / (double) height));
                }
            }
        }

        if (_media != null) {
            _media.setVideoProfile(resultW, resultH, _room_video_fps);
            changeMaxVideoBW(resultW, resultH, _room_video_fps);
        }

        return 0;
    }

    /**
     * Start MP3 recording
     *
     * @param filename File name, full path
     * @return 0 on success; 2 when there is no media engine; 3 when the file name is empty
     */
    public int startAudioRecording(String filename) {
        if (TextUtils.isEmpty(filename))
            return 3;

        if (_media != null) {
            _media.mp3RecorderStartRecord(filename);
            return 0;
        }

        return 2;
    }

    /**
     * Start network testing
     */
    public void startNetworkTest() {
        if (isStartTestingNetSpeed)
            return;
        isStartTestingNetSpeed = true;
        if (testSpeedTimer == null)
            testSpeedTimer = new Timer();
        testSpeedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                testSpeed();
                isStartTestingNetSpeed = false;
            }
        }, 3000);
    }

    /**
     * Audio file playback
     *
     * @param filePath File path
     * @param circle   Loop playback
     * @param progress Process callback
     * @return Value>0, playback mission ID; =-1: fail
     */
    public int startPlayAudioFile(String filePath, boolean circle, final Progress progress) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setLooping(circle);

            Timer timer = new Timer();
            audioID++;
            final int currentID = audioID;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (progress != null)
                        progress.onProgress(currentID, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
            }, 0, 200);
            final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            };
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.prepareAsync();
            mediaPlayers.put(audioID, mediaPlayer);
            playerTimers.put(audioID, timer);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return audioID;
    }

    /**
     * Start recording
     *
     * @param streamID stream id
     * @param convert  Recording conversion type
     */
    public void startRecordStream(String streamID, int convert, final StreamRecordCallBack callBack) {
        if (callBack == null)
            return;

        if (_status != 6) {
            callBack.callback(2, null);
            return;
        }

        if (streamID == null || "".equals(streamID) || _myself == null) {
            callBack.callback(2, null);
            return;
        }
        if (streamID.equals(_myself.peerId) && !completedStream.containsKey(streamID)) {
            callBack.callback(2, null);
            return;
        }

        if (!streamID.equals(_myself.peerId) && !completedStream.containsKey(streamID)) {
            callBack.callback(2, null);
            return;
        }

        Stream stream = completedStream.get(streamID);
        if (stream != null) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("streamId", stream.getStreamId());
                jo.put("convert", convert);
                YSLogger.log("startRecordStream = " + jo.toString(), TAG, Thread.currentThread()
                        .getStackTrace()[2].getLineNumber());
                signal.sendMessage("startRecordStream", callBack, jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    public int startServerRecord(int recordtype, int convert, int layout, long expiresabs, long expires) {
        if (_status != 6) {
            return 2;
        }
        HashMap data = new HashMap();
        data.put("name", "ClassBegin");
        data.put("id", "ClassBegin");
        data.put("toID", "__all");
        HashMap recordTmp = new HashMap();
        recordTmp.put("recordtype", recordtype);
        recordTmp.put("convert", convert);
        recordTmp.put("layout", layout);
        data.put("data", recordTmp);
        if (expiresabs > 0) {
            data.put("expiresabs", expiresabs);
        }
        if (expires > 0) {
            data.put("expires", expires);
        }
        JSONObject dataObj = new JSONObject(data);
        YSLogger.log("startRecordStream" + dataObj.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("pubMsg", null, dataObj);
        return 0;
    }

    public void startShareMedia(String peerId, boolean play, String toID, Map<String, Object> properties) {
        JSONObject dataObj = new JSONObject();
        JSONObject attributes = new JSONObject();
        try {
            dataObj.put("state", "url");
            dataObj.put("audio", true);
            dataObj.put("video", play);
            dataObj.put("extensionId", _myself.peerId + ":media");
            for (String key : properties.keySet()) {
                attributes.put(key, properties.get(key));
            }
            attributes.put("type", "media");
            attributes.put("toID", toID);
            dataObj.put("attributes", attributes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YSLogger.log("startShareMedia = " + dataObj.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("publish", "media", dataObj, peerId);
    }

    public int startShareScreen(Intent data) {
        if (_status != 6) {
            return 2;
        }
        if (publishStream.containsKey(_myself.peerId + ":screen")) {
            return 6;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return 1506;
        }
        publishStream(_myself.peerId + ":screen", "screen");
        screenIntent = data;
        changeUserProperty(_myself.peerId, "__all", "ys_screenstate", Integer.valueOf(1));
        return 0;
    }

    public int stopAudioRecording() {
        if (_media != null) {
            _media.mp3RecorderStopRecord();
            return 0;
        } else {
            return 2;
        }
    }

    public void stopNetworkTest() {
        if (testSpeedTimer != null) {
            testSpeedTimer.cancel();
            testSpeedTimer = null;
            isStartTestingNetSpeed = false;
        }
    }

    public int stopPlayAudioFile(int playId) {
        if (playId == -1) {
            // Empty all
            for (Integer key : playerTimers.keySet()) {
                playerTimers.get(key).cancel();
            }
            playerTimers.clear();
            for (Integer key : mediaPlayers.keySet()) {
                mediaPlayers.get(key).stop();
            }
            mediaPlayers.clear();
        } else {
            if (mediaPlayers.containsKey(playId) && playerTimers.containsKey(playId)) {
                playerTimers.get(playId).cancel();
                mediaPlayers.get(playId).stop();
                mediaPlayers.get(playId).release();
                playerTimers.remove(playId);
                mediaPlayers.remove(playId);
            } else {
                return -1;
            }
        }
        return 0;
    }

    public void stopRecordStream( String peerId, final StreamRecordCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (_status != 6) {
            callBack.callback(2, "");
            return;
        }
        if (peerId == null || "".equals(peerId) || _myself == null) {
            callBack.callback(2, "");
            return;
        }
        if (peerId.equals(_myself.peerId)) {
            if (!completedStream.containsKey(peerId)) {
                callBack.callback(2, "");
                return;
            }
        }
        if (!completedStream.containsKey(peerId)) {
            callBack.callback(2, "");
            return;
        }
        Stream stream = completedStream.get(peerId);
        if (stream != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("streamId", stream.getStreamId());
                YSLogger.log("stopRecordStream = " + obj.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                signal.sendMessage("stopRecordStream", callBack, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int stopServerRecord() {
        if (_status != 6) {
            return 2;
        }
        HashMap data = new HashMap();
        data.put("name", "ClassBegin");
        data.put("id", "ClassBegin");
        data.put("toID", "__all");
        data.put("data", new HashMap());
        JSONObject dataObj = new JSONObject(data);
        YSLogger.log("stopServerRecord=" + dataObj.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("delMsg", null, dataObj);
        return 0;
    }

    public boolean stopShareMedia() {
        YSLogger.log("stopShareMedia", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (StreamUtil.getStreamByType(completedStream, "media", "lock") == null) {
            return false;
        } else {
            signal.sendMessage("unpublish", "media", StreamUtil.getStreamByType(completedStream, "media", "lock").getStreamId());
            _media.closeConnection(StreamUtil.getStreamByType(completedStream, "media", "lock").getExtensionId());
            return true;
        }
    }

    public int stopShareScreen() {
        if (_status != 6) {
            return 2;
        }
        if (StreamUtil.getStreamByType(completedStream, "screen", "lock") == null) {
            return 6;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return 1506;
        }
        unpublishStream(_myself.peerId + ":screen", "screen");
        changeUserProperty(_myself.peerId, "__all", "ys_screenstate", Integer.valueOf(0));
        screenIntent = null;
        return 0;
    }

    public void switchCameraByName(String name) {
        if (_media != null) {
            _media.switchCameraByName(name);
        }
    }

    public void switchService(String serverName) {
        YSLogger.log("switchService serverName = " + serverName, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (signal != null && signal.connected()) {
            if (_room_properties != null) {
                String name = _room_properties.optString("servername");
                if (!serverName.equals(name)) {
                    if (!Tool.isIp(_host)) {
                        _room_uri = null;
                        _myself.properties.put("servername", serverName);
                        defaultServerName = serverName;
                        _host = serverName + _host.substring(_host.indexOf("."));
                        connectTime = connectTime + 1;
                        isReconnect = true;
                        params.put("configonly", 1);
                        step1EnterRoom(_host, _port, 1, false, params, new ClassRoomManagerAsyncHandler() {
                            @Override
                            public void onComplete(final int ret, Object map) {
                                YSLogger.log("step1EnterRoom ret=" + ret, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                                if (ret == 0 && _status == 1) {
                                    signal.disconnect();
                                } else {
                                    RunOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (_cbk != null) {
                                                _cbk.onError(ret, "entryRoom");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public int unPlayAudio(String peerId) {
        YSLogger.log("unPlayAudio peerId = " + peerId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        if (peerId == null || peerId.isEmpty()) {
            return 3;
        }
        audioPlaySet.remove(peerId);
        if (peerId.equals(_myself.peerId)) {
            enableLocalAudio(false);
            _media.setFirstAudio(false);
            return 0;
        } else if (!m_streamid_to_connectionid.containsKey(peerId)) {
            return 7;
        }
        String ys_maincamera = "";
        if (_users.containsKey(peerId)) {
            ys_maincamera = (String) _users.get(peerId).properties.get("ys_maincamera");
        }
        String streamId = peerId;
        if (!TextUtils.isEmpty(ys_maincamera)) {
            streamId = peerId + ":" + ys_maincamera;
        }
        _media.muteAudio(streamId);
        RoomUser user = getUser(peerId);
        if (user != null && user.isSmall(peerId)) {
            streamId = streamId + ":yssmall";
        }
        Stream stream = completedStream.get(peerId);
        if (stream != null) {
            stream.setFirstAudio(false);
            muteStream(stream, stream.isMuteVideo(), true);
        }

        return 0;
    }

    public int unPlayFile(String peerID) {
        YSLogger.log("unPlayFile peerId = " + peerID, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        if (peerID == null || peerID.isEmpty()) {
            return 3;
        }
        String peerId = peerID + ":file";
        if (completedStream.containsKey(peerId)) {
            muteStream(completedStream.get(peerId), true, true);
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerId);
        }
        return 0;
    }

    public int unPlayMedia(String peerId) {
        YSLogger.log("unPlayMedia peerId = " + peerId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        if (peerId == null || peerId.isEmpty()) {
            return 3;
        }
        peerId = peerId + ":media";
        if (completedStream.containsKey(peerId)) {
            muteStream(completedStream.get(peerId), true, true);
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerId);
        }
        return 0;
    }

    public int unPlayScreen(String peerID) {
        YSLogger.log("unPlayScreen peerId = " + peerID, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        if (peerID == null || peerID.isEmpty()) {
            return 3;
        }
        String peerId = peerID + ":screen";
        if (completedStream.containsKey(peerId)) {
            muteStream(completedStream.get(peerId), true, true);
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerId);
        }
        return 0;
    }

    public int unPlayVideo(String peerID) {
        YSLogger.log("++++++unPlayVideo peerId = " + peerID, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (TextUtils.isEmpty(peerID)) {
            peerID = _myself.peerId;
        }
        RoomUser user = getUser(peerID);
        if (user != null) {
            user.removeState(peerID);
        }
        Stream stream = completedStream.get(peerID);
        if (stream != null && !peerID.equals("") && !peerID.equals(_myself.peerId)) {
            muteStream(stream, true, stream.isMuteAudio());
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerID);
            if (stream == null || (stream != null && stream.isMuteVideo())) {
                // Close the local camera once nothing renders it
                if (ys_auto_close_camera) {
                    if (peerID.endsWith(":yssmall")) {
                        _media.stopLocalSmallMedia();
                    } else {
                        _media.stopLocalMedia();
                    }
                }
            }
        }
        return 0;
    }

    public int unPublishAudio() {
        YSLogger.log("unPublishAudio", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_myself != null && !TextUtils.isEmpty(_myself.peerId)) {
            int oldPublish = _myself.publishState;
            int state = 0;
            if (oldPublish == 3 || oldPublish == 2) {
                state = 2;
            }
            return changeUserPublish(_myself.peerId, state);
        } else {
            return 3;
        }
    }

    public int unPublishVideo() {
        YSLogger.log("unPublishVideo", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_myself != null && !TextUtils.isEmpty(_myself.peerId)) {
            int oldPublish = _myself.publishState;
            int state = 0;
            if (oldPublish == 3 || oldPublish == 1) {
                state = 1;
            }
            return changeUserPublish(_myself.peerId, state);
        } else {
            return 3;
        }
    }

    public String updateBandwidthRestriction(String sdp, int bandwidth) {
        YSLogger.log("updated bandwidth=" + bandwidth, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        int i = sdp.indexOf("b=AS:");
        if (i != -1) {
            int start = i;
            int end = sdp.indexOf("\n", start);
            StringBuilder builder = new StringBuilder();
            builder.append(sdp.substring(0, start));
            builder.append("b=AS:");
            builder.append(bandwidth);
            builder.append("\n");
            builder.append(sdp.substring(end + 1));
            sdp = builder.toString();
        } else {
            i = sdp.indexOf("m=video");
            if (i != -1) {
                int start = sdp.indexOf("\n", i) + 1;
                StringBuilder builder = new StringBuilder();
                builder.append(sdp.substring(0, start));
                builder.append("b=AS:");
                builder.append(bandwidth);
                builder.append("\n");
                builder.append(sdp.substring(start));
                sdp = builder.toString();
            }
        }
        return sdp;
    }

    public int useLoudSpeaker(boolean use) {
        YSLogger.log("useLoudSpeaker use = " + use, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        _audioManager.setDefaultAudioDevice(use ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
        return 0;
    }

    // Leave the room
   public int leaveRoom(boolean notify) {
        YSLogger.log("leaveRoom", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        isLeaveRoom = true;
        isDisconnect = false;
        reconnectCount = 0;
        isFirstArrive = false;
       redirectcount = 0;
       routename = "";
        {// reset
            _myself = new RoomUser();
            _myself.peerId = UUID.randomUUID().toString();
        }
        if (entryroomDelay > 0) {
            entryRoomHandler.removeCallbacks(entryRoomRunnable);
        }
        entryroomDelay = 0;
        YSNotificationCenter.getInstance().removeObserver(this, 1023);
        int oldStatus = _status;
        recordfilepath = "";
        // Modify state
        setStatus(7);
        if (oldStatus < 3) {
            setStatus(8);
        } else if (!notify && oldStatus != 3) {
            if (signal != null && signal.connected()) {
                signal.disconnect();
            } else {
                signal.disconnect();
                setStatus(8);
            }
        } else {
            if (signal != null) {
                signal.disconnect();
                setStatus(8);
            }
        }
        // Runs on every path that has a signal, after any disconnect in the branches above. The
        // leave ends here, so the socket's own disconnect event that follows is not listened to.
        if (signal != null){
            signal.listener = null;
            signal.disconnect();
        }
        connectTime = 0;
        isConnected = false;
        SessionTracker.getInstance().stop();
        // Closing (8) ends in 0, which reports onRoomLeaved and 1009 once.
        if (_status == 7) {
            setStatus(8);
        }
        if (_status == 8) {
            setStatus(0);
        }
        return 0;
    }

    private void testSpeed() {
        final long startTestTime = System.currentTimeMillis();
        String urlstr = getHttpOrHttps() + ".speedtest.example:" + (ys_user_secure_socket ? 443 : 80) + "/speed.php/ts/" + System.currentTimeMillis() + "/data/" + ysRoomConstant.testSpeedData;
        AsyncHttpURLConnection httpURLConnection = new AsyncHttpURLConnection("GET", urlstr, null, new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpComplete(String response) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        int level;
                        long time = System.currentTimeMillis() - startTestTime;
                        if (time < 80) {
                            level = 1;
                        } else if (time < 150) {
                            level = 2;
                        } else if (time < 300) {
                            level = 3;
                        } else if (time < 500) {
                            level = 4;
                        } else {
                            level = 5;
                        }

                        if (_cbk != null) {
                            _cbk.onNetworkQuality(level, time);
                        }
                    }
                });
            }

            @Override
            public void onHttpError(String error) {

            }
        });
        httpURLConnection.send();

    }

    public int changeUserProperty(String from, String to, HashMap<String, Object> properties) {
        if (_status != 6) {
            return 2;
        } else if (properties == null || properties.size() == 0) {
            return 3;
        }
        if (from.equals(_myself.peerId) && properties.containsKey("publishstate")) {
            onChangeMyPublishStateOnly((Integer) properties.get("publishstate"));
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", from);
        map.put("toID", to);
        map.put("properties", properties);
        JSONObject data = new JSONObject(map);
        YSLogger.log("changeUserProperty=" + data.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("setProperty", null, data);
        return 0;
    }

    public int pubMsg(String name, String msgId, String toId, Object data, boolean save,
                      String associatedMsgID, String associatedUserID, HashMap<String, Object> properties) {
        if (_status != 6) {
            return 2;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("name", name);
        info.put("id", msgId);
        info.put("toID", toId);
        info.put("data", data);
        info.put("version", 1);
        if (properties != null) {
            for (String key: properties.keySet()) {
                info.put(key, properties.get(key));
            }
        }
        if (!save){
            info.put("do_not_save", "");
        }
        if (associatedMsgID != null){
            if (!associatedMsgID.isEmpty()) info.put("associatedMsgID", associatedMsgID);
        }
        if (associatedUserID != null) {
            if (!associatedUserID.isEmpty()) info.put("associatedUserID", associatedUserID);
        }
        JSONObject msg = new JSONObject(info);
        YSLogger.log("pubMsg" + msg.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("pubMsg",null,msg);
        return 0;
    }

    public int pubMsg(String name, String msgId, String toId, Object data, boolean save,
                      long expiresabs) {
        if (_status != 6) {
            return 2;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("name", name);
        info.put("id", msgId);
        info.put("toID", toId);
        info.put("data", data);
        info.put("expiresabs", expiresabs);
        if (!save){
            info.put("do_not_save", "");
        }
        JSONObject msg = new JSONObject(info);
        YSLogger.log("pubMsg" + msg.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("pubMsg",null,msg);
        if (name.equals("ClassBegin")) {
            yslogPoint.reportEvent("EVENT_BEGIN",null,null,null,null,null);
        }
        return 0;
    }

    public int pubMsg(String name, String msgId, String toId, Object data, boolean save,
                      long expiresabs, long expires) {
        if (_status != 6) {
            return 2;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("name", name);
        info.put("id", msgId);
        info.put("toID", toId);
        info.put("data", data);
        if (expiresabs!=-1) {
            info.put("expiresabs", expiresabs);
        }
        info.put("expires", expires);
        if (!save){
            info.put("do_not_save", "");
        }
        JSONObject msg = new JSONObject(info);
        YSLogger.log("pubMsg" + msg.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("pubMsg",null,msg);
        if (name.equals("ClassBegin")) {
            yslogPoint.reportEvent("EVENT_BEGIN",null,null,null,null,null);
        }
        return 0;
    }

    public int evictUser(String peerId, int timeInSecond) {
        if (_status != 6) {
            return 2;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("id", peerId);
        info.put("reason", timeInSecond);
        JSONObject msg = new JSONObject(info);
        YSLogger.log("evictUser" + msg.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("evictParticipant", null, msg);
        return 0;
    }

    public int sendMessage(String message, String toId, Map<String, Object> extras) {
        YSLogger.log("sendMessage toId = " + toId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        JSONObject msg = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            if (extras != null) {
                for (String key : extras.keySet()) {
                    body.put(key, extras.get(key));
                }
            }
            body.put("msg", message);
            msg.put("message", body.toString());
            msg.put("toID", TextUtils.isEmpty(toId) ? "__all" : toId);
            if (extras != null && extras.containsKey("isToSender")) {
                msg.put("isToSender", extras.get("isToSender"));
            }
            msg.put("userMessage", _myself.peerId);
            msg.put("roomMessage", _room_id);
            signal.sendMessage("sendMessage", null, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void dealWithVideoConfig(int width, int height, int maxFps) {
        _room_video_width = width;
        _room_video_height = height;
        int fps = 30;
        if (maxFps < 10) {
            fps = 10;
        } else if (maxFps <= 30) {
            fps = maxFps;
        }
        _room_video_fps = fps;
        _room_video_maxbps = Tool.getMaxBPS(_room_video_width * _room_video_height, _room_video_fps);
        // 1920x1080 is limited to 22 fps
        if (_room_video_width * _room_video_height == 2073600 && _room_video_fps > 22) {
            _room_video_fps = 22;
        }
        // small videos fall back to software codecs
        if (_room_video_width < 200) {
            if (_video_codec == 0) {
                MediaCodecVideoEncoder.disableVp8HwCodec();
                MediaCodecVideoDecoder.disableVp8HwCodec();
            }
            if (_video_codec == 2) {
                MediaCodecVideoEncoder.disableH264HwCodec();
                MediaCodecVideoDecoder.disableH264HwCodec();
            }
        }
    }

    public int setVideoProfile(VideoProfile profile) {
        YSLogger.log("setVideoProfile width = " + profile.width + "  height = " + profile.height + " fps = " + profile.maxfps,
                TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        int width = profile.width;
        resultW = width;
        int height = profile.height;
        resultH = height;
        int maxSide = _room_video_width;
        // scale down to the room's size, keeping the aspect ratio
        if (width * height > _room_video_height * maxSide) {
            if (width > height) {
                if (width >= maxSide) {
                    resultW = maxSide;
                    resultH = (int) (maxSide * ((double) height / width));
                }
            } else if (height >= maxSide) {
                resultH = maxSide;
                resultW = (int) (maxSide * ((double) width / height));
            }
        }
        int maxfps = profile.maxfps;
        int fps = 10;
        if (maxfps >= 10) {
            fps = _room_video_fps;
            if (maxfps <= fps) {
                fps = maxfps;
            }
        }
        resultFps = fps;
        if (_media != null) {
            _media.setVideoProfile(resultW, resultH, resultFps);
            changeMaxVideoBW(resultW, resultH, resultFps);
        }
        return 0;
    }

    public int unPlayVideo(String peerId, String cameraId) {
        YSLogger.log("++++++unPlayVideo peerId = " + peerId + " cameraId" + cameraId, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            return 3;
        }
        if (TextUtils.isEmpty(peerId)) {
            peerId = _myself.peerId;
        }
        RoomUser user = getUser(peerId);
        if (!TextUtils.isEmpty(cameraId)) {
            peerId = peerId + ":" + cameraId;
        }
        if (user != null) {
            user.removeState(peerId);
        }
        Stream stream = completedStream.get(peerId);
        if (stream != null && !peerId.equals("") && !peerId.equals(_myself.peerId)) {
            muteStream(stream, true, stream.isMuteAudio());
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerId);
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerId);
            if ((stream == null || stream.isMuteVideo()) && ys_auto_close_camera) {
                if (peerId.endsWith(":yssmall")) {
                    _media.stopLocalSmallMedia();
                } else {
                    _media.stopLocalMedia();
                }
            }
        }
        return 0;
    }

    public int playVideo(String peerId, Object renderer, RendererCommon.ScalingType scalingType, String cameraId) {
        YSLogger.log("++++++playVideo peerId = " + peerId + "  cameraId = " + cameraId, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (peerId != null && renderer != null && renderer instanceof VideoRenderer.Callbacks) {
            if (TextUtils.isEmpty(peerId)) {
                peerId = _myself.peerId;
            }
            RoomUser user = getUser(peerId);
            if (!TextUtils.isEmpty(cameraId)) {
                peerId = peerId + ":" + cameraId;
            }
            if (TextUtils.isEmpty(peerId)) {
                peerId = _myself.peerId;
                if (_media != null) {
                    _media.startLocalMedia();
                }
            }
            if (remoteDefaultVideoStreamType == YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_SMALL
                    && completedStream.containsKey(peerId + ":yssmall")) {
                peerId = peerId + ":yssmall";
            }
            Stream stream = completedStream.get(peerId);
            if (stream != null && !peerId.equals("") && !peerId.equals(_myself.peerId)) {
                muteStream(stream, false, stream.isMuteAudio());
            }
            if (user != null && stream != null) {
                user.putState(peerId.replace(":yssmall", ""), peerId.endsWith(":yssmall"), stream.isMuteVideo(),
                        stream.isMuteAudio());
            }
            if (_media != null) {
                _media.attachRendererToPeer(renderer, peerId, scalingType, 0);
            }
            return 0;
        }
        return 3;
    }

    public void playMedia(final boolean play){
        YSLogger.log("playMedia isPlay = " + play, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if(isControlMedia){
            return;
        }
        isControlMedia = true;
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "pause");
            obj.put("pause", !play);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        signal.sendMessage("controlmedia",null, StreamUtil.getStreamByType(completedStream, "media", "lock").getStreamId(),obj,null);
    }

    public int startPlayAudioFile(AssetFileDescriptor afd, final boolean isLoop, final Progress progress){
        final MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                mMediaPlayer.setDataSource(afd);
            } else {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            mMediaPlayer.setLooping(isLoop);
            final Timer playTimer = new Timer();
            audioID++;
            playTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    progress.onProgress(audioID, mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
                }
            }, 0, 200);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.prepareAsync();
            mediaPlayers.put(audioID, mMediaPlayer);
            playerTimers.put(audioID, playTimer);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return audioID;
    }

    public int startPlayAudioFile(int resID, final boolean isLoop, final Progress progress){
        final MediaPlayer mMediaPlayer = MediaPlayer.create(ApplicationContext, resID);
        try {
            mMediaPlayer.setLooping(isLoop);
            final Timer playTimer = new Timer();
            audioID++;
            playTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    progress.onProgress(audioID, mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
                }
            }, 0, 200);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.start();
            mediaPlayers.put(audioID, mMediaPlayer);
            playerTimers.put(audioID, playTimer);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return audioID;
    }

    private void sendNetState(String peerId, String streamId, float rate, ConcurrentHashMap<String, YSWBStatsReport> reports) {}

    @Override
    public void onRoomConnectionLost() {}
}
