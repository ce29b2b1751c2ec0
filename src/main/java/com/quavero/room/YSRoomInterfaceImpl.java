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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSRoomInterfaceImpl implements YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt, RoomListener, YSNotificationCenter.NotificationCenterDelegate {

	public static String TAG = "YSRoomManagerImpl";
	public static volatile Context ApplicationContext;
	public static volatile Handler ApplicationHandler;
	/**
	 * 当前C-S的SDK版本
	 */
	public static String SDKVERSION = "2.0.4";
	public static String recordfilepath = "";
	public static String AudioSource = "AudioSource";
	public static String VERSION = "20191128";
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

	public static int version = 6;
	public static String ys_host = "api.videoroom.example";
	public static int ys_port = 443;
	public static boolean ys_user_secure_socket = true;
	public static YSRoomInterfaceImpl Instance;

	public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();

	public static final Object Lock = new Object();

	//日志额外数据处理
	public LogPoint yslogPoint = LogPoint.getInstance();

	public static void RunOnUIThread(Runnable runnable) {
		// Runs inline when no handler is set or the caller is already on the main thread;
		// otherwise the runnable is posted. The handler is checked again under Lock, so a handler
		// cleared in between means the runnable is dropped, not run.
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
	public static boolean autoSubscribeAV = false;
	public static YS_ROOM_TYPE YS_room_type = YS_ROOM_TYPE.YS_ROOM_ONE_TO_MANY;
	public static YS_VIDEO_STREAM_TYPE remoteDefaultVideoStreamType = YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_BIG;

	public static boolean ys_hasWhiteboard = true;
	public static int ys_videocodec = -1;
	public static String max_reconnect_count = "ys_max_reconnect_count";//最大重连次数

	public static String localAppId = "";

	public static int ys_max_reconnect_count = -1;

	public static boolean ys_audio_stereo = false;
	public static boolean ys_is_autio_disconnect = false;
	public static boolean ys_is_disable_agc = false;
	public static boolean ys_encrypt_media_data = false;

	public static String encryptMediaData = "encryptMediaData";
	public static boolean ys_auto_close_camera=false;

	public String _host;
	public int _port;
	public String ckHost;

	public SignalConnection signal;
	public int audioID;
	public int audiobitrate;
	public int lastNetState;
	public ClassRoomManagerAsyncHandler entryRoomOnComplete;

	public ArrayList<String> DocServerAddrBackupList = new ArrayList<>();
	public ArrayList<String> serverList = new ArrayList<>();
	public ArrayList<String> backUpServerList = new ArrayList<>();
	public ConcurrentHashMap<String, RoomUser> _users = new ConcurrentHashMap<>();

	public HashMap<String, String> publishStream = new HashMap<>();
	public HashMap<String, String> publishStreamConnectionToStreamId = new HashMap<>();
	public HashMap<String, Stream> completedStream = new HashMap<>();
	public HashMap<String, Stream> m_streamid_to_connectionid = new HashMap<>();


	public YSMediaEngine _media = null;
	public YSRoomInterfaceObserver _cbk = null;
	public YSMediaFrameObserver _mfo = null;
	public AppRTCAudioManager _audioManager = null;

	public RoomUser _myself = new RoomUser();

	public String _room_uri = null;
	public String _config_room_uri = null;
	public int connectTime = 0;
	public String _room_id = null;
	public int _room_type = 0;
	public JSONObject _room_properties = null;
	public String _room_ip = null;
	public Object _room_filelist = null;
	public String ClassDocServerAddr = null;
	public String ClassDocServerAddrBackup = null;
	public int _room_video_width = 320;
	public int _room_video_height = 320;
	public int resultW = 0;
	public int resultH = 0;
	public int resultFps = 0;
	public int smallResultW = 0;
	public int smallResultH = 0;
	public int smallResultFps = 0;
	/**
	 * 2 × 11 gives 22 frames per second.
	 */
	public int _room_video_fps = 2*11;
	public int _room_video_maxbps = 256;
	public int _room_screen_maxbps = 256;

	public int screenWidth = 640;
	public int screenHeight = 480;
	public int _video_codec = 0;
	public boolean _room_msglistok = false;
	public List<Object> _room_earlymsgs = null;
	public String _test_ip = null;
	public int _test_port = 0;
	public int _status = 0;
	public int _mediastatus = 0;
	public int receiveCount = 0;
	public boolean isControlMedia = false;
	public boolean isMuteAllStream = false;
	public int publishCount = 0;
	public ArrayList<Service> services = new ArrayList<>();
	public String defaultServerName = "";
	public boolean isReconnect = false;
	public boolean enableDual = false;
	public Intent screenIntent;

	/**
	 * 0 means no audio-only setting, 1 means the room is audio-only, and 2 means it was set to 1
	 * and then removed.
	 */
	public int isAudioOnlyRoom=0; //2 代表着设置为1后又去掉这个属性



	/**
	 * 房间属性
	 */
	public Map<String, Object> attributes = new HashMap<String, Object>();

	public boolean isBigRoom = false;
	public HashSet<String> audioPlaySet = new HashSet<>();


	public static NetBroadcastReceiver.NetEvevt evevt;

	public boolean isLeaveRoom;
	public boolean isConnect;
	public boolean isConnected;
	public boolean isFirstArrive;
	public boolean isFirstConfig;
	public boolean isGetFileListReady;
	public boolean isGetConfigReady;
	public Handler entryRoomHandler = new Handler();

	public int publishTime = 1;
	public int screenPublishTime = 1;
	public int smallPublishTime = 1;
	public boolean isDisconnect = false;
	public int reconnectCount = 0;
	public int redirectcount = 0;
	public String routename = "";
	public ConcurrentHashMap<String, FailCountStruct> failCountMap = new ConcurrentHashMap<>();
	public Timer testSpeedTimer = new Timer();
	public boolean isTestSpeed;
	public boolean isStartTestingNetSpeed = false;
	public BroadcastReceiver netLineBroad = null;
	public boolean isNeedInitNetLineBroad = false;

	public long duration = -1;
	public int Counter = 0;
	public int emitCounter = 0;
	public int frameBadCounter = 0;
	public boolean isHurrySend;
	public int HurrySendCounter = 0;
	public ConcurrentHashMap<String, YSWBStatsReport> statsMap = new ConcurrentHashMap<>();
	public ConcurrentHashMap<String, JSONArray> frameRateBadCountMap = new ConcurrentHashMap<>();
	public HashMap<Integer, MediaPlayer> mediaPlayers = new HashMap<>();
	public HashMap<Integer, Timer> playerTimers = new HashMap<>();
	public int ckPort;


	public IPInfo mIPInfo;
	public Map<String,Object> params;

	//进房耗时
	public long connectStartTime;
	public long connectEndTime;

	public Runnable entryRoomRunnable;
	public int entryroomDelay;

	/**
	 * Handles the join reply: args[0] is an Integer error code, and args[1] is the error text when
	 * it is non-zero or the room JSON when it is zero.
	 */
	private void ackJoinRoom(Object[] args) {
		int errorCode = (int) args[0];
		// Stack index 2 skips getStackTrace and this method, so the logged line number is the
		// caller's.
		YSLogger.info("joinRoom_Ack errorCode = " + errorCode, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
		if (errorCode != 0) {
			YSLogger.error((String) args[1], TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
			return;
		}

		YSLogger.info("Successfully connected to the room!", TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
		JSONObject jsobj = (JSONObject) args[1];

		// These are reset on the calling thread before the UI runnable is posted; the runnable
		// reads them again later.
		_room_msglistok = false;
		_room_earlymsgs = null;
		//进入客户端成功
		yslogPoint.reportEvent("EVENT_JOINOK",null,null,null,null,null);
		//检测麦克风是否存在
		if (_myself!= null) {
			if(!_myself.hasAudio)
				yslogPoint.reportFailure("FAIL_AUDIODEVICE","Audio device failure");
		}
		RunOnUIThread(new Runnable() {
			@Override
			public void run() {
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

				// Status 6 is set before any user or stream is added, so callbacks fired below
				// already see the new status.
				setStatus(6);
				// "userlist", "roominfo.streams" and "msglist" must be present; a missing one
				// throws inside the UI runnable and the rest of the join steps are skipped.
				for (int i = 0; i < jsobj.optJSONArray("userlist").length(); i++) {
					JSONObject userobj = jsobj.optJSONArray("userlist").optJSONObject(i);
					RoomUser user = new RoomUser(userobj);
					_users.put(user.peerId, user);
					if (_cbk != null) _cbk.onUserJoined(user, true);
				}

				JSONArray streamscubj = jsobj.optJSONObject("roominfo").optJSONArray("streams");
				for (int i = 0; i < streamscubj.length(); i++) {
					JSONObject streamobj = streamscubj.optJSONObject(i);
					Stream stream = new Stream(streamobj);

					// Streams are keyed by extension id. A later stream with the same id replaces
					// the earlier one.
					m_streamid_to_connectionid.put(stream.getExtensionId(), stream);
					if (streamobj != null) {
						subscribeFromPeer(streamobj);
					}

				}

				JSONObject msglistobj = jsobj.optJSONObject("msglist");
				// If _room_earlymsgs was filled before this runs, those entries are merged with
				// the msglist entries and sorted together.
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
						Integer seq1 = Tool.optInt(msg1, "seq");
						Integer seq2 = Tool.optInt(msg2, "seq");
						return seq1.compareTo(seq2);
					}
				});
				if(ys_hasWhiteboard){
					YSNotificationCenter.getInstance().postNotificationName(1005, jsobj.optJSONArray("userlist"), msglist,jsobj);
				}
				sendDeviceInfo(_room_properties.optString("companyid"), _room_id);

				// With no observer registered, the server name, audio-only flag, join timestamp
				// and dual-stream change are all skipped, not only the callback.
				if(_cbk != null) {
					changeUserProperty(_myself.peerId,"__all","servername", defaultServerName);
				
					// isAudioOnlyRoom 1 publishes the flag only if the room does not already carry
					// it; 2 removes it. 0 leaves the room untouched.
					if(!msglistobj.has("OnlyAudioRoom") && isAudioOnlyRoom == 1){//纯音频房间
						pubMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap(), true, null, null);
					}else if(isAudioOnlyRoom == 2){
						delMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap());//只会删掉纯音频房间属性
					}
					duration = System.currentTimeMillis();

					// 921600 is 1280 × 720, so dual stream is switched off for room video smaller
					// than that area.
					if(_room_video_width*_room_video_height < 921600 && enableDual == true){
						enableDualStream(false);
					}

					_cbk.onRoomJoined();
				}

				// Stored messages are replayed after onRoomJoined, each with the server time from
				// the join reply.
				for (Object msg : msglist) {
					if(msg instanceof Map){
						onRemoteMessage(true, true, (Map) msg, Tool.toJson("currServerTs",jsobj.optLong("currServerTs")) );
					}
				}

				// 1506 is reported last, after users, streams and messages have all been handed
				// over.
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
				_cbk.onError(errorCode, "publishvideo");
			}
			YSLogger.error(errorMessage, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
		} else {//发布成功，删除 VideoWhiteboard 消息
			// A successful media share removes the VideoWhiteboard message for every user.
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

	/**
	 * The whole reply is handled on the UI thread because it starts screen capture and builds an
	 * offer.
	 */
	private void ackPublishScreen(Object[] args) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                int errorCode = (int) args[0];
                YSLogger.info("publishScreen_Ack errorCode = " + errorCode, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (errorCode != 0) {
                    String errorMessage = (String) args[1];
                    YSLogger.error(errorMessage, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
					// Error 33 is only reported when a limit is set (not -1) and publishCount is
					// above it; other failures are only logged.
					if(publishCount > ys_max_reconnect_count && ys_max_reconnect_count !=-1){
						if (_cbk != null)
							_cbk.onError(33,"Room video has reached the upper limit.");
					}
				} else {
					// On success args[1] must be a boxed Long; an Integer here would throw
					// ClassCastException.
					long ackStreamId = (long) args[1];
                    String streamId = ackStreamId+"";
                    // The stream id is stored under "<peerId>:screen", the same key passed to
                    // generateOffer below.
                    publishStreamConnectionToStreamId.put(_myself.peerId + ":" + "screen", streamId);
                    if(_media != null){
                        // Screen capture starts only when no record file path is set.
                        if(TextUtils.isEmpty(recordfilepath)) _media.startScreenMedia(screenIntent);
                    }
                    // The offer needs a non-empty own peer id, since it forms the connection key.
                    if (!TextUtils.isEmpty(_myself.peerId) && _media != null) {
                        _media.generateOffer(_myself.peerId + ":" + "screen", false, true, true);
                    }
                }
            }
        });
	}
}
