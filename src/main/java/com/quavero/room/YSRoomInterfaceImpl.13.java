package com.quavero.room;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import com.quavero.media.YSMediaEngine;
import com.quavero.room.entity.YS_VIDEO_STREAM_TYPE;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.StreamUtil;
import com.quavero.utils.Tool;
import com.yswebrtc.MediaCodecVideoDecoder;
import com.yswebrtc.MediaCodecVideoEncoder;
import com.yswebrtc.RendererCommon;
import com.yswebrtc.VideoRenderer;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import logging.YSLogPoint;
import logging.YSLog;
import org.json.JSONException;
import org.json.JSONObject;

public class YSRoomInterfaceImpl implements
        YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt, RoomListener,
        YSNotificationCenter.NotificationCenterDelegate {

    public static String                                        TAG                             = "YSRoomManagerImpl";
    public String                                               _room_id                        = null;
    public int	         										_status;
    public RoomUser										        _myself                       	= new RoomUser();
    public int										            _room_video_width               = 320;
    public int										            _room_video_height              = 320;
    public int										            _room_video_fps;
    public int										            _room_video_maxbps;
    public int                                                  _video_codec;

    public SignalConnection                                     signal;
    public YSMediaEngine										_media			        = null;
    public boolean                                              isControlMedia;
    /**
     * Keys are a peerId or "peerId:cameraId", either with ":yssmall" appended for the small
     * stream.
     */
    public HashMap<String, Stream>                              completedStream                       = new HashMap<>();
    public YSRoomConstant                                       ysRoomConstant                  = YSRoomConstant.getInstance();
    public YSLogPoint                                           yslogPoint                      = YSLogPoint.getInstance();

    public int          resultW=0;
    public int          resultH=0;
    public int          resultFps=0;

    public HashMap<Integer, MediaPlayer> mediaPlayers;
    public HashMap<Integer, Timer> playerTimers;
    public int audioID;
    public int changeUserProperty(String from, String to, HashMap<String, Object> properties) {
        // Return codes used throughout are 2 when the room status is not 6, 3 for bad arguments,
        // and 0 once the message is handed to signaling.
        if (_status != 6) {
            return 2;
        } else if (properties == null || properties.size() == 0) {
            return 3;
        }
        // The own publish state is applied locally before the request goes out, and only when from
        // is this user's peerId. from must be non-null, and a "publishstate" value must be an
        // Integer.
        if (from.equals(_myself.peerId) && properties.containsKey("publishstate")) {
            onChangeMyPublishStateOnly((Integer) properties.get("publishstate"));
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", from);
        map.put("toID", to);
        map.put("properties", properties);
        JSONObject data = new JSONObject(map);
        YSLog.log("changeUserProperty=" + data.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("setProperty", null, data);
        return 0;
    }

    public int pubMsg(String name, String toId, String senderId, Object data, boolean save,
                      String associatedMsgID, String associatedUserID, HashMap<String, Object> properties) {
        if (_status != 6) {
            return 2;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("name", name);
        info.put("id", toId);
        info.put("toID", senderId);
        info.put("data", data);
        info.put("version", 1);
        if (properties != null) {
            // Extra properties are copied after the fixed keys, so a property named "name", "id"
            // or "data" replaces the value set above.
            for (String key: properties.keySet()) {
                info.put(key, properties.get(key));
            }
        }
        if (!save){
            // The presence of the "do_not_save" key marks the message as not stored.
            info.put("do_not_save", "");
        }
        if (associatedMsgID != null){
            // An empty ID is left out, the same as null.
            if (!associatedMsgID.isEmpty()) info.put("associatedMsgID", associatedMsgID);
        }
        if (associatedUserID != null) {
            if (!associatedUserID.isEmpty()) info.put("associatedUserID", associatedUserID);
        }
        JSONObject msg = new JSONObject(info);
        YSLog.log("pubMsg" + msg.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("pubMsg",null,msg);
        return 0;
    }

    public int pubMsg(String name, String toId, String senderId, Object data, boolean save,
                      long expiresabs) {
        if (_status != 6) {
            return 2;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("name", name);
        info.put("id", toId);
        info.put("toID", senderId);
        info.put("data", data);
        info.put("expiresabs", expiresabs);
        if (!save){
            info.put("do_not_save", "");
        }
        JSONObject msg = new JSONObject(info);
        YSLog.log("pubMsg" + msg.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("pubMsg",null,msg);
        // This overload and the next report EVENT_BEGIN for "ClassBegin", after the message is
        // sent.
        if (name.equals("ClassBegin")) {
            yslogPoint.reportEvent("EVENT_BEGIN",null,null,null,null,null);
        }
        return 0;
    }

    public int pubMsg(String name, String toId, String senderId, Object data, boolean save,
                      long expiresabs, long expires) {
        if (_status != 6) {
            return 2;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("name", name);
        info.put("id", toId);
        info.put("toID", senderId);
        info.put("data", data);
        // -1 means no absolute expiry and omits that key. "expires" is always sent.
        if (expiresabs!=-1) {
            info.put("expiresabs", expiresabs);
        }
        info.put("expires", expires);
        if (!save){
            info.put("do_not_save", "");
        }
        JSONObject msg = new JSONObject(info);
        YSLog.log("pubMsg" + msg.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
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
        // The seconds value is sent in the "reason" field.
        info.put("reason", timeInSecond);
        JSONObject msg = new JSONObject(info);
        YSLog.log("evictUser" + msg.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("evictParticipant", null, msg);
        return 0;
    }

    public int sendMessage(String message, String toId, Map<String, Object> extras) {
        YSLog.log("sendMessage toId = " + toId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        JSONObject msg = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            // Extras go into the body before "msg", so an extras key named "msg" is overwritten by
            // the message text. The body travels as a JSON string, not as a nested object.
            if (extras != null) {
                for (String key : extras.keySet()) {
                    body.put(key, extras.get(key));
                }
            }
            body.put("msg", message);
            msg.put("message", body.toString());
            // An empty or null toId is sent as "__all".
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
        // Clamps the room fps to 10..30, so 5 becomes 10, 24 stays 24 and 60 becomes 30.
        if (maxFps < 10) {
            fps = 10;
        } else if (maxFps <= 30) {
            fps = maxFps;
        }
        _room_video_fps = fps;
        // The bitrate is computed from the fps before the 1920x1080 cap below, so a 1080p room
        // asking 30 fps keeps the 30 fps bitrate while its fps drops to 22.
        _room_video_maxbps = Tool.getMaxBPS(_room_video_width * _room_video_height, _room_video_fps);
        // 1920x1080 is limited to 22 fps
        if (_room_video_width * _room_video_height == 2073600 && _room_video_fps > 22) {
            _room_video_fps = 22;
        }
        // small videos fall back to software codecs
        if (_room_video_width < 200) {
            // Codec 0 turns off VP8 hardware encoding and decoding, and codec 2 turns off H.264.
            // Any other codec value leaves hardware codecs as they are.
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
        YSLog.log("setVideoProfile width = " + profile.width + "  height = " + profile.height + " fps = " + profile.maxfps,
                TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        int width = profile.width;
        resultW = width;
        int height = profile.height;
        resultH = height;
        // Both orientations are capped against the room width, whatever the room height.
        int maxSide = _room_video_width;
        // scale down to the room's size, keeping the aspect ratio
        if (width * height > _room_video_height * maxSide) {
            // With a 320x320 room, a 640x480 request exceeds 102400 pixels and becomes 320x240,
            // and 640x640 takes the else branch and becomes 320x320. A request whose longer side
            // is below the room width keeps its size even when its area is larger.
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
        // Requests below 10 fps become 10. Otherwise the lower of the request and the room fps is
        // used, so with a room fps of 30, a request of 15 gives 15 and a request of 60 gives 30.
        int fps = 10;
        if (maxfps >= 10) {
            fps = _room_video_fps;
            if (maxfps <= fps) {
                fps = maxfps;
            }
        }
        resultFps = fps;
        // The computed profile stays in resultW, resultH and resultFps even without a media
        // engine. It is applied only when one exists.
        if (_media != null) {
            _media.setVideoProfile(resultW, resultH, resultFps);
            changeMaxVideoBW(resultW, resultH, resultFps);
        }
        return 0;
    }

    public int unPlayVideo(String peerId, String cameraId) {
        YSLog.log("++++++unPlayVideo peerId = " + peerId + " cameraId" + cameraId, TAG,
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
        // Streams and renderers for a camera are keyed "peerId:cameraId". The user is looked up by
        // the bare peerId before the suffix is added.
        if (!TextUtils.isEmpty(cameraId)) {
            peerId = peerId + ":" + cameraId;
        }
        if (user != null) {
            user.removeState(peerId);
        }
        Stream stream = completedStream.get(peerId);
        // A remote stream gets its video muted while keeping its current audio mute. The own
        // stream is left alone.
        if (stream != null && !peerId.equals("") && !peerId.equals(_myself.peerId)) {
            muteStream(stream, true, stream.isMuteAudio());
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerId);
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerId);
            // The local camera is stopped only when ys_auto_close_camera is set and the stream is
            // absent or video-muted. A ":yssmall" key stops the small local stream instead.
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
        YSLog.log("++++++playVideo peerId = " + peerId + "  cameraId = " + cameraId, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        // A null peerId, or a renderer that is not VideoRenderer.Callbacks, returns 3. An empty
        // peerId means this user.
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
            // When remote views default to the small stream and a ":yssmall" stream exists, that
            // stream is rendered instead of the big one.
            if (remoteDefaultVideoStreamType == YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_SMALL
                    && completedStream.containsKey(peerId + ":yssmall")) {
                peerId = peerId + ":yssmall";
            }
            Stream stream = completedStream.get(peerId);
            if (stream != null && !peerId.equals("") && !peerId.equals(_myself.peerId)) {
                muteStream(stream, false, stream.isMuteAudio());
            }
            if (user != null && stream != null) {
                // The state is stored under the key without ":yssmall", with a flag saying whether
                // the small stream is shown.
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
        YSLog.log("playMedia isPlay = " + play, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // While isControlMedia is set, further calls are dropped. This call sets it, so the next
        // request goes out only after something clears it.
        if(isControlMedia){
            return;
        }
        isControlMedia = true;
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "pause");
            // pause is the inverse of play.
            obj.put("pause", !play);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        signal.sendMessage("controlmedia",null, StreamUtil.getStreamByType(completedStream, "media", "lock").getStreamId(),obj,null);
    }


    /**
     * Returns the new id, or -1 on IOException. mediaPlayers and playerTimers must be set before
     * the first call. Progress is reported every 200 ms on the Timer's own thread, starting at
     * once, while playback starts when the async prepare completes.
     */
    public int startPlayAudioFile(AssetFileDescriptor afd, final boolean isLoop, final Progress progress){
        final MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                mMediaPlayer.setDataSource(afd);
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
        // ApplicationContext must be set first. If create returns null, setLooping throws and the
        // broad catch returns -1.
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

    public static String VERSION = "20191128";
    public static boolean ys_auto_close_camera=false;
    /**
     * Volatile so that a context set on one thread is seen by players created on another.
     */
    public static volatile Context ApplicationContext;
    /**
     * playVideo switches to the small stream only when this is YS_VIDEO_STREAM_SMALL.
     */
    public static YS_VIDEO_STREAM_TYPE remoteDefaultVideoStreamType=YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_BIG;


}
