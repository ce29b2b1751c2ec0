package com.quavero.room;

import com.quavero.media.YSMediaEngine;
import com.quavero.media.entity.IceState;
import com.quavero.media.entity.YSIceCandidate;
import com.quavero.room.bean.FailCountStruct;
import com.quavero.room.bean.YSBaseStatsReport;
import com.quavero.room.entity.YS_VIDEO_TYPE;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.Tool;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import logging.YSLogPoint;
import logging.YSLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSRoomInterfaceImpl implements YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt, RoomListener,
        YSNotificationCenter.NotificationCenterDelegate {

    public static String TAG = "YSRoomManagerImpl";

    public static boolean autoSubscribeAV;
    public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();
    public static boolean ys_hasWhiteboard = true;
    public YSLogPoint yslogPoint = YSLogPoint.getInstance();
    public int publishTime;                // 发布互动流延时
    public int smallPublishTime;          // 发布小流延时
    public int screenPublishTime;          // 发布屏幕共享流延时
    public int publishCount;               // 发布重试次数

    public ConcurrentHashMap<String, FailCountStruct> failCountMap; // ICE 失败计数
    public ConcurrentHashMap<String, YSWBStatsReport> statsMap;
    public ConcurrentHashMap<String, JSONArray> frameRateBadCountMap;
    public boolean isHurrySend;
    public boolean enableDual;

    // 定义信令对象
    public SignalConnection signal;
    // 发布流列表
    public HashMap<String, String> publishStream = new HashMap<>();
    public HashMap<String, String> publishStreamConnectionToStreamId = new HashMap<>();
    public HashMap<String, Stream> completedStream = new HashMap<>();
    // 连接号流列表
    public HashMap<String, Stream> m_streamid_to_connectionid = new HashMap<>();
    // 媒体实体
    public YSMediaEngine _media = null;
    // 回调接口
    public YSRoomInterfaceObserver _cbk = null;
    // 房间内自己的信息
    public RoomUser _myself = new RoomUser();
    // Room uri
    public String _room_uri = null;
    // Room 在线状态
    public int _status;

    @Override
    public void onFirstVideoFrame(String streamid, int width, int height, int degrees) {
        if (_cbk != null) {
            // Suffixes are stripped to find the user id. An id that still contains ':' afterwards
            // is reported with uid and stream type. A plain id is reported as the main video and
            // is also sent to the whiteboard.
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
        // A frame on one layer (big or small) stops playback of the other layer of the same
        // stream. Example: the first frame of "u1:yssmall" for a user who chose small mutes "u1"
        // and removes its renderer.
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
                        // Each report at 3 fps or less on an unmuted, completed video stream
                        // appends the current timestamp to that connection's list. The list is
                        // only created on first use.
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
                    // Audio and video reports carry over between loop iterations. A level of 4 or
                    // more in either one sets isHurrySend, and nothing here clears it.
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
                        // The timestamps must be stored as Double, or the cast throws.
                        statsReport.audiotimestamp = (Double) temp.get("audioTimestamp");
                    }
                    if (temp.containsKey("videoTimestamp")) {
                        statsReport.videotimestamp = (Double) temp.get("videoTimestamp");
                    }
                    // The entry is overwritten on every iteration, so the last one holds the
                    // latest audio and video report seen in this batch.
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
        // Stack frame [2] is the caller of this method, so the log records the caller's line
        // number.
        YSLogger.log("onIceCandidate " + connectionid, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // 仅在状态为 6 时处理
        if (_status != 6) {
            return;
        }
        // 流ID
        String streamid = null;
        // A connection id that starts with our own peerId and does not end in ":media" is one of
        // our publish connections and maps through publishStreamConnectionToStreamId. Any other id
        // must be a known subscription. An id found in neither is ignored.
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
            // The candidate is sent as an SDP attribute line, so it gets the "a=" prefix.
            // sdpMLineIndex above is sent as a string, not a number.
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
        // The status check runs inside the posted task, so it reflects the room state when the UI
        // thread gets to it.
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
                    // If the connection is not in m_streamid_to_connectionid, HashMap stores null
                    // under this key, so completedStream.get can return null for a completed
                    // connection.
                    Stream stream = m_streamid_to_connectionid.get(connectionid);
                    completedStream.put(connectionid, stream);
                    if (connectionid.equals(_myself.peerId)) {
                        checkDevice(_myself.publishState);
                    }
                    // Without auto-subscribe, each completed remote connection triggers an
                    // "updatestream" message whose muteStream config carries video and audio set
                    // to false. Our own and ":media" connections are skipped.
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
                        // Remote failures are keyed by the stream's extension id, and the struct's
                        // streamid field holds the connection id.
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
                        // TimerTask code runs on the Timer's thread, so listener callbacks inside
                        // it are posted back with RunOnUIThread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                publishCount++;
                                // The old connection is torn down before publishing again, so the
                                // same stream id never has two live publish connections.
                                unpublishStream(_myself.peerId, "video");
                                // publishState is read when the timer fires, not when the failure
                                // arrived. A user who stopped publishing during the wait is
                                // unpublished but not republished.
                                if (_myself.publishState > 0) {
                                    yslogPoint.logPublish(_room_uri, "ICE_DISCONNECTED", _myself.peerId);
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
                                // The delay doubles only on the 3rd and 4th retry. With
                                // publishTime 1, successive retries wait 1, 1, 1, 2, 4 s and then
                                // stay at 4.
                                if (publishCount == 3 || publishCount == 4) {
                                    publishTime = publishTime * 2;
                                }
                                // Each failure creates its own Timer. Cancelling it after the
                                // single run ends that Timer's background thread.
                                timer.cancel();
                            }
                        }, publishTime * 1000);


                        // This is checked when the failure arrives, before the pending timer
                        // increments publishCount. So error 32 is raised whenever the count is 0,
                        // 3, 6 and so on at that moment.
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
                                // The delay doubles while it is below 4, so 1 becomes 2 then 4 and
                                // stays there. A start of 3 would become 6.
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
                                // The small stream is only republished when dual streams are
                                // enabled. The delay below still grows either way.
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
                                // Remote streams are unsubscribed at once and resubscribed after
                                // subTime seconds. Error 41 is reported immediately, without
                                // waiting for the retry.
                                unsubscribe(connectionId);
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        yslogPoint.logSubscribe(_room_uri, "ICE_DISCONNECTED", connectionId);
                                        subscribe(connectionId);

                                        // The per-stream resubscribe delay follows the same rule
                                        // as the publish retries: it doubles while below 4
                                        // seconds.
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
}
