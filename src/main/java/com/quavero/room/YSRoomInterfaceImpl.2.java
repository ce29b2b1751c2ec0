package com.quavero.room;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import com.quavero.media.YSMediaEngine;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.CPUUtil;
import com.quavero.utils.Tool;
import com.yswebrtc.MediaCodecVideoDecoder;
import com.yswebrtc.MediaCodecVideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import nd.YSLog;
import nd.YSLogPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSRoomInterfaceImpl implements
        YSMediaEngine.Observer,
        NetBroadcastReceiver.NetEvevt,
        RoomListener,
        YSNotificationCenter.NotificationCenterDelegate {

    public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();

    public static String TAG = "YSRoomManagerImpl";

    public YSLogPoint yslogPoint = YSLogPoint.getInstance();

    public int publishCount;
    public int publishTime;
    public ConcurrentHashMap<String, YSWBStatsReport> statsMap;

    /**************************************  room var 开始*********************************************/
    public YSMediaEngine _media = null;//媒体引擎
    public YSRoomInterfaceObserver _cbk = null;//代理

    //房间
    public RoomUser _myself = new RoomUser();//用户自己

    public String _room_uri = null;//房间url
    public String _config_room_uri = null;//信令配置url
    public String _host;
    public int _port;//文档服务器端口
    public String _room_ip = null;
    public String ClassDocServerAddr = null;//白板服务器地址
    public String ClassDocServerAddrBackup = null;//服务器地址备份
    public ArrayList<String> DocServerAddrBackupList = new ArrayList<>();
    public int _room_video_maxbps;

    public SignalConnection signal;//信令

    public String defaultServerName;
    public String routename;

    public int _status;
    public int _mediastatus;
    public HashMap<String, String> publishStream = new HashMap<>();
    /**
     * Keys are peerId for the main stream and peerId + ":yssmall" for the small stream.
     */
    public HashMap<String, String> publishStreamConnectionToStreamId = new HashMap<>();//connectionId -> streamId


    public int _video_codec;
    public HashMap<String, Stream> completedStream = new HashMap<>();//已完成的流

    public static boolean ys_user_secure_socket = true;
    /**
     * -1 removes the publish retry limit.
     */
    public static int ys_max_reconnect_count = -1;
    public int isAudioOnlyRoom = 0;
    public static String recordfilepath = "";

    public static boolean ys_hasWhiteboard = true;


    /**************************************  room var 结束*********************************************/

    private void ackPublishSmallVideo(final Object[] args) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                int errorCode = (int) args[0];
                YSLog.info("publishSmall_Ack errorCode = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (errorCode != 0) {
                    YSLog.error((String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

                    // A limit of -1 means no limit. Otherwise a retry is scheduled while
                    // publishCount <= ys_max_reconnect_count, so a limit of 3 allows retries at
                    // counts 0 to 3, and the next failure reports error 33.
                    if (!(publishCount > ys_max_reconnect_count && ys_max_reconnect_count != -1)) {
                        // Captured now only for the error-31 message. The retry itself re-reads
                        // _myself.peerId when it fires.
                        final String connectionId = _myself.peerId;
                        // Handler() binds to the looper of the thread running this runnable, and
                        // throws on a thread without one. The retry therefore runs on that same
                        // thread after publishTime seconds.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                unpublishStream(_myself.peerId + ":yssmall", "video");
                                if (publishStream.containsKey(_myself.peerId + ":yssmall")) {
                                    publishStream.remove(_myself.peerId + ":yssmall");
                                }
                                // The small stream follows the main stream's publishState. If the
                                // user stopped publishing during the delay, only the cleanup runs
                                // and no republish happens.
                                if (_myself.publishState > 0) {//辅助流的状态根据主流的状态来判断是否发起重连上麦
                                    publishCount++;
                                    // 重新发布
                                    publishStream(_myself.peerId + ":yssmall", "video");

                                    if (_cbk != null) {
                                        _cbk.onError(31, "connectionId = " + connectionId);
                                    }
                                }

                            }
                        }, publishTime * 1000);
                        // Backoff is checked against the count at the time of the error, before
                        // the delayed runnable increments it. Starting from 1 s, the delay doubles
                        // twice, to 4 s, and then stays fixed.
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

                    // args[1] must be a boxed Long or the cast throws. Its decimal text becomes
                    // the stream id stored for the ":yssmall" connection id.
                    String type = "" + ((long) args[1]);
                    publishStreamConnectionToStreamId.put(_myself.peerId + ":yssmall", type);

                    if (_media != null && TextUtils.isEmpty(recordfilepath)) {
                        _media.startLocalSmallMedia();
                    }
                    if (!TextUtils.isEmpty(_myself.peerId) && _media != null) {//自己才生成offer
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
                YSLog.info("publish_Ack errorCode = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (errorCode != 0) {
                    yslogPoint.reportPublishError(_room_uri, "" + errorCode, _myself.peerId);
                    YSLog.error((String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

                    if (!(publishCount > ys_max_reconnect_count && ys_max_reconnect_count != -1)) {
                        final String connectionId = _myself.peerId;
                        // Same retry as the small stream. It also re-applies device state for the
                        // current publishState after republishing.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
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

                    // args[1] must be a boxed Long. Its decimal text becomes the stream id stored
                    // under the user's own peerId.
                    String type = "" + ((long) args[1]);
                    publishStreamConnectionToStreamId.put(_myself.peerId, type);

                    if (_media != null && TextUtils.isEmpty(recordfilepath)) {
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
     * The filename is read only on success, and null is turned into an empty string, so the
     * callback never receives null.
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

    private void ackStopRecordStream(final Object[] args, StreamRecordCallBack back) {

        int errorCode = (int) args[0];
        String recordfilename = "";
        if (errorCode == 0) {
            recordfilename = (String) args[1];

        }
        if (recordfilename == null) {
            recordfilename = "";
        }
        YSLog.info("ackStopRecordStream ret = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        back.callback(errorCode, recordfilename);

    }

    /**
     * Unlike publish retries, this runs on a Timer thread, not through RunOnUIThread. Each failure
     * creates its own Timer, and the task cancels it so the thread ends.
     */
    private void ackSubscribe(final Object[] args, final String streamid) {
        int errorCode = (int) args[0];

        YSLog.info("subscribeError=" + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (errorCode != 0) {
            yslogPoint.reportSubscribeError(_room_uri, "" + errorCode, streamid);
            final Stream stream = getStreamByStreamId(streamid);
            final Timer timer = new Timer();
            if (stream != null) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        unsubscribe(streamid);
                        // The counter increases even for codes 1 and 2, which are unsubscribed but
                        // not subscribed again. Because the increment comes first, the delay
                        // doubles after the third and fourth failures.
                        stream.subCount++;
                        // error codes 1 and 2 are not subscribed again
                        if (errorCode == 1) {
                        } else if (errorCode == 2) {
                        } else {
                            subscribe(streamid);
                        }
                        if (stream.subCount == 3 || stream.subCount == 4) {
                            stream.subTime = stream.subTime * 2;
                        }
                        timer.cancel();
                    }
                }, stream.subTime * 1000);
            }
        } else {
            Object object = args[1];
            // Only a Boolean true payload leads to an offer. Any other success payload is ignored.
            if (object instanceof Boolean) {
                if ((boolean) object) {
                    Stream stream = getStreamByStreamId(streamid);
                    if (stream != null) {
                        // Any successful ack resets the counter and delay to 1 s. This is why
                        // later failures start the backoff afresh.
                        stream.subCount = 0;//只要成功了就能执行这里
                        stream.subTime = 1;
                        if (_media != null) {
                            _media.generateOffer(stream.getExtensionId(), false, stream.isAudio(), stream.isVideo());
                        }
                    }

                }
            }
        }

    }

    private void ackUnPublishScreen(final Object[] args) {
        int errorCode = (int) args[0];
        YSLog.info("unPublishScreen_Ack errorCode = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (errorCode != 0) {

            YSLog.error((String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        } else {
            Object object = args[1];
            if (object instanceof Boolean) {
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
        YSLog.info("unsubscribe_Ack errorCode = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {
            YSLog.error("unsubscribe=" + (String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }


    }

    private void ackUnpublishSmallVideo(final Object[] args) {
        int errorCode = (int) args[0];
        YSLog.info("unpublishSmall_Ack errorCode" + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {
            YSLog.error((String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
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
        YSLog.info("unpublish_Ack errorCode = " + errorCode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {
            YSLog.error((String) args[1], TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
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
     * fps is clamped to 10..30, so 60 becomes 30. The bitrate is derived from the pixel count, for
     * example 640x360 gives 230400.
     */
    private void changeMaxVideoBW(int height, int width, int fps) {
        if (fps < 10) {
            fps = 10;
        } else if (fps > 30) {
            fps = 30;
        }

        this._room_video_maxbps = Tool.getMaxBPS(height * width, fps);
        // Below 200 px height, hardware codecs for the chosen codec are turned off through static
        // calls, and nothing here turns them back on. Codec 0 affects VP8 and codec 2 affects
        // H264.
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
     * Returns 2 unless _status is 6, and returns 3 for an empty peerId or for stateGroup above 1
     * in an audio-only room. Otherwise it returns 0.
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
            if (peerId.equals(_myself.peerId)) {
                isTarget = 1;
                // The comparison reads publishState before onChangeMyPublishStateOnly runs. An
                // unchanged own state is applied locally but not broadcast, while a changed one is
                // also sent as a property.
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
            changeUserProperty(peerId, "__all", "publishstate", new Integer(stateGroup));
        }


        return 0;
    }

    /**
     * Joining proceeds only when status 4 and media status 2 coincide. Status 8 with media status
     * 0 returns to status 0.
     */
    private void checkCurrentStatus() {
        if (_status == 4 && _mediastatus == 2) {
            step4Join();
        } else if (_status == 8 && _mediastatus == 0) {
            setStatus(0);
        }
    }


    /**
     * Resulting devices by state: 1 gives audio, 2 gives video, 3 gives both, and 4 or more gives
     * neither. 0 or below gives audio only. Audio also needs hasAudio, and video needs hasVideo
     * and a non-audio-only room.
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


    final void dealWithConfig(String address, JSONObject config, ClassRoomManagerAsyncHandler cbk) {
        String host = config.optString("signaladdr");
        int port = config.optInt("signalport");//端口
        defaultServerName = config.optString("name");
        if (!TextUtils.isEmpty(defaultServerName)) {
            _myself.properties.put("servername", defaultServerName);
        }
        routename = defaultServerName;

        // Without a secure socket the signalling port is shifted by one, so 8889 becomes 8890.
        if (!ys_user_secure_socket) {
            port = port + 1;
        }
        _config_room_uri = getHttpOrHttps() + host + ":" + port;
        _room_ip = config.optString("change");

        // optString returns an array value as its JSON text. optJSONArray below fills the list
        // only when docaddr is an array.
        if (config.has("docaddr")) {//白板地址
            ClassDocServerAddrBackup = config.optString("docaddr");
        }

        if (config.has("docaddr")) {//白板地址备份
            JSONArray msgList = new JSONArray();
            msgList = config.optJSONArray("docaddr");

            if (msgList != null) {
                // The list is appended to and never cleared here, so repeated calls accumulate
                // entries.
                for (int i = 0; i < msgList.length(); i++) {


                    DocServerAddrBackupList.add(msgList.optString(i));


                }
            }
        }
        if (config.has("webaddr")) {
            _host = config.optString("webaddr");
        }
        if (ys_hasWhiteboard) {
            // ClassDocServerAddr and _port are not set in this method. The notification carries
            // whatever values they already hold.
            YSNotificationCenter.getInstance().postNotificationName(1017, DocServerAddrBackupList, ClassDocServerAddr, ClassDocServerAddrBackup, _host, _port);
        }

    }


    private void emitStreamStatus() {
        // statsMap must be non-null. Stats are sent only when a report exists for the user's own
        // peerId.
        if (statsMap.containsKey(_myself.peerId)) {
            float rate = 0f;
            // CPU usage is sampled only on API 25 and below. Newer versions always report 0.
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

                // An empty stream id is sent when the user has no completed stream yet.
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
        // A string literal is interned, so this lock is shared with every block in the process
        // that synchronizes on "lock".
        synchronized ("lock") {
            if (completedStream.size() == 0) return null;
            for (String key : completedStream.keySet()) {
                Stream s = completedStream.get(key);
                // streamid must be non-null. The first match in HashMap iteration order is
                // returned.
                if (s != null && streamid.equals(completedStream.get(key).getStreamId())) return completedStream.get(key);
            }
            return null;
        }
    }


    /**
     * Reverse lookup from stream id to connection id by linear scan. Returns null for an empty map
     * or empty streamid, and returns an arbitrary key if several map to the same id.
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


}
