package com.quavero.room;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import com.quavero.media.YSMediaEngine;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.AsyncHttpURLConnection;
import com.quavero.utils.Tool;
import com.yswebrtc.MediaCodecVideoDecoder;
import com.yswebrtc.MediaCodecVideoEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import logging.YsLogPoint;
import logging.YsLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSRoomInterfaceImpl implements YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt, RoomListener, YSNotificationCenter.NotificationCenterDelegate {
    public static volatile Context ApplicationContext = null;
    public static String TAG = "YSRoomManagerImpl";
    public SignalConnection signal;
    public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();// 常量
    public YsLogPoint yslogPoint = YsLogPoint.getInstance();

    public ConcurrentHashMap<String, RoomUser> _users = new ConcurrentHashMap<String, RoomUser>();// key：peerid

    public HashMap<String, String> publishStream = new HashMap<>();

    public HashMap<String, Stream> completedStream = new HashMap<>();// 完整流集合

    public YSMediaEngine _media = null;
    public YSRoomInterfaceObserver _cbk = null;
    public RoomUser _myself = new RoomUser();
    public boolean enableDual;

    public int _status;// 房间状态
    public int _mediastatus;// 媒体引擎状态
    public int connectTime = 0;
    public int _room_type = 0;
    public JSONObject _room_properties = null;
    public int _room_video_width = 320;
    public int _room_video_height = 320;
    public int _room_video_fps;
    public int _room_video_maxbps, _room_screen_maxbps;
    public int _video_codec;// 视频编码类型
    public int screenWidth, screenHeight; // 分享屏幕宽高
    public boolean isFirstConfig;

    public static boolean ys_hasWhiteboard = true;
    public static boolean ys_auto_close_camera = false;
    public static String recordfilepath = "";
    public ArrayList<Service> services;
    public String defaultServerName;

    /**
     * _cbk is checked again inside the runnable because it may be cleared before the UI thread
     * runs it.
     */
    @Override
    public void CameraLost(final String msg) {
        yslogPoint.logFailure("FAIL_VIDEODEVICE", msg);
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

    /**
     * Sends a mute update for every stream except my own, keyed by peer id. Video is always false
     * here. If building the JSON throws, the partly built message is still sent.
     */
    public void enableOtherAudio(boolean isMute) {
        YsLogger.log("enableOtherAudio  isMute = " + isMute, TAG,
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

    /**
     * Marks only the service whose name matches as default and clears all others. With no match,
     * none is default. services must not be null.
     */
    public void changeDefaultServer(String defaultServer) {
            this.defaultServerName = defaultServer;
        for (int i = 0; i < services.size(); i++) {
            services.get(i).setDefault(services.get(i).getServiceName().equals(defaultServer));
        }
    }

    /**
     * Returns 2 when the status is not 6 and 3 for a missing key or value. toid must not be null.
     * A "publishstate" value must be an Integer, or the cast throws.
     */
    public int changeUserProperty(String toid, String fromid, String key, Object value) {

        if (_status != 6) {
            return 2;
        }
        if (key == null || key.isEmpty() || value == null) {
            return 3;
        }
        // The local publish state is applied before the request is sent, without waiting for the
        // server.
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

        YsLogger.log("changeUserProperty=" + json.toString(), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("setProperty", null, json);
        return 0;
    }

    /**
     * Returns 2 when the status is not 6. name must not be null. Deleting "ClassBegin" also logs
     * the end event after the message is sent.
     */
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

        YsLogger.log("delMsg=" + json.toString(), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("delMsg", null, json);

        if (name.equals("ClassBegin")) {
            yslogPoint.logEvent("EVENT_END", null, null, null, null, null);
        }

        return 0;
    }

    /**
     * The media status is set to 3 before the tracks stop. The audio track, local media and engine
     * are closed before the fields are reset.
     */
    public void destroy() {
        if (ysRoomConstant != null) {
            ysRoomConstant.destroy();
        }
        if (yslogPoint != null) {
            yslogPoint.release();
        }
        if (_media != null) {
            setMediaStatus(3);
            _media.stopLocalAudioTrack();
            _media.stopLocalMedia();
            _media.close();
        }
        resetVariables();
    }

    /**
     * The "id" field carries {"roles": [...]} instead of a peer id. An empty role array matches
     * nobody locally but is still sent.
     */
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
        // The local publish state changes only if my role is in the list. The value must be an
        // Integer.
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

        YsLogger.log("changeUserPropertyByRole=" + json.toString(), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("setProperty", null, json);
        return 0;
    }

    /**
     * Like changeUserPropertyByRole, but "id" holds {"ids": [...]}. ids must not be null.
     */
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

        YsLogger.log("batchChangeUserProperty=" + json.toString(), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("setProperty", null, json);
        return 0;

    }

    /**
     * Without an engine this returns an empty array, never null.
     */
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

        YsLogger.log("emit_evictParticipant" + tojson.toString(), TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("evictParticipant", null, tojson);
        return 0;
    }

    public void enableSendMyVoice(boolean enable) {
        enableLocalAudio(enable);
    }

    /**
     * Returns 3 when the value is unchanged. The field is stored before the status check, so a
     * return of 2 still leaves the new setting in place, and a later call with the same value
     * returns 3.
     */
    public int enableDualStream(boolean enableDual) {
        if (this.enableDual == enableDual) {
            return 3;
        }
        this.enableDual = enableDual;
        // Enabling only takes effect at 921600 pixels or more, which is 1280x720. Disabling is
        // always sent when the status is 6.
        if (_room_video_width * _room_video_height >= 921600 || !enableDual) {
            if (_status == 6) {
                if (enableDual) {
                    // The small stream is published only if the user is already publishing.
                    // Otherwise only the flag changes.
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

    /**
     * While dual stream is on, the small stream follows the main stream's audio state.
     * enableLocalVideo below does the same for video.
     */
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



    /**
     * Returns 0 even when nothing changed. The local flag and device check come before the
     * property broadcast to "__all" and the device-disable message.
     */
    public int disableLocalVideo(boolean isDisable) {
        YsLogger.log("disableLocalVideo isDisable = " + isDisable, TAG,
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
        YsLogger.log("disableLocalAudio isDisable = " + isDisable, TAG,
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

        // Only streams without a :media, :screen or :file suffix are refused when the user is not
        // being watched. Share streams always go on to unsubscribe.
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

            YsLogger.log("unsubscribe streamId = " + streamId + json.toString(), TAG,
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

            // The watch state is reset whichever share callback fired.
            vipuser.watchStatus = 0;
        }

        return 0;
    }

    /**
     * Runs on the UI thread. With _mediastatus 2 the existing engine is configured and checked
     * right away. Otherwise the engine is created or given the local id, and connectTime counts
     * the attempt.
     */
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

                        // Local media is started early only when there is no record file path and
                        // the camera is not set to close automatically.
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

    /**
     * Both outcomes are handled on the UI thread. Result 0 stores the room properties. Video
     * settings are applied only when width, height and frame rate are all non-zero.
     */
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
                                        // A playback observer hears only about success here. A
                                        // response that fails to parse reaches no callback.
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
                                // HTTP errors are reported with result 1.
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

    /**
     * Picks a row of YSRoomConstant.VIDEO_DEFINES and clamps fps. The base index is min(2,
     * videoType) + 1, so videoType 2 or more gives 3. When client > 0 and subject >= 2 the index
     * drops by one and is clamped to 1..2 if "maxvideo" <= 7, else to 0..2. For example, videoType
     * 2 with maxvideo 6 gives 3, then 2. That branch reads _room_properties, so it must already be
     * set.
     */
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
        // Frame rate is held to 10..30. For example, 5 becomes 10 and 60 becomes 30.
        if (frame < 10) {
            _room_video_fps = 10;
        } else if (frame > 30) {
            _room_video_fps = 30;
        } else {
            _room_video_fps = frame;
        }
        // The bitrate is computed before the 1080p cap below. For example, 1920x1080 at 30 fps
        // gets the 30 fps bitrate but then runs at 22 fps.
        _room_video_maxbps = Tool.getMaxBPS(_room_video_width * _room_video_height, _room_video_fps);
        if (_room_video_width * _room_video_height == 1920 * 1080) {
            // 1080p 帧率上限为 22
            _room_video_fps = _room_video_fps > 22 ? 22 : _room_video_fps;
        }
        // These are static codec switches. Nothing here turns them back on for a later, larger
        // profile.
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

    /**
     * Scales the display so its short side is at most 720, keeping the aspect ratio and
     * truncating. For example, 2400x1080 becomes 1600x720 and 1080x2400 becomes 720x1600. A square
     * screen takes the portrait branch. ApplicationContext must be set before this runs.
     */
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

    /**
     * Notification 1023 continues to the connect step only during the first configuration.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == 1023) {
            if (isFirstConfig)
                step3Connect();
        }
    }
}
