package com.quavero.room;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.quavero.media.YSMediaConfiguration;
import com.quavero.media.YSMediaEngine;
import com.quavero.room.bean.IPInfo;
import com.quavero.room.entity.YS_VIDEO_STREAM_TYPE;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.AsyncHttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import nd.h_2;
import org.json.JSONException;
import org.json.JSONObject;

public class YSRoomInterfaceImpl implements YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt, RoomListener, YSNotificationCenter.NotificationCenterDelegate {
    public static volatile Context ApplicationContext;
    public static int version;
    public static String TAG;
    public static boolean ys_user_secure_socket;
    public static boolean ys_is_disable_agc;
    public static boolean ys_hasWhiteboard;
    public static int ys_videocodec;
    public static int ys_max_reconnect_count;
    public static String recordfilepath;
    public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();
    public IPInfo mIPInfo;
    public String _host;
    public HashMap<Integer, MediaPlayer> mediaPlayers;
    public HashMap<Integer, Timer> playerTimers;

    public ConcurrentHashMap<String, RoomUser> _users = new ConcurrentHashMap<>();
    public SignalConnection signal;
    public HashMap<String, String> publishStream = new HashMap<>();
    public HashMap<String, String> publishStreamConnectionToStreamId = new HashMap<>();
    public HashMap<String, Stream> completedStream = new HashMap<>();
    public HashMap<String, Stream> m_streamid_to_connectionid = new HashMap<>();
    public YSMediaEngine _media = null;
    public YSRoomInterfaceObserver _cbk = null;
    public AppRTCAudioManager _audioManager = null;
    public int isAudioOnlyRoom;
    public RoomUser _myself = new RoomUser();
    public String _room_uri = null;
    public String _config_room_uri = null;
    public String _room_id = null;

    public int _room_type = 0;
    public JSONObject _room_properties = null;
    public String _room_ip = null;
    public Object _room_filelist = null;
    public int _room_video_fps;
    public int _video_codec;
    public int _status;

    public boolean isReconnect;
    public boolean isLeaveRoom;


    static {
        TAG = "YSRoomManagerImpl";
        version = 6;
        ys_user_secure_socket = true;
        ys_is_disable_agc = false;
        ys_hasWhiteboard = true;
        recordfilepath = "";
        ys_videocodec = -1;
        ys_max_reconnect_count = -1;
    }

    public long connectStartTime;
    public int publishCount;
    public boolean isFirstArrive;
    public HashSet<String> audioPlaySet;
    public boolean isFirstConfig;
    public boolean isConnect;
    public Intent screenIntent;

    public String defaultServerName;

    public Map<String, Object> params;

    public int ckPort;
    public String ckHost;
    public ClassRoomManagerAsyncHandler entryRoomOnComplete;

