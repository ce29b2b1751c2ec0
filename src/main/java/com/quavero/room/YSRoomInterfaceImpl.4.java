package com.quavero.room;
import android.content.Context;
import android.text.TextUtils;
import com.quavero.media.YSMediaEngine;
import com.quavero.media.entity.YSIceCandidate;
import com.quavero.room.entity.YS_VIDEO_STREAM_TYPE;
import com.quavero.signaling.RoomListener;
import com.quavero.utils.AppRTCUtils;
import com.quavero.utils.CompanyConfigUtil;
import com.quavero.utils.StreamUtil;
import com.quavero.utils.Tool;
import com.quavero.utils.YSSPUtils;
import com.yswebrtc.SessionDescription;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import logging.LineLogger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room implementation that receives callbacks from the media engine, the network receiver, the
 * signaling layer and the notification centre. It keeps users in _users and streams in two maps:
 * m_streamid_to_connectionid holds every known stream and completedStream holds those that have
 * reported "ready", keyed by extension id.
 */
public class YSRoomInterfaceImpl implements YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt,
        RoomListener, YSNotificationCenter.NotificationCenterDelegate {

    /**
     * 默认设置
     * <p>
     * 是否有白板
     */
    public static boolean ys_hasWhiteboard = true;
    public static String TAG = "YSRoomManagerImpl";

    /**
     * 账号sdk的ApplicationContext
     */
    public volatile static Context ApplicationContext;

    /**
     * 房间内常量值
     */
    public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();

    /**
     * 成员会话数组(roomUserID -> $usr)
     */
    public ConcurrentHashMap<String, RoomUser> _users = new ConcurrentHashMap<String, RoomUser>();

    /**
     * 成员连接(connectionID -> streamId)
     */
    public HashMap<String, String> publishStreamConnectionToStreamId = new HashMap<String, String>();

    public HashMap<String, Stream> completedStream = new HashMap<String, Stream>();

    public HashMap<String, Stream> m_streamid_to_connectionid = new HashMap<String, Stream>();

    // 底层
    public YSMediaEngine _media = null;
    // 回调
    public YSRoomInterfaceObserver _cbk = null;
    // 本地会话
    public RoomUser _myself = new RoomUser();
    /**
     * 房间属性
     */
    public JSONObject _room_properties = null;

    /**
     * 房间IP (用于sdp ice 替换)
     */
    public String _room_ip = null;

    public int _room_screen_maxbps;//屏幕共享最大码率
    public boolean isBigRoom;
    public int publishCount;
    public int publishTime;
    public int isAudioOnlyRoom;
    public int audiobitrate;
    public HashSet<String> audioPlaySet;

    /**
     * 远端默认视频流类型
     */
    public static YS_VIDEO_STREAM_TYPE remoteDefaultVideoStreamType = YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_BIG;


    /**
     * 处理远端消息，信息流等等消息操作
     */
    private void onRemoteMessage(boolean isPublish, boolean isPub, Map<String, Object> _message, JSONObject ysproperties) {
        // Missing id, name, fromID or associated ids become empty strings, so the name checks
        // below never see null.
        String id = "";
        String name = "";
        if (_message.containsKey("id"))
            id = _message.get("id").toString();

        if (_message.containsKey("name"))
            name = _message.get("name").toString();

        // A recordts of -1 means the message carried none. Only a real value is copied into the
        // data, and only when the data is a HashMap.
        Object obj = _message.containsKey("recordts") ? _message.get("recordts") : -1;
        long recordts = Tool.toLong(obj);
        obj = _message.get("data");
        if (name.equals("ClassBegin")) {
            if (obj != null)
                LineLogger.log("onRemoteMessage data = " + obj.toString(), TAG , Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        if (recordts != -1 && obj != null && obj instanceof HashMap) {
            ((HashMap) obj).put("recordts", recordts);
        }

        // ts falls back to 0 when it is absent or not a Number.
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
                // On publish the mode becomes 1 if it was 0 or isPub is false; otherwise it keeps
                // its value. For example, 2 with isPub true stays 2, and 2 with isPub false
                // becomes 1.
                isAudioOnlyRoom = (isAudioOnlyRoom == 0 || !isPub) ? 1 : isAudioOnlyRoom;
                if (_myself.publishState > 0) {
                    changeUserPublish(_myself.peerId, 1);
                    if (_cbk != null) {
                        _cbk.onInfo(1503, "sdk change publishstate");
                    }
                }
                // A shared media stream that carries video is stopped while the room is audio
                // only.
                Stream media = StreamUtil.getStreamByType(m_streamid_to_connectionid, "media", "lock");
                if (null != media) {
                    if (media.isVideo()) {
                        stopShareMedia();
                    }
                }
            } else {
                // Deleting the message always sets the mode to 2, and a publishing local user is
                // moved to publish state 3.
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
        // The whiteboard notification is posted before the observer callbacks.
        if (ys_hasWhiteboard)
            YSNotificationCenter.getInstance().postNotificationName(1004, isPublish, id,
                    name, datats, obj, isPub, fromID, associatedMsgID, associatedUserID, ysproperties);
        if (_cbk != null) {
            if (isPublish) {
                // Both overloads are called, so an observer that implements both receives the
                // message twice.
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
        // The stream is looked up in completedStream before it is removed from both maps at the
        // end. The removal has to stay last.
        JSONObject peer = (JSONObject) params[0];
        String streamId = peer.optString("id");
        LineLogger.log("++++++onRemoveStream streamid=" + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        unsubscribeFromPeer(peer);
        if (hasStream(completedStream, streamId)) {
            Stream stream = getCompletedStreamByStreamId(streamId);
            String peerId = stream.getExtensionId();
            String extensionId = stream.getExtensionId();
            String tag;
            // Extension ids look like "peer" or "peer:tag". "u1:screen" gives peerId u1 and tag
            // "screen". "u1:yssmall" gives tag null, and a bare "u1" gives tag "".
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
                setRemoteVideoStreamType_i(YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_BIG, peerId, tag, false);
            }
            audioPlaySet.remove(stream.getExtensionId());
            // In a big room, a non-publishing remote user whose role is not 0 or 1 is dropped. The
            // key is the extension id, so this only matches when the removed stream is the user's
            // bare peer id.
            if (isBigRoom && user != null) {
                int role = user.role;
                if (role != 0 && role != 1 && !user.peerId.equals(_myself.peerId) && user.publishState == 0) {
                    _users.remove(stream.getExtensionId());
                }
            }
        }
        // These removals run even when the stream never completed.
        removeStreamByStreamId(m_streamid_to_connectionid, streamId);
        removeStreamByStreamId(completedStream, streamId);
    }

    private void onRoomConnectError(Object[] params) {
        LineLogger.log("Error connecting = " + (params != null ? Arrays.asList(params) : ""), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    private void onSetProperty(Object[] params) {
        JSONObject peer = (JSONObject) params[0];
        String peerId = peer.optString("id");
        String from = peer.optString("fromID");
        if (peer.has("properties")) {
            JSONObject properties = peer.optJSONObject("properties");
            LineLogger.log("onSetProperty peerId = " + peerId + " fromId = " + from + " properties = " + properties.toString(), TAG , Thread.currentThread().getStackTrace()[2].getLineNumber());

            RoomUser user = _users.get(peerId);
            // The local user is always taken from _myself, and its publish state change is applied
            // before the null check below.
            if (_myself.peerId.equals(peerId)) {
                user = _myself;
                if (properties.has("publishstate")) {
                    int publishstate = properties.optInt("publishstate");
                    onChangeMyPublishState(publishstate);
                }
            }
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
                // The old main camera tag is read before the property is overwritten, because the
                // stream whose audio is stopped is found with the old tag.
                String mainCameraTag = (String) user.properties.get("ys_maincamera");
                String mainCamera = properties.optString("ys_maincamera");//新的ys_maincamera
                if (!TextUtils.isEmpty(mainCamera)) {
                    Stream stream = completedStream.get(user.peerId + ":" + mainCameraTag);  //修改老的 oldMainCamera
                    if (stream != null) {
                        if (stream.isMuteAudio()) {
                        } else {
                            // Audio is stopped and restarted around the property change, so
                            // playback follows the new main camera.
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
                // Removed even when the new value is empty. It is therefore neither copied by the
                // loop below nor passed to listeners in accept.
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

            // Every remaining key is stored on the user before the status checks, because
            // audioStatus(), videoStatus() and getpublishstate() read these properties.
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

                        // Keys are "publishstate" or "publishstate:tag". The tag is everything
                        // after the first colon, so "publishstate:screen" gives "screen".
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
                                // Only the untagged key updates user.publishState. The cast
                                // expects the stored value to be an Integer.
                                user.publishState = (int) user.properties.get("publishstate");
                            }
                            // A tag whose state is none has its connection closed, except the
                            // local user's own untagged connection.
                            if (user.getpublishstate(tag) == RoomUser.PUBLISH_STATE_NONE)
                                if (_media != null)
                                    if (!connctionID.equals(_myself.peerId))
                                        _media.closeConnection(connctionID);

                            if (audioPublished != 0 || videoPublished != 0 || _media == null || _media.getConnection(connctionID) != null) {
                                // Because && binds tighter than ||, a videoStatus of 0 passes on
                                // its own. A status of 1 needs a live, completed connection.
                                if (_media != null && _media.getConnection(connctionID) != null && completedStream.containsKey(connctionID) && videoStatus == 1 || videoStatus == 0) {
                                    // Publish state 4 forces the callback even when the status is
                                    // unchanged.
                                    if (videoPublished != videoStatus || user.getPublishState() == 4) {
                                        if (!TextUtils.isEmpty(tag)) {
                                            _cbk.onUserVideoStatus(user.peerId, videoStatus, tag);
                                        } else {
                                            _cbk.onUserVideoStatus(user.peerId, videoStatus);
                                        }

                                        user.properties.put(videoKey, videoStatus);
                                    }
                                }

                                if (_media != null && _media.getConnection(connctionID) != null && completedStream.containsKey(connctionID) && audioStatus == 1 || audioStatus == 0 || user.getPublishState() == 4) {
                                    if (audioPublished != audioStatus || user.getPublishState() == 4) {
                                        _cbk.onUserAudioStatus(user.peerId, audioStatus);
                                        user.audioPublished = audioStatus;
                                    }
                                }
                            }
                        }
                    }
                    // The general property callback fires after the per-status callbacks.
                    _cbk.onUserPropertyChanged(user, accept, from);

                    //后台变更服务器 客户端收到后自动切换服务器
                    if (user.peerId.equals(_myself.peerId) && accept.containsKey("servername") && !from.equals(_myself.peerId)) {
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
        // Handles the signaling types "ready", "answer" and "candidate". Each one resolves a
        // stream id, falling back to peerId, and then resolves the connection id the media engine
        // uses.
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
                    LineLogger.log("onSignalingMessage----ready streamId = " + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    Stream stream = null;
                    if (hasStream(m_streamid_to_connectionid, streamId)) {
                        stream = getStreamByStreamId(streamId);
                        if (stream != null)
                            msg_session = stream.getExtensionId();
                    }

                    // Messages for unknown streams are dropped.
                    if (TextUtils.isEmpty(msg_session) || stream == null)
                        return;
                    String tempUserId = msg_session;
                    if (msg_session.indexOf(":") != -1) {
                        tempUserId = msg_session.substring(0, msg_session.indexOf(":"));
                    }
                    RoomUser user = _users.get(tempUserId);

                    // The local stream resets the publish counters. A remote stream is marked
                    // connected instead.
                    if (tempUserId.equals(_myself.peerId)) {
                        publishTime = 1;
                        publishCount = 0;
                    } else {
                        stream.isConnected = true;
                        stream.subTime = 1;
                    }
                    // From here on the stream counts as completed, and it is looked up by
                    // extension id.
                    completedStream.put(msg_session, stream);
                    // If the local user is no longer publishing when its own stream becomes ready,
                    // its video is unpublished again.
                    if (msg_session.equals(_myself.peerId)) {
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
                        // Every ready stream, local or remote, reports udpstate 1 for the local
                        // user.
                        changeUserProperty(_myself.peerId, "__all", "udpstate", 1);
                        // Suffix decides the event: media, screen and file have their own
                        // callbacks, and every other stream updates the user's audio and video
                        // status.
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
                            if (tempconnectionId.indexOf(":") != -1) {
                                String[] array_tempconnectionId = tempconnectionId.split(":");
                                msg_peerId = array_tempconnectionId[0];
                                if (array_tempconnectionId.length > 1) {
                                    attr_key = array_tempconnectionId[1];
                                } else {
                                    LineLogger.log("onSignalingMessage -- ready -- tempconnectionId = " + tempconnectionId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                                }
                            } else {
                                msg_peerId = user.peerId;
                            }
                            // Switches to the small stream when small is the default or the user
                            // already chose small for that connection.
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

                            // A small stream never emits status changes, and a screenshot stream
                            // never changes audio status.
                            if (!msg_session.endsWith(":yssmall")) {
                                if (videoPublished != videoStatus) {
                                    if (!TextUtils.isEmpty(attr_key)) {
                                        _cbk.onUserVideoStatus(msg_peerId, videoStatus, attr_key);
                                    } else {
                                        _cbk.onUserVideoStatus(msg_peerId, videoStatus);
                                    }


                                    user.properties.put(videoKey, videoStatus);
                                }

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
                    LineLogger.log("onSignalingMessage----answer streamId = " + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    // Answers for the local user's published streams are matched by stream id
                    // value. All others are matched through the subscribed stream's extension id.
                    if (publishStreamConnectionToStreamId.containsValue(streamId)) {//发布流返回answer
                        msg_session = getConnectionIdByStreamId(publishStreamConnectionToStreamId, streamId);
                    } else {
                        Stream currentStream = getStreamByStreamId(streamId);
                        if (currentStream != null)
                            msg_session = currentStream.getExtensionId();
                    }
                    if (TextUtils.isEmpty(msg_session))
                        return;
                    // Only the local screen share gets the screen bandwidth cap.
                    if (!TextUtils.isEmpty(msg_session) && msg_session.equals(_myself.peerId + ":screen")) {
                        sdp = updateBandwidthRestriction(sdp, _room_screen_maxbps);
                    }
                    if (_room_ip != null && !TextUtils.isEmpty(_room_ip)) {
                        // Every dotted-quad address in the SDP is replaced by the room IP, not
                        // just the connection lines.
                        String regex = "(\\d+\\.){3}\\d+";
                        sdp = sdp.replaceAll(regex, _room_ip);
                    }
                    //按配置修改音频码率
                    if (CompanyConfigUtil.getChairmanConfigure(_room_properties, 91)) {

                        String minPtimeValue = "a=rtpmap:111 opus/48000/2\n" +
                                "a=fmtp:111 minptime=10;useinbandfec=1;maxaveragebitrate=128000;maxplaybackrate=48000;stereo=1";
                        // audiobitrate is taken as kbps, so 64 becomes 64000 and replaces the
                        // default 128000.
                        if (audiobitrate != 0) {
                            audiobitrate = audiobitrate * 1000;
                            minPtimeValue = minPtimeValue.replace("128000", audiobitrate + "");
                        }
                        sdp = sdp.replace("a=rtpmap:111 opus/48000/2", minPtimeValue);
                    }
                    LineLogger.log("onSignalingMessage----answer", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    // The answer is applied to the connection id, not to the stream id.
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
                    String str_candidate = canObj.optString("candidate");
                    // 忽略IPv6和TCP候选
                    if (Pattern.matches(".+ ([\\da-fA-F]{0,4}:){5,7}[\\da-fA-F]{0,4} .+", str_candidate))
                        return;
                    // Any candidate containing "TCP" is also ignored.
                    if (str_candidate.indexOf("TCP") >= 0)
                        return;
                    if (_room_ip != null && !TextUtils.isEmpty(_room_ip)) {
                        String regex = "(\\d+\\.){3}\\d+";
                        str_candidate = str_candidate.replaceAll(regex, _room_ip);
                    }

                    // sdpMLineIndex arrives as text. A non-numeric value makes parseInt throw.
                    YSIceCandidate _candidate = new YSIceCandidate(str_candidate, canObj.optString("sdpMid"), Integer.parseInt(canObj.optString("sdpMLineIndex")));

                    String streamId = msg.optString("streamId", "");
                    if (streamId.isEmpty()) {
                        streamId = msg.optString("peerId");
                    }
                    LineLogger.log("onSignalingMessage----candidate streamId = " + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    // Candidates are routed the same way as answers.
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

}
