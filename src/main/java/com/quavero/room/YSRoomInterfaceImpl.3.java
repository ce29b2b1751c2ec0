package com.quavero.room;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import com.quavero.media.YSMediaEngine;
import com.quavero.media.entity.YS_VIDEO_CODEC;
import com.quavero.room.bean.LogInfo;
import com.quavero.room.entity.YS_ROOM_TYPE;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.AppRTCUtils;
import com.quavero.utils.XlogUtil;
import com.yswebrtc.voiceengine.WebRtcAudioManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nd.e_2;
import nd.h_2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间接口实现
 */
public class YSRoomInterfaceImpl implements YSMediaEngine.Observer, RoomListener, YSNotificationCenter.NotificationCenterDelegate, NetBroadcastReceiver.NetEvevt {

    public static String TAG = "YSRoomManagerImpl";
    public static String SDKVERSION = "2.0.4";
    public static String VERSION = "20191128";
    public static NetBroadcastReceiver.NetEvevt evevt;

    public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();

    public static YSRoomInterfaceImpl Instance = null;
    static public boolean autoSubscribeAV = false;
    static public String AudioSource = "AudioSource";
    static public String autoSubAV = "autoSubscribeAV";
    static public String max_reconnect_count = "ys_max_reconnect_count";
    static public String useSecureSocket = "ys_use_secure_socket";
    static public String encryptMediaData = "encryptMediaData";
    static public String hasWhiteboard = "hasWhiteboard";
    static public String isAutoDisconnect = "isAutoDisconnect";
    static public String isDisableAGC = "isDisableAGC";
    static public String ysHost = "ys_host";
    static public String ysPort = "ys_port";
    static public String ysRoomType = "YS_room_type";
    static public String ysVideocodec = "ys_videocodec";
    static public String localAppId = "";
    static public String ysAudioStereo = "ys_audio_stereo";
    static public String ysAutoCloseCamera = "ys_auto_close_camera";


    public e_2 yslogPoint = e_2.c();

    /**
     * Written in init under Lock; volatile so other threads see the new values.
     */
    static volatile public Handler ApplicationHandler;
    static volatile public Context ApplicationContext = null;
    // 最大重连次数, -1 表示不限制
    public static int ys_max_reconnect_count = -1;

    public static String ys_host = "api.sdkvendor.example";
    public static int ys_port = 443;
    // 是否使用tls加密传输
    public static boolean ys_user_secure_socket = true;
    // 是否开启数据加密
    public static boolean ys_encrypt_media_data = false;

    // 是否打开白板模块
    public static boolean ys_hasWhiteboard = true;
    // 是否停止断网重连
    public static boolean ys_is_autio_disconnect = false;
    // 是否关闭 AGC 模块
    public static boolean ys_is_disable_agc = false;
    // 设置会议的模式
    public static YS_ROOM_TYPE YS_room_type = YS_ROOM_TYPE.YS_ROOM_ONE_TO_MANY;
    // 设置库视频采集时使用的视频编码格式
    public static int ys_videocodec = -1;
    // 设置是否自动关闭摄像头
    public static boolean ys_auto_close_camera = false;
    // 是否开启立体声采集
    public static boolean ys_audio_stereo = false;

    // 初始化时使用的锁
    public static final Object Lock = new Object();

    /**
     * Fallback addresses are taken from the front one at a time during reconnect. The backup list
     * is used only once this one is empty.
     */
    public ArrayList<String> serverList = new ArrayList<>();
    public ArrayList<String> backUpServerList = new ArrayList<>();

    // 用于存储房间内所有人的信息, 包括发布者
    public ConcurrentHashMap<String, RoomUser> _users = new ConcurrentHashMap<String, RoomUser>();

    // 用于存储发布者的信息
    public HashMap<String, String>publishStream = new HashMap<String, String>();
    // 已经订阅完成的，存储，除自己以外的流
    public HashMap<String, Stream> completedStream = new HashMap<String, Stream>();
    // 用于存储所有的stream信息
    public HashMap<String, Stream> m_streamid_to_connectionid = new HashMap<String, Stream>();

    public YSRoomInterfaceObserver _cbk = null; // 回调对象
    public RoomUser _myself = new RoomUser(); // 当前用户

    // 信令连接
    public SignalConnection signal;
    public String _config_room_uri = null;
    public String routename;

