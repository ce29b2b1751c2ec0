package com.quavero.room;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import com.quavero.media.YSMediaEngine;
import com.quavero.media.entity.RtcStats;
import com.quavero.media.entity.YSAudioFrame;
import com.quavero.media.entity.YSAudioInfo;
import com.quavero.media.entity.YSVideoFrame;
import com.quavero.media.entity.YS_VIDEO_STATE;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.CPUUtil;
import com.quavero.utils.RoomMediaUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import logging.YSLogPoint;
import logging.YSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSRoomInterfaceImpl implements YSNotificationCenter.NotificationCenterDelegate, YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt, RoomListener {

    public static volatile Context ApplicationContext = null;

    public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();

    public int Counter;
    public int HurrySendCounter;
    public boolean isHurrySend;
    public int emitCounter;
    public ConcurrentHashMap<String, YSWBStatsReport> statsMap;

    //互动rtc监控字段
    public int frameBadCounter;//计数
    public ConcurrentHashMap<String, JSONArray> frameRateBadCountMap;//不正常的帧率map

    public static String TAG = "YSRoomManagerImpl";

    public static boolean ys_is_autio_disconnect; //网络断开时是否主动断开信令连接（true为断开）
    public static boolean ys_hasWhiteboard = true;   //是否引入白板
    public static boolean ys_auto_close_camera = false;   //为true时不自动开启本地采集
    public static String recordfilepath = "";

    public YSLogPoint yslogPoint = YSLogPoint.getInstance();

    public ArrayList<String> serverList = new ArrayList<>();
    public ArrayList<String> backUpServerList = new ArrayList<>();

    public int entryroomDelay;
    public Handler entryRoomHandler;
    public Runnable entryRoomRunnable;
    public int lastNetState;//上次记录的的网络状态
    public long connectEndTime;//上次连接socket的时间
    public boolean isTestSpeed;
    public String ckHost;
    public int ckPort;
    public String _host;
    public int _port;
    public Map<String, Object> params;
    public ClassRoomManagerAsyncHandler entryRoomOnComplete;
    public boolean isDisconnect;//是否是reconnect
    public int reconnectCount;//reconnect次数
    public long duration;

    public SignalConnection signal;

    public HashMap<String, String> publishStreamConnectionToStreamId = new HashMap<>();

    public HashMap<String, Stream> completedStream = new HashMap<>();
    public HashMap<String, Stream> m_streamid_to_connectionid = new HashMap<>();

    public YSMediaEngine _media = null;
    public YSRoomInterfaceObserver _cbk = null;
    public YSMediaFrameObserver _mfo = null;

    public RoomUser _myself = new RoomUser();

    public String _room_uri = null;
    public int connectTime = 0;
    public String _room_id = null;
    public JSONObject _room_properties = null;
    public Object _room_filelist = null;
    public int _room_video_maxbps;
    public int _room_screen_maxbps;

    public int _status;

    public boolean isFirstArrive;

    public HashSet<String> audioPlaySet;//当前已经播放音频的用户id

    public boolean isReconnect;//是否是断网重连

    public boolean isConnect;//是否socket 已连接

    public boolean isConnected;//是否在房间内

    @Override
    public void onInitialize() {
        RunOnUIThread(new Runnable() {
            public void run() {
                YSLog.info("onInitialize", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                // Media setup is skipped once the status has reached 5 or more.
                if (_status >= 5) {
                    return;
                }

                setMediaStatus(2);
                if (_media != null) {
                    // Audio needs both the app permission and the engine authorization. Video also
                    // needs at least one device name.
                    _myself.hasAudio = (RoomMediaUtils.checkAudioPermission(ApplicationContext) && _media.audioAuthorized());
                    _myself.hasVideo = (RoomMediaUtils.isCameraUseable(ApplicationContext) && _media.videoAuthorized() && _media.getDeviceNames().length > 0);

                    enableLocalAudio(_myself.hasAudio);
                    enableLocalVideo(_myself.hasVideo);
                    // Local capture is started only when no record file path is set and
                    // ys_auto_close_camera is false.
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
        // The first-audio flag is cleared only when a callback exists. Without _cbk, the report is
        // retried on every frame.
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
            // A null buffer is never passed to the mixer, but a frame object is still built for
            // the observer.
            if (null != aacbuf)
                _media.mixerReceiveData(YSMediaEngine.MIC_SOURCE, aacbuf, info);
        }
        // The capture observer runs only while the first-audio flag is still set and our own peer
        // is in audioPlaySet.
        if (_media != null && _media.isFirstAudio() && this._mfo != null) {
            if (audioPlaySet.contains(_myself.peerId)) {
                handled = this._mfo.onCaptureAudioFrame(audioFrame, _myself.peerId, 11);
            }
        }

        return handled;
    }

    @Override
    public void onLocalAudioVolume(int volume) {
        // Volume is forwarded only after our own stream has completed.
        if (completedStream.containsKey(_myself.peerId)) {
            if (_cbk != null) {
                _cbk.onAudioVolume(_myself.peerId, volume);
            }
        }
    }

    @Override
    public void onLocalSdpAnswerGenerated(final String sdp, final String connectionId) {
        YSLog.info("onLocalSdpAnswerGenerated " + connectionId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    @Override
    public void onLocalSdpOfferGenerated(String sdp, String connectionId) {
        YSLog.info("onLocalSdpOfferGenerated connectionId = " + connectionId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // Offers are sent to the signaling server only while the status is 6.
        if (_status != 6) {
            return;
        }
        String streamId = null;
        // A connection that starts with our own peerId and is not a ":media" connection is one of
        // our publish connections. Its stream id comes from the publish map.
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
        // An offer with no known stream id is dropped and never sent.
        if (streamId == null) {
            return;
        }
        String s = sdp.replaceAll("(\\d+\\.){3}\\d+", "0.0.0.0");
        // The video-orientation extmap line is removed only when it ends in exactly CRLF. A line
        // with a bare LF stays in the offer.
        s = s.replaceAll("a=extmap:\\d+ urn:3gpp:video-orientation\r\n", "");
        int maxRate = _room_video_maxbps;
        // The screen-share connection is capped at the screen bitrate. Every other connection uses
        // the video bitrate.
        if (connectionId.equals(_myself.peerId + ":screen")) maxRate = _room_screen_maxbps;
        Map<String, Object> values = new HashMap<>();
        values.put("type", "offer");
        String tsdp = updateBandwidthRestriction(s, maxRate);
        values.put("sdp", tsdp);
        final JSONObject body = new JSONObject();
        final JSONObject message = new JSONObject();
        // If a JSONException occurs, the message is still sent with whatever fields were filled
        // before the error.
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
        // Re-entry is scheduled only on a change from no network (-1) to some network, and only
        // when an entry delay is set. Removing the old runnable first keeps at most one re-entry
        // queued.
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

        // isReconnect is set before the disconnect so that the disconnect handling can see it.
        // Without ys_is_autio_disconnect the socket is left up.
        if (netMobile == -1 && signal != null && signal.connected()) {
            if (ys_is_autio_disconnect) {
                isReconnect = true;
                signal.disconnect();
            }
        }

        // This is recorded last, so the next call compares against the previous state rather than
        // the current one.
        lastNetState = netMobile;
    }

    @Override
    public void onPeerConnectionError(String s) {
        YSLog.error("onPeerConnectionError msg = " + s, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

    }

    @Override
    public boolean onRenderVideoFrame(YSVideoFrame frame, String connectionId, int tag) {

        if (this._mfo != null) {
            // Known suffixes are stripped before splitting. "u1:video:yssmall" becomes "u1:video",
            // which gives peer "u1" and stream type "video". "u1:screen" becomes "u1".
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

            // Only an id that still has a colon after stripping is split, and datas[1] is read as
            // the stream type.
            if (peerId.indexOf(":") != -1) {
                String[] datas = peerId.split(":");
                peerId = datas[0];
                String streamType = datas[1];

                return this._mfo.onRenderVideoFrame(frame, peerId, tag, streamType);
            }

            // When no colon is left, the observer receives the original connectionId, suffixes
            // included, not the stripped peerId.
            return this._mfo.onRenderVideoFrame(frame, connectionId, tag);
        }

        return false;
    }

    @Override
    public void onRoomConnected() {
        connectEndTime = System.currentTimeMillis();

        // Reconnects are counted only when a disconnect was seen earlier.
        if (isDisconnect) {
            reconnectCount += 1;
        }
        RunOnUIThread(new Runnable() {
            public void run() {
                YSLog.info("onRoomConnected", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                isConnect = true;
                isConnected = true;
                serverList.clear();
                backUpServerList.clear();
                // The file list is fetched only when connectTime is above 0. A null result becomes
                // an empty JSONObject, so the whiteboard notification always carries an object.
                if (connectTime > 0) {
                    step2GetFileList(_host, _port, new ClassRoomManagerAsyncHandler() {
                        public void onComplete(int ret, Object data) {
                            YSLog.info("step2GetFileList ret=" + ret, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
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

                    // In playback, a random UUID becomes our peerId and the room id becomes
                    // "<uuid>:playback" before connecting.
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

        // The connect error is reported after local handling, using the room URI.
        yslogPoint.reportConnectError(_room_uri);
    }

    @Override
    public void onRoomDisconnected(final String err) {
        // 注意区分当前的socket异常断开 和 网络连接状态引起的断开
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                YSLog.info("onRoomDisconnected errmsg = " + err, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                // Setting isDisconnect makes the next onRoomConnected count as a reconnect.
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
                        // param must be a non-null String, because a switch on a null String
                        // throws NullPointerException. Unknown kinds are ignored.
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
        // Without room properties nothing is reported, and the counters do not advance.
        if (_room_properties == null) {
            return;
        }

        if (_cbk != null) {
            // -1 marks that no start time is pending. Only the first stats report after duration
            // is set gets an elapsed time: a start of 1000 ms and a current time of 4000 ms give
            // 3000 ms.
            if (duration != -1) {
                stats.duration = (System.currentTimeMillis() - duration);
            }
            _cbk.onRtcStatsReport(stats);
            duration = -1;
        }

        // Each counter is tested before it is incremented. Starting from 0, the stream status is
        // therefore emitted on the 6th call and then on every 5th call after that.
        if (emitCounter == 5) {
            emitCounter = 0;
            emitStreamStatus();
        }

        // With the same ordering, the first full report goes out on the 61st call and then every
        // 60 calls. Resetting the hurry fields here allows one more hurry send in the next window.
        if (Counter == 60) {
            Counter = 0;
            HurrySendCounter = 0;
            isHurrySend = false;
            String id = _room_properties.optString("companyid");
            float cpu = 0f;
            // The CPU rate is read only on API level 25 (Android 7.1.1) or lower. Newer devices
            // report 0.
            if (Build.VERSION.SDK_INT <= 25) {
                //android 7.1.1及以下才获取cpu频率
                cpu = CPUUtil.getRate();
            }

            sendNetState(id, _room_id, cpu, statsMap);
            // Clearing after each send means every report covers only the current window.
            statsMap.clear();
        }

        // A hurry send happens at most once per 60-call window. It needs isHurrySend to be set and
        // HurrySendCounter to still be 0.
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
            // An empty map is not reported. A sent map is cleared for the next 60 calls.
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
            // Only ":yssmall" is stripped here. "u1:video:yssmall" reports uid "u1" with type
            // "video", and an id with no colon reports an empty type.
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
            // Frozen and no-signal states are also logged, with the uid and the stripped
            // connection id.
            if (state.equals(YS_VIDEO_STATE.YS_VIDEO_STATE_FROZEN)) {
                yslogPoint.reportEvent("FAIL_VIDEOSTUCK", uid, connectionId);
            } else if (state.equals(YS_VIDEO_STATE.YS_VIDEO_STATE_NoSignal)) {
                yslogPoint.reportEventWithCode("FAIL_NOSEE", uid, "FAIL_NOSEE", connectionId);
            }
        }
    }
}
