package com.quavero.room;
import android.media.MediaPlayer;
import android.text.TextUtils;
import com.quavero.media.YSMediaEngine;
import com.quavero.room.entity.YS_VIDEO_STREAM_TYPE;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.StreamUtil;
import com.yswebrtc.RendererCommon;
import com.yswebrtc.VideoRenderer;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import logging.LogHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room facade that turns API calls into signaling messages and media-engine actions, and keeps the
 * maps of users, streams and audio-file players.
 */
public class YSRoomInterfaceImpl
        implements YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt, RoomListener,
        YSNotificationCenter.NotificationCenterDelegate {
    /**
     * Holds the singleton returned by getInstance.
     */
    public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();
    public SignalConnection signal;

    public String _room_id = null;
    public int _status;
    /**
     * Upper bounds for setVideoProfile's clamping, which uses the product of width and height as
     * an area.
     */
    public int _room_video_width = 320;//Maximum resolution
    public int _room_video_height = 320;
    public int _room_video_fps;//Maximum frame rate
    public int resultW = 0, resultH = 0;//Configurable resolution
    public int smallResultW = 0, smallResultH = 0, smallResultFps = 0;//Small stream resolution

    public RoomUser _myself = new RoomUser();//The current user

    /**
     * Users keyed by peerId.
     */
    public ConcurrentHashMap<String, RoomUser> _users = new ConcurrentHashMap<>();
    public Map<String, Object> attributes;//User custom data

    /**
     * Streams looked up by the composed key that playAudio builds.
     */
    public HashMap<String, Stream> m_streamid_to_connectionid = new HashMap<>();

    /**
     * Both maps are keyed by the id returned from startPlayAudioFile.
     */
    public HashMap<Integer, MediaPlayer> mediaPlayers;
    public HashMap<Integer, Timer> playerTimers;
    public int audioID;

    public YSMediaEngine _media = null;

    public static String TAG = "YSRoomManagerImpl";


    public static String recordfilepath = "";

    /**
     * Completed streams keyed by peerId plus an optional suffix: ":file", ":media", ":screen" or
     * ":yssmall".
     */
    public HashMap<String, Stream> completedStream = new HashMap<>();

    /**
     * Static, so it is shared by every instance.
     */
    public static YS_VIDEO_STREAM_TYPE remoteDefaultVideoStreamType = YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_BIG;

    public boolean isStartTestingNetSpeed;
    public Timer testSpeedTimer;
    /**
     * Ids whose first-audio flag has already been set.
     */
    public HashSet<String> audioPlaySet;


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
        // Returns 2 when there is no media engine to forward to.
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
        LogHelper.log("pauseLocalCamera", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        // Local capture is stopped only while recordfilepath is empty. The path is static, so it
        // is shared by every instance.
        if (_media != null && TextUtils.isEmpty(recordfilepath)) {
            _media.stopLocalMedia();
        }
    }

    /**
     * Pause playback of video on demand
     */
    public void pausePlayback() {
        LogHelper.log("pausePlayback", TAG, Thread.currentThread()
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
        LogHelper.log("playAudio peerId = " + peerId, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        // Most calls require _status == 6 and return 2 otherwise. A missing peer or stream returns
        // 3.
        if (_status != 6) {
            return 2;
        }

        if (peerId == null || peerId.isEmpty()) {
            return 3;
        }

        // The local user's own audio is handled without a stream lookup, as long as the local
        // user's video is not disabled.
        if (peerId.equals(_myself.peerId) && !_myself.disablevideo) {//Play local audio stream
            if (!audioPlaySet.contains(peerId))
                _media.setFirstAudio(true);
            audioPlaySet.add(peerId);
            return 0;
        }


        // The stream key is built as peerId, then ":" and the ys_maincamera property if set, then
        // ":yssmall" for a small stream. For example, "p1" with camera "c2" and a small stream
        // gives "p1:c2:yssmall". That property must hold a String or be absent, because it is
        // cast.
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

            // The first-audio flag is set only the first time a stream id enters audioPlaySet, so
            // calling this again for the same stream does not set it again.
            if (!audioPlaySet.contains(streamId))
                stream.setFirstAudio(true);

            // Keeps the stream's current video mute state and only unmutes its audio.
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
        LogHelper.log("playFile peerId = " + peerId, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }

        if (peerId == null || peerId.isEmpty() || videoContext == null || !(videoContext instanceof VideoRenderer.Callbacks)) {
            return 3;
        }

        peerId += ":file";

        // Returns 3 when the ":file" stream has not completed or there is no media engine. When it
        // succeeds, both audio and video are unmuted.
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
        LogHelper.log("playMedia peerId = " + peerId, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }

        if (peerId == null || peerId.isEmpty() || videoContext == null || !(videoContext instanceof VideoRenderer.Callbacks)) {
            return 3;
        }

        // Completed media streams are keyed by peerId with the ":media" suffix.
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
        LogHelper.log("playScreen peerId = " + peerId, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }

        if (peerId == null || peerId.isEmpty() || videoContext == null || !(videoContext instanceof VideoRenderer.Callbacks)) {
            return 3;
        }

        // Completed screen streams are keyed by peerId with the ":screen" suffix.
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
        LogHelper.log("++++++playVideo peerId = " + peerId, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        if (videoContext == null || !(videoContext instanceof VideoRenderer.Callbacks)) {
            return 3;
        }
        // An empty peerId means the local user, and local capture is started before rendering.
        if (TextUtils.isEmpty(peerId)) {
            peerId = _myself.peerId;//If the peerID entered is empty, it will default to its own ID
            if (_media != null)
                _media.startLocalMedia();
        }

        RoomUser user = getUser(peerId);

        // The small stream replaces the requested one only when small is the remote default and a
        // ":yssmall" stream for this peer has completed.
        if (remoteDefaultVideoStreamType == YS_VIDEO_STREAM_TYPE.YS_VIDEO_STREAM_SMALL) {
            if (completedStream.containsKey(peerId + ":yssmall")) {
                peerId += ":yssmall";
            }
        }

        Stream s = completedStream.get(peerId);

        // Remote streams get their video unmuted and their audio state kept. The local user's
        // stream is not muted or unmuted here.
        if (s != null && !peerId.equals("") && !peerId.equals(_myself.peerId))
            muteStream(s, false, s.isMuteAudio());

        // The state is recorded under the id without ":yssmall", together with whether the small
        // stream was chosen.
        if (user != null && s != null)
            user.putState(peerId.replace(":yssmall", ""), peerId.endsWith(":yssmall"), s.isMuteVideo(), s.isMuteAudio());

        // The renderer is attached even when no completed stream exists yet, and 0 is still
        // returned. Unlike the other play calls, there is no _status check.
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
        // The server looks for the do_not_save key itself; its value is left empty.
        if (!save)
            val.put("do_not_save", "");
        // The association fields are omitted entirely when null or empty.
        if (associatedMsgID != null && !associatedMsgID.isEmpty())
            val.put("associatedMsgID", associatedMsgID);
        if (associatedUserID != null && !associatedUserID.isEmpty())
            val.put("associatedUserID", associatedUserID);
        JSONObject jsonObject = new JSONObject(val);
        LogHelper.log("pubMsg" + (jsonObject.toString()), TAG, Thread.currentThread()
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
        LogHelper.log("publishAudio", TAG, Thread.currentThread()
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
        LogHelper.log("publishVideo", TAG, Thread.currentThread()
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
        LogHelper.log("resumeLocalCamera", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        // Local capture is restarted only while recordfilepath is empty.
        if (_media != null && TextUtils.isEmpty(recordfilepath)) {
            _media.startLocalMedia();
        }
    }

    /**
     * Resume playback of video on demand
     */
    public void resumePlayBack() {
        LogHelper.log("resumePlayBack", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        signal.sendMessage("Playback", null);
    }

    /**
     * Player video progress drag
     *
     * @param pos Video progress
     */
    public void seekMedia(long pos) {
        LogHelper.log("seekMedia pos = " + pos, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        // Does nothing unless StreamUtil finds a stream for these arguments. The same lookup runs
        // again when sending.
        if (StreamUtil.getStreamByType(completedStream, "media", "lock") == null)
            return;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "seek");
            jsonObject.put("pos", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The seek position is sent unchanged, and it is sent even if filling the JSON failed.
        signal.sendMessage("controlmedia", null, StreamUtil.getStreamByType(completedStream, "media", "lock").getStreamId(), jsonObject);

    }

    /**
     * Player progress drag for playback
     *
     * @param positionTime progress position
     */
    public void seekPlayback(long positionTime) {
        LogHelper.log("seekPlayback positionTime = " + positionTime, TAG, Thread.currentThread()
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
        LogHelper.log("selectCameraPosition front = " + isSelfie, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        // Requires _status == 6 and a media engine; otherwise returns 2.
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
            // The inner message goes out as a JSON string, not a nested object.
            sendParamter.put("message", jsonObject.toString());
            sendParamter.put("userMessage", _myself.peerId);
            sendParamter.put("roomMessage", _room_id);
            LogHelper.log("sendMessage=" + sendParamter.toString(), TAG, Thread.currentThread()
                    .getStackTrace()[2].getLineNumber());
            signal.sendMessage("sendMessage", null, sendParamter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns 0 even when building the JSON fails and nothing is sent.
        return 0;
    }

    /**
     * User attribute data
     *
     * @param attributes User-defined attribute objects
     */
    @Deprecated
    public void setAttributes(Map<String, Object> attributes) {
        LogHelper.log("setAttributes", TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        // The caller's map is kept by reference, so removing "type" also changes the caller's map.
        // The map must not be null.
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
        // Maps the 0–100 scale onto MediaPlayer's 0.0–1.0 gain; for example, 50 becomes 0.5.
        float v = audioVolume / 100;
        if (!mediaPlayers.containsKey(audioId) || !playerTimers.containsKey(audioId))
            return -1;
        // Volume is applied only while the player is playing. A paused player keeps its earlier
        // volume, but the call still returns 0.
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
        LogHelper.log("setInBackGround inBackGround = " + isBackGround, TAG, Thread.currentThread()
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
        LogHelper.log("setLocalVideoMirrorMode mirrorMode = " + mirrorMode, TAG, Thread.currentThread()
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
        LogHelper.log("setRemoteAudioVolume peerId = " + peerId + " volume = " + volume + " type = " + type, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        if (_status != 6) {
            return 2;
        }

        if (TextUtils.isEmpty(peerId) || type < 1 || type > 4)
            return 3;

        // Type 1 uses the bare peerId as the key, and types 2–4 add ":media", ":screen" or
        // ":file". If no matching stream has completed, nothing changes but 0 is still returned.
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
        // Returns 3 when the type is unchanged. The value is static, so it applies to every
        // instance.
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
        LogHelper.log("setSmallVideoProfile = " + profile.toString(), TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());

        if (_status != 6) {
            return 2;
        }

        smallResultW = profile.width;
        smallResultH = profile.height;

        // Any requested area of 320*240 = 76800 pixels or more is replaced by exactly 320x240,
        // whatever its aspect ratio. For example, 640x360 becomes 320x240, while 240x180 is kept.
        if (smallResultW * smallResultH >= 320 * 240) {
            smallResultW = 320;
            smallResultH = 240;
        }

        // Frame rates below 10 are raised to 10, even if the room rate is lower. Otherwise the
        // room rate caps the value: maxfps 15 with a room rate of 30 gives 15, and maxfps 5 gives
        // 10.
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
        LogHelper.log("setVideoProfile width = " + width + "height = " + height, TAG, Thread.currentThread()
                .getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        this.resultW = width;
        this.resultH = height;

        // When the requested area exceeds the room's maximum area, the longer side is clamped to
        // _room_video_width and the other side is scaled to keep the aspect ratio. With the
        // default 320 limit, 640x480 becomes 320x240 and 480x640 becomes 240x320. If the longer
        // side is already below _room_video_width, the requested size is kept.
        if ((width * height) > (_room_video_width * _room_video_height)) {
            if (width > height) {
                if (width >= this._room_video_width) {
                    this.resultW = this._room_video_width;
                    this.resultH = (int) (this._room_video_width * ((double) height / (double) width));
                }
            } else {
                // Portrait and square sizes are also clamped against _room_video_width, not
                // _room_video_height. For example, 400x400 becomes 320x320.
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
        // An empty file name is rejected with 3 before the engine is checked.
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
        // The flag blocks a second test while one is pending. A single check runs 3000 ms after
        // the call.
        if (isStartTestingNetSpeed)
            return;
        isStartTestingNetSpeed = true;
        // The timer is reused across calls. A java.util.Timer that has been cancelled cannot
        // schedule again and throws IllegalStateException.
        if (testSpeedTimer == null)
            testSpeedTimer = new Timer();
        testSpeedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                testSpeed();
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
        // mediaPlayers and playerTimers are not created here and must already be assigned before
        // this is called.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setLooping(circle);

            Timer timer = new Timer();
            // The counter is incremented only after setDataSource succeeds. As a result, ids
            // handed out start at 1 when audioID starts at 0, and a failed file does not consume
            // an id.
            audioID++;
            // The id is captured here so the progress callbacks keep reporting this player's id
            // after audioID moves on.
            final int currentID = audioID;
            // Progress is reported every 200 ms, starting at once, so the first reports can arrive
            // before asynchronous preparation has finished.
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
            // Playback starts from onPrepared, after prepareAsync completes, not from this method.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.prepareAsync();
            // The player and its timer are stored under the same id. pause, resume and volume
            // calls reject any id that is missing from either map.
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
        // Without a callback, the request is dropped silently.
        if (callBack == null)
            return;

        // Every rejection is reported through the callback with code 2.
        if (_status != 6) {
            callBack.callback(2, null);
            return;
        }

        if (streamID == null || "".equals(streamID) || _myself == null) {
            callBack.callback(2, null);
            return;
        }
        if (streamID.equals(_myself.peerId) && completedStream.containsKey(streamID)) {
            callBack.callback(2, null);
            return;
        }

        if (!streamID.equals(_myself.peerId) && completedStream.containsKey(streamID)) {
            callBack.callback(2, null);
            return;
        }

        Stream stream = completedStream.get(streamID);
        if (stream != null) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("streamId", stream.getStreamId());
                jo.put("convert", convert);
                LogHelper.log("startRecordStream = " + jo.toString(), TAG, Thread.currentThread()
                        .getStackTrace()[2].getLineNumber());
                signal.sendMessage("startRecordStream", callBack, jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }
}