    public String _host;
    public int _port;
    /**
     * Counts the switches to another address during reconnect.
     */
    public int redirectcount;
    public Map<String, Object> params;

    public boolean isReconnect;
    // 接收的消息总数
    public int receiveCount;
    // 支持双流
    public boolean enableDual;
    public boolean isConnected;
    public boolean _room_msglistok;
    /**
     * Holds messages while _room_msglistok is false; it stays null until the first one arrives.
     */
    public List<Object> _room_earlymsgs;

    /** 根据是否使用安全连接返回协议前缀 */
    final String getHttpOrHttps() {
        return ys_user_secure_socket ? "https://" : "http://";
    }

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

        // This is set on every call, so the static network-event listener points at the singleton
        // once getInstance has run.
        evevt = localInstance;
        return localInstance;
    }

    /**
     * 根据 streamId 获取 stream
     * @param streamId streamId
     * @return Stream stream
     */
    private Stream getStreamByStreamId(String streamId) {
        // String literals are interned, so this block shares one monitor with every synchronized
        // ("lock") in the process, including the one in hasStream.
        synchronized ("lock") {
            if (m_streamid_to_connectionid.size() == 0) {
                return null;
            }
            Set<String> ks = m_streamid_to_connectionid.keySet();
            for (String key : ks) {
                // The scan matches on each stream's own id, not on the map key (the extension id),
                // so the cost grows with the number of streams. A null entry compares as "", and a
                // null streamId throws.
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
        synchronized ("lock") {
            if (streams.size() == 0) {
                return false;
            }
            Set<String> ks = streams.keySet();
            boolean has = false;
            for (String key : ks) {
                // The loop keeps scanning after a hit; the result is true if any entry matches.
                if (streamId.equals(streams.get(key) == null ? "" : streams.get(key).getStreamId())) {
                    has = true;
                }
            }
            return has;
        }
    }

    /** 初始化 */
    public static void init(Context context, String appid, HashMap<String, Object> params) {

        localAppId = appid;
        synchronized (Lock) {
            ApplicationHandler = new Handler(context.getMainLooper());
            ApplicationContext = context;
            if (params != null) {
                // Each option is applied only when it is present with the expected type. A missing
                // or mistyped value leaves the static field at its earlier value.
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
                if (null != params.get(YSRoomInterfaceImpl.ysPort) && (params.get(YSRoomInterfaceImpl.ysPort) instanceof Integer)) {
                    // The port falls back on the TLS flag read a few lines above, so the
                    // useSecureSocket step must stay before this one. For example,
                    // useSecureSocket=false with no ys_port gives port 80. With no params at all,
                    // the previous port is kept.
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
                if (null != params.get(YSRoomInterfaceImpl.ysRoomType) && (params.get(YSRoomInterfaceImpl.ysRoomType) instanceof YS_ROOM_TYPE)) {
                    YSRoomInterfaceImpl.YS_room_type = (YS_ROOM_TYPE) params.get(ysRoomType);
                }
                if (null != params.get(YSRoomInterfaceImpl.ysVideocodec) && (params.get(YSRoomInterfaceImpl.ysVideocodec) instanceof YS_VIDEO_CODEC)) {
                    // The codec is stored as its integer value; ys_videocodec stays -1 unless a
                    // codec is supplied.
                    YSRoomInterfaceImpl.ys_videocodec = ((YS_VIDEO_CODEC) params.get(YSRoomInterfaceImpl.ysVideocodec)).getValue();
                }
                if (null != params.get(YSRoomInterfaceImpl.ysAutoCloseCamera) && (params.get(YSRoomInterfaceImpl.ysAutoCloseCamera) instanceof Boolean)) {
                    YSRoomInterfaceImpl.ys_auto_close_camera = (Boolean)params.get(YSRoomInterfaceImpl.ysAutoCloseCamera);
                }
                if (null != params.get(YSRoomInterfaceImpl.ysAudioStereo) && (params.get(YSRoomInterfaceImpl.ysAudioStereo) instanceof Boolean)) {
                    // The stereo setting reaches the audio manager only when this key is given,
                    // whether true or false.
                    YSRoomInterfaceImpl.ys_audio_stereo = (Boolean)params.get(YSRoomInterfaceImpl.ysAudioStereo);
                    // 设置立体声采集
                    WebRtcAudioManager.setStereoInput(ys_audio_stereo);
                }
            }
            LogInfo logInfo = new LogInfo();
            logInfo.isOutPutLogcat = true;
            logInfo.filter = Integer.MIN_VALUE;
            // getExternalFilesDir returns null when shared storage is unavailable; the log file
            // path is then left unset.
            File filesDir = context.getExternalFilesDir(null);
            if (filesDir != null) {
                logInfo.logFilePath = new File(filesDir.getAbsolutePath(), "yssdk").getPath();
            }

            XlogUtil.initXlog(logInfo);

            h_2.c("YSRoomManagerImpl: " + SDKVERSION + ", Android SDK: " + Build.VERSION.SDK_INT
                            + ", Release: " + Build.VERSION.RELEASE
                            + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE
                            + ", Id: " + Build.ID + ", Hardware: " + Build.HARDWARE
                            + ", Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL
                            + ", Product: " + Build.PRODUCT, TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        // This is posted after the lock is released. Media setup is skipped entirely when the
        // camera is set to close automatically.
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

        h_2.c("++++++muteStream peerId = " + stream.getStreamId() + " muteVideo = "
                + muteVideo + " muteAudio = " + muteAudio, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        // The mute flags are stored on the stream even when nothing is sent, so a stream not yet
        // subscribed still keeps them.
        stream.setMuteAudio(muteAudio);
        stream.setMuteVideo(muteVideo);

        // Only subscribed streams, found by extension id in completedStream, get an "updatestream"
        // message carrying config.muteStream with video and audio.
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

        signal.sendMessage("signaling_message", null, data);
    }

    private void onAddStream(Object[] objs) {
        JSONObject msg = (JSONObject) objs[0];
        // The id is read as a number and turned into text; a missing id gives "0".
        String streamid = "" + msg.optLong("id");
        h_2.c("++++++onAddStream streamid= " + streamid, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());

        Stream stream = new Stream(msg);

        // A stream is our own when its extension id starts with our peerId and does not end in
        // ":media". With peerId "abc", "abc" and "abc:yssmall" are local, while "abc:media" and
        // other peers' streams are subscribed.
        if (stream.getExtensionId().startsWith(_myself.peerId) && !stream.getExtensionId().endsWith(":media")) {
            stream.setLocal(true);
        } else {
            subscribeFromPeer(msg);
        }
        // Every stream is stored under its extension id, local or not, replacing any earlier
        // stream with the same key.
        m_streamid_to_connectionid.put(stream.getExtensionId(), stream);
    }

    private void onChangeMyPublishState(int publishstate) {
        h_2.c("onChangeMyPublishState " + _myself.publishState + " to " + publishstate, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (publishstate > 0) {
            if (!m_streamid_to_connectionid.containsKey(_myself.peerId)) {
                // When there is no local stream yet, only states 2 and 3 turn the camera on; state
                // 1 and states 4 or higher leave it off.
                if (publishstate > 1 && publishstate < 4) {
                    enableLocalVideo(true);
                } else {
                    enableLocalVideo(false);
                }
            }

            // 本地流已存在时重新打开本地音视频
            if (m_streamid_to_connectionid.containsKey(_myself.peerId)) {
                enableLocalVideo(true);
                enableLocalAudio(true);
            }

            // This runs after the two calls above, so audio is always decided here. Audio is on
            // only for states 1 and 3, and only when the user has audio. State 2 gives video
            // without audio, state 3 gives both, and state 1 gives audio only unless an existing
            // local stream already turned video on.
            enableLocalAudio(publishstate !=2 && publishstate <4 && _myself.hasAudio);
            publishStream(_myself.peerId, "video");
            if (enableDual) {
                publishStream(_myself.peerId + ":yssmall", "video");
            }
        } else {
            // Devices are checked before the streams are withdrawn. With dual streams on, the
            // small stream is withdrawn first, the reverse of the publish order.
            checkDevice(publishstate);
            if (enableDual) {
                unpublishStream(_myself.peerId + ":yssmall", "video");
            }
            unpublishStream(_myself.peerId, "video");
        }

        // The state is stored last, so the log line above shows the old state next to the new one.
        _myself.publishState = publishstate;
    }

    private void onChangeMyPublishStateOnly(int publishstate) {
        // This only stores the new state, without touching devices or streams.
        if (_myself.publishState == publishstate) {
            return;
        }
        _myself.publishState = publishstate;
    }

    private void onDelMsg(Object[] args) {
        JSONObject msg = (JSONObject) args[0];
        try {
            // This is forwarded with the first flag false, where onPubMsg passes true.
            onRemoteMessage(false, false, AppRTCUtils.jsonToMap(msg), msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onDuration(Object[] args) {
        JSONObject msg = (JSONObject) args[0];
        Object start = msg.opt("startTime");
        Object end = msg.opt("endTime");
        long nStart = 0;
        long nEnd = 0;
        // startTime and endTime may arrive as text or as a number. Any other type, or a missing
        // key, leaves 0, and text that is not a number throws NumberFormatException.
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
        // Only playback observers receive the duration; the observer was read once into a local
        // before the check.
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

    private void onForceReconnect() {
        Map<String, Object> obj = new HashMap<String, Object>();
        // This writes into the shared params map, so "configonly" stays set for later uses of
        // params.
        params.put("configonly", 1);
        step1EnterRoom(_host, _port, 1,false, params, new ClassRoomManagerAsyncHandler() {
            @Override
            public void onComplete(int errcode, Object result) {
                h_2.c("step1EnterRoom ret=" + errcode, TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                // After the configuration step succeeds, an open connection is dropped and
                // isReconnect marks the drop as a reconnect.
                if (errcode == 0) {
                    if (signal.connected()) {
                        signal.disconnect();
                        isReconnect = true;
                    }
                }
            }
        });
    }

    private void onMessagereceive(Object[] args) {
        JSONObject jsobject = (JSONObject) args[0];
        final String peerid = jsobject.optString("fromID");
        final String message = jsobject.optString("message");
        final String nickname = jsobject.optString("nickname");
        final int role = jsobject.optInt("role");
        final JSONObject jsmsg;
        try {
            // The message field is itself JSON text. If it does not parse, the message is dropped
            // before receiveCount is counted.
            jsmsg = new JSONObject(message);
            final int type = jsmsg.optInt("type");
            final String msg = jsmsg.optString("msg");
            final String msgtype = jsmsg.optString("msgtype");
            long timestamp = 0;
            if (jsobject.has("ts")) {
                // ts may be text or a number; it is read through toString, so it must be a decimal
                // integer.
                timestamp = Long.valueOf(jsobject.opt("ts").toString());
            }
            final long ts = timestamp;
            receiveCount ++;
            h_2.c("onMessagereceive" + receiveCount, TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            RunOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // A sender not in _users gets a temporary RoomUser built from the message
                    // fields, and it is not added to _users.
                    RoomUser user = _users.get(peerid);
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

    private void onParticipantPublished(Object[] args) {
        final JSONObject data = (JSONObject) args[0];
        final String id = data.optString("id");
        h_2.c("participantJoined id = " + id, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        // Announcements without properties are ignored. Known users are updated in place, and
        // missing fields fall back to "", false or 0.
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

    private void onPubMsg(Object[] args) {
        JSONObject args0 = (JSONObject) args[0];
        Map<String, Object> obj = null;
        try {
            obj = AppRTCUtils.jsonToMap(args0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Until the message list is ready, messages are queued as maps in arrival order, on a list
        // created on first use. A message whose conversion failed is queued as null.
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

    private void onReconnectAttempt(Object[] args) {
        Object arg = args[0];
        // The attempt count is taken as an absolute value, so a negative count is handled like its
        // positive form.
        int reConnectAttempt = Math.abs((Integer) arg);
        h_2.c("reConnectAttempt=" + reConnectAttempt, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (isConnected) {
            // While connected, -1 means retry without limit. Otherwise reaching the limit gives
            // up: with a limit of 5, the fifth attempt reports error 1502, posts the notification
            // and leaves the room.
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
                if (serverList.size()>0) {
                    yslogPoint.b(_config_room_uri);
                    _config_room_uri = serverList.get(0);
                    signal.disconnect();
                    step3Connect();
                    serverList.remove(0);
                    redirectcount++;
                    routename = _config_room_uri;
                } else {
                    if (backUpServerList.size()>0) {
                        yslogPoint.b(_config_room_uri);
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

}