    final void step1EnterRoom(final String host, final int port, int trytime, final boolean isSecure, final Map<String, Object> param, final ClassRoomManagerAsyncHandler calback) {

        setStatus(1);
        String method = "/ClientAPI/enterroom";
        String url = getHttpOrHttps() + host + ":" + port + method;

        ckHost = host;
        ckPort = port;

        params = param;
        entryRoomOnComplete = calback;
        // This writes "restrict" into the caller's map, which is also kept in params. It holds 0
        // on the first try and defaultServerName on retries.
        if (trytime == 0) {
            params.put("restrict", trytime);
        } else {
            params.put("restrict", defaultServerName);
        }
        boolean notFirst = false;
        String con = "";
        // Builds the body in map iteration order, e.g. {a=1, b=x} becomes "a=1&b=x". Keys and
        // values are inserted as they are.
        for (String key : params.keySet()) {
            if (!notFirst) {
                notFirst = true;
            } else {
                con += "&";
            }
            con += key + "=" + params.get(key);
        }


        AsyncHttpURLConnection conn = new AsyncHttpURLConnection("POST", url, con, new AsyncHttpURLConnection.AsyncHttpEvents() {

            @Override
            public void onHttpError(final String errorMessage) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // 11 marks a transport error and -1 marks an unparsable response. Both
                        // callbacks run on the UI thread.
                        calback.onComplete(11, errorMessage);
                    }
                });
            }

            @Override
            public void onHttpComplete(final String response) {

                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            h_2.c("get room server success", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                            JSONObject jsonObject = new JSONObject(response);
                            YSRoomInterfaceImpl.this.dealWithConfig(host, jsonObject, calback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            calback.onComplete(-1, null);
                        }
                    }
                });
            }
        });
        conn.send();
    }

    private void step2GetFileList(String host, int port, final ClassRoomManagerAsyncHandler calback) {
        // Without a room id the callback is never called, so the caller gets no result at all.
        if (this._room_id == null) {
            return;
        }
        this._room_filelist = null;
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
                            // roomfile is passed only when result is 0 and the key exists;
                            // otherwise the callback gets the result code with null.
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

    final void testSpeed(final String ckHost, final JSONObject object, final ClassRoomManagerAsyncHandler calback) {

        // The port is 443 or 80 from ys_user_secure_socket, not the port used for enterroom. The
        // current time in milliseconds makes each request URL distinct.
        String url = getHttpOrHttps() + (object.has("webaddr") ? object.optString("webaddr") : this._host) + ":" + (ys_user_secure_socket ? 443 : 80) + "/speed.php/ts/" + System.currentTimeMillis() + "/data/" + ysRoomConstant.testSpeedData;
        AsyncHttpURLConnection conn = new AsyncHttpURLConnection("GET", url, null, new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpError(String errorMessage) {
                // Unlike the success path, this callback is not posted to the UI thread, and it
                // reports -1 rather than the 11 used by the other HTTP errors.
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

    private void setStatus(int status) {
        this._status = status;
        {
            // joined
            if (this._status == 6) {
                this._users.put(this._myself.peerId, this._myself);
                if (this._myself.publishState > 0) {
                    this.publishStream(this._myself.peerId, "video");
                    checkDevice(this._myself.publishState);
                }
            } else if (this._status == 8) {
                // connection closed

                if (this._media != null) {
                    this._media.closeAllConnection();
                    if (this.isLeaveRoom) {
                        // A deliberate leave resets the reconnect limit to the -1 default and
                        // moves straight to status 0, which notifies onRoomLeaved.
                        ys_max_reconnect_count = -1;
                        this.setStatus(0);
                    } else if (this.isReconnect) {
                        this.step3Connect();
                    }
                }
                this.screenIntent = null;
                this.isAudioOnlyRoom = 0;
                m_streamid_to_connectionid.clear();
                completedStream.clear();
                this.publishStream.clear();
                this.audioPlaySet.clear();
                this.publishCount = 0;
                this.isReconnect = false;

                if (this._users != null)
                    this._users.clear();
                // Timers are cancelled and players stopped before both maps are cleared; clearing
                // first would leave them running with no remaining reference here.
                for (Integer integer : this.playerTimers.keySet()) {
                    this.playerTimers.get(integer).cancel();
                }
                this.playerTimers.clear();
                for (Integer integer : this.mediaPlayers.keySet()) {
                    this.mediaPlayers.get(integer).stop();
                }
                this.mediaPlayers.clear();
                // Branch 8 was chosen before the nested setStatus(0) or step3Connect changed
                // _status, so this cleanup still runs after either of them returns; it also resets
                // isReconnect only after a reconnect has already started.
                this._myself.publishState = RoomUser.PUBLISH_STATE_NONE;
                this._myself.properties.put("publishstate", this._myself.publishState);
                this._myself.properties.put("videoPublished", 0);
                this._myself.properties.put("audioPublished", 0);
                checkCurrentStatus();
                if (this._cbk != null && !this.isLeaveRoom) {
                    this._cbk.onConnectionLost();
                }

            } else if (this._status == 0) {
                // room left
                if (this._myself != null) {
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


    private void step2InitMedia() {
        h_2.c("step2InitMedia", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        // The media engine is created once and reused across reconnects. Only the first call
        // configures it.
        if (this._media == null) {
            this.setMediaStatus(1);

            YSMediaConfiguration.NBMVideoFormat videoFormat = new YSMediaConfiguration.NBMVideoFormat(get_room_video_width(),
                    get_room_video_height(), 17, this._room_video_fps);

            YSMediaConfiguration configuration = new YSMediaConfiguration(YSMediaConfiguration.NBMAudioCodec.OPUS,
                    0, YSMediaConfiguration.NBMVideoCodec.VP8, 0, videoFormat, YSMediaConfiguration.NBMCameraPosition.FRONT);

            // A global ys_videocodec of -1 means use the codec from the room config.
            this._media = new YSMediaEngine(configuration, YSRoomInterfaceImpl.ApplicationContext, this, ys_videocodec == -1 ? _video_codec : ys_videocodec, ys_is_disable_agc);

            this._media.setLocalId(this._myself.peerId);

            this._room_ip = null;
            this._media.initialize();
        }
    }


    private void step3Connect() {
        h_2.c("step3Connect", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // Skips a new signal connection while one is already in progress or up. After a close,
        // _status is 8 but isConnect decides.
        if (this._status >= 3 && this.isConnect) {
            return;
        }
        // Each reconnect reuses the configured room URI.
        _room_uri = _config_room_uri;
        this.setStatus(3);

        this.signal = new SignalConnection(this._room_uri, this.ysRoomConstant.methods, this, ys_user_secure_socket);
        this.signal.connect();
        connectStartTime=System.currentTimeMillis();

        this.isFirstConfig = false;
    }

    private void step4Join() {
        // Only one joinRoom per connection cycle; step3Connect drops the status back to 3 before
        // the next join.
        if (this._status >= 5) {
            return;
        }
        this.setStatus(5);
        // The properties are filled in place on _myself.properties, so the join message and the
        // local user share one map.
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
            // maxVideo is sent only when the room sets a nonzero value.
            if (this._room_properties != null && this._room_properties.optInt("maxvideo") != 0) {
                roomparams.put("maxVideo", this._room_properties.optInt("maxvideo"));
            }
            roomparams.put("videofps", this._room_video_fps);
            roomparams.put("videowidth", this.get_room_video_width());
            roomparams.put("videoheight", this.get_room_video_height());
            if (recordfilepath != null && !recordfilepath.isEmpty())
                roomparams.put("recordfilepath", recordfilepath);
            roomparams.put("vcodec", this._video_codec);

            // The JSONException caught below can only come from this put into _room_properties.
            if (this._room_properties != null && this._myself.properties != null && this._myself.properties.containsKey("servername")) {
                this._room_properties.put("servername", this._myself.properties.get("servername"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        roomparams.put("properties", properties);
        JSONObject fooJson = new JSONObject(roomparams);
        h_2.c("emit_joinroom=" + fooJson.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        this.signal.sendMessage("joinRoom", fooJson, fooJson);
    }

    private int subscribe(String streamId) {
        int ret = 0;

        // Return codes: 2 means not joined, 3 an unknown stream, 4 the owner not in _users, and 0
        // means the request was sent.
        if (this._status != 6) {
            return 2;

        }
        Stream stream = getStreamByStreamId(streamId);
        if (stream == null) {
            return 3;
        }

        // Only the ":media" suffix is removed here, e.g. "u1:media" becomes "u1".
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

        h_2.c("subscribeFromPeer steamId = " + streamId + "time = " + System.currentTimeMillis(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        this.signal.sendMessage("subscribe", streamId, options, null);

        return ret;
    }

    private int subscribeFromPeer(JSONObject extension) {
        int ret = 0;

        if (this._status != 6) {
            return 2;
        }

        String extersionid = extension.optString("extensionId");

        // A missing "id" gives "0".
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


        // Cuts at the first colon, e.g. "u1:cam2:yssmall" becomes "u1". After this no colon
        // remains.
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

        // No extensionId ends with all three suffixes, so at least one of these checks always sets
        // watchStatus to 1.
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

        h_2.c("subscribeFromPeer steamId = " + streamId + "time = " + System.currentTimeMillis(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        this.signal.sendMessage("subscribe", streamId, options, null);

        return ret;
    }

    private int setRemoteVideoStreamType_i(YS_VIDEO_STREAM_TYPE stream, String userId, String filter, boolean change) {

        if (TextUtils.isEmpty(userId)) {
            return 3;
        }

        RoomUser user = this.getUser(userId);

        // With user "u1" and filter "cam": for SMALL, streamId is "u1:cam" and type is
        // "u1:cam:yssmall". For BIG, streamId is "u1:cam:yssmall" and type is "u1:cam". streamId
        // is the stream shown now and type is the one to show.
        String streamId = userId;
        if (!TextUtils.isEmpty(filter)) {
            streamId = userId + ":" + filter;
        }
        // streamId: the stream shown now, type: the stream to switch to
        String type;
        String streamIdTmp = streamId;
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
        // Returns 2 when the user is already on the requested size, so nothing is switched.
        if ((user.isSmall(selfId) && stream == YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_SMALL)
                || (!user.isSmall(selfId) && stream == YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_BIG)) {
            return 2;
        }

        // The requested size is recorded before the streams are checked, so it is kept even when
        // the call returns 43 because a stream is not ready.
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
        if (!user.hasState(selfId1)) {
            return 43;
        }


        Stream target = completedStream.get(type);
        Stream current = completedStream.get(streamId);

        // The new stream takes over the current mute state. A current stream with muted video is
        // then fully muted.
        muteStream(target, current.isMuteVideo(), current.isMuteAudio());

        if (current.isMuteVideo()) {
            muteStream(current, true, true);
        }

        //不管没有都切换
        if (this._media != null) {
            this._media.switchRender(streamId, type);
        }

        if (user != null && change) {
            String selfId0 = userId;
            if (!TextUtils.isEmpty(filter)) {
                selfId0 = userId + ":" + filter;
            }
            // The state is stored again with the target's mute flags after the render switch.
            user.putState(selfId0, type.endsWith(":yssmall"), target.isMuteVideo(), target.isMuteAudio());
        }


        return 0;
    }

    private int unpublishStream(String connectionId, String type) {
        int ret = 0;

        if (this._status != 6) {
            return 2;
        }

        // 2 means not joined and 6 means this connection has no published stream.
        if (!this.publishStreamConnectionToStreamId.containsKey(connectionId)) {
            return 6;
        }
        h_2.c("unpublish connectionId = " + connectionId + " type = " + type, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (TextUtils.isEmpty(type)) {
            type = "video";
        }
        // Unpublishing the small stream also tells the other users that dual stream is off.
        if (connectionId.endsWith(":yssmall")) {
            type += ":yssmall";
            changeUserProperty(this._myself.peerId, "__allExceptSender", "ys_enabledualstream", Integer.valueOf(0));
        }
        // The server stream id is read from the map, so the message must be sent before the
        // entries below are removed.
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

        // Both "not joined" and "unknown stream" return 2.
        if (getStreamByStreamId(streamId) == null) {
            return 2;
        }

        String extersionid = getStreamByStreamId(streamId).getExtensionId();
        Stream st = getStreamByStreamId(streamId);
        // The local connection closes before the owner is checked, so it is closed even when this
        // returns without sending unsubscribe.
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
            // An owner who has left returns 0 without telling the server.
            return ret;
        }

        // A non-media stream that is not being watched returns 2 after its connection has already
        // been closed.
        if (user.watchStatus == 0 && !st.getExtensionId().endsWith(":media")) {
            return 2;
        }
        h_2.c("unsubscribe streamId = " + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        this.signal.sendMessage("unsubscribe", streamId, streamId);
        user.watchStatus = 0;

        return ret;
    }

}
