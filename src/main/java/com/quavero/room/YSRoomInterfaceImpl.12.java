package com.quavero.room;

import ae.f_2;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import com.quavero.media.YSMediaEngine;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.AsyncHttpURLConnection;
import com.quavero.utils.StreamUtil;
import com.quavero.utils.Tool;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import nd.h_2;
import org.json.JSONException;
import org.json.JSONObject;

public class YSRoomInterfaceImpl implements YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt, RoomListener, YSNotificationCenter.NotificationCenterDelegate {


    public String _host;
    public int _port;

    public static String recordfilepath = "";

    public String defaultServerName;

    public SignalConnection signal;
    // Current room status
    public int _status;
    public boolean isReconnect;
    public boolean isLeaveRoom;
    public boolean isConnected;
    public Map<String, Object> params;
    public Intent screenIntent;

    public static String TAG = "YSRoomManagerImpl";
    public static boolean ys_user_secure_socket = true;
    public static boolean ys_hasWhiteboard = true;
    public static boolean ys_auto_close_camera = false;

    public boolean isDisconnect;
    public int reconnectCount;

    public HashMap<String, Stream> m_streamid_to_connectionid = new HashMap<>();
    public boolean isFirstArrive;
    public int redirectcount;
    public Handler entryRoomHandler;
    public int entryroomDelay;
    public Runnable entryRoomRunnable;
    public String routename;

    public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();
    public Timer testSpeedTimer;
    public HashMap<Integer, MediaPlayer> mediaPlayers;
    public HashMap<Integer, Timer> playerTimers;

    public ConcurrentHashMap<String, RoomUser> _users = new ConcurrentHashMap<>();
    public HashMap<String, String> publishStream = new HashMap<>();
    public HashMap<String, Stream> completedStream = new HashMap<>();

    public HashSet<String> audioPlaySet;
    public YSMediaEngine _media = null;
    public YSRoomInterfaceObserver _cbk = null;
    public AppRTCAudioManager _audioManager = null;
    public RoomUser _myself = new RoomUser();//room's me
    public String _room_uri = null;
    public int connectTime = 0;

    public JSONObject _room_properties = null;

    /**
     * Sends a ClassBegin pubMsg to everyone, with record options under "data". expiresabs and
     * expires are sent only when positive. Returns 2 unless _status is 6, and returns 0 as soon as
     * the message is sent.
     */
    public int startServerRecord(int recordtype, int convert, int layout, long expiresabs, long expires) {
        if (_status != 6) {
            return 2;
        }
        HashMap data = new HashMap();
        data.put("name", "ClassBegin");
        data.put("id", "ClassBegin");
        data.put("toID", "__all");
        HashMap recordTmp = new HashMap();
        recordTmp.put("recordtype", recordtype);
        recordTmp.put("convert", convert);
        recordTmp.put("layout", layout);
        data.put("data", recordTmp);
        if (expiresabs > 0) {
            data.put("expiresabs", expiresabs);
        }
        if (expires > 0) {
            data.put("expires", expires);
        }
        JSONObject dataObj = new JSONObject(data);
        h_2.c("startRecordStream" + dataObj.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("pubMsg", null, dataObj);
        return 0;
    }

    /**
     * Caller properties are copied first, so "type" and "toID" always override entries with those
     * keys. properties must not be null. A JSONException is only printed, and the message is still
     * sent.
     */
    public void startShareMedia(String peerId, boolean play, String toID, Map<String, Object> properties) {
        JSONObject dataObj = new JSONObject();
        JSONObject attributes = new JSONObject();
        try {
            dataObj.put("state", "url");
            dataObj.put("audio", true);
            dataObj.put("video", play);
            // The ":media" suffix matches the key unPlayMedia looks up.
            dataObj.put("extensionId", _myself.peerId + ":media");
            for (String key : properties.keySet()) {
                attributes.put(key, properties.get(key));
            }
            attributes.put("type", "media");
            attributes.put("toID", toID);
            dataObj.put("attributes", attributes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        h_2.c("startShareMedia = " + dataObj.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("publish", "media", dataObj, peerId);
    }

    /**
     * Checks run in order: status (2), already publishing the ":screen" stream (6), API below 21
     * (1506). Only after all pass is the stream published and ys_screenstate announced as 1.
     */
    public int startShareScreen(Intent data) {
        if (_status != 6) {
            return 2;
        }
        if (publishStream.containsKey(_myself.peerId + ":screen")) {
            return 6;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return 1506;
        }
        publishStream(_myself.peerId + ":screen", "screen");
        screenIntent = data;
        changeUserProperty(_myself.peerId, "__all", "ys_screenstate", Integer.valueOf(1));
        return 0;
    }

    /**
     * Returns 2 when there is no media engine.
     */
    public int stopAudioRecording() {
        if (_media != null) {
            _media.mp3RecorderStopRecord();
            return 0;
        } else {
            return 2;
        }
    }

    public void stopNetworkTest() {
        if (testSpeedTimer != null) {
            testSpeedTimer.cancel();
            testSpeedTimer = null;
        }
    }

    /**
     * playId -1 cancels every timer and stops every player, then empties both maps. For a single
     * id, both maps must hold it, or -1 is returned and nothing changes.
     */
    public int stopPlayAudioFile(int playId) {
        if (playId == -1) {
            // Empty all
            for (Integer key : playerTimers.keySet()) {
                playerTimers.get(key).cancel();
            }
            playerTimers.clear();
            for (Integer key : mediaPlayers.keySet()) {
                mediaPlayers.get(key).stop();
            }
            mediaPlayers.clear();
        } else {
            if (mediaPlayers.containsKey(playId) && playerTimers.containsKey(playId)) {
                playerTimers.get(playId).cancel();
                mediaPlayers.get(playId).stop();
                mediaPlayers.get(playId).release();
                playerTimers.remove(playId);
                mediaPlayers.remove(playId);
            } else {
                return -1;
            }
        }
        return 0;
    }

    public void stopRecordStream( String peerId, final StreamRecordCallBack callBack) {
        // Without a callback there is nowhere to report a result, so nothing is done.
        if (callBack == null) {
            return;
        }
        if (_status != 6) {
            callBack.callback(2, "");
            return;
        }
        if (peerId == null || "".equals(peerId) || _myself == null) {
            callBack.callback(2, "");
            return;
        }
        if (peerId.equals(_myself.peerId)) {
            if (completedStream.containsKey(peerId)) {
                callBack.callback(2, "");
                return;
            }
        }
        if (completedStream.containsKey(peerId)) {
            callBack.callback(2, "");
            return;
        }
        Stream stream = completedStream.get(peerId);
        if (stream != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("streamId", stream.getStreamId());
                h_2.c("stopRecordStream = " + obj.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                signal.sendMessage("stopRecordStream", null, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes by the same name and id startServerRecord used, so both must stay in sync.
     */
    public int stopServerRecord() {
        if (_status != 6) {
            return 2;
        }
        HashMap data = new HashMap();
        data.put("name", "ClassBegin");
        data.put("id", "ClassBegin");
        data.put("toID", "__all");
        data.put("data", new HashMap());
        JSONObject dataObj = new JSONObject(data);
        h_2.c("stopServerRecord=" + dataObj.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("delMsg", null, dataObj);
        return 0;
    }

    /**
     * Returns false when completedStream has no locked media stream. Otherwise it unpublishes by
     * stream id and closes the connection by extension id.
     */
    public boolean stopShareMedia() {
        h_2.c("stopShareMedia", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (StreamUtil.getStreamByType(completedStream, "media", "lock") == null) {
            return false;
        } else {
            signal.sendMessage("unpublish", "media", StreamUtil.getStreamByType(completedStream, "media", "lock").getStreamId());
            _media.closeConnection(StreamUtil.getStreamByType(completedStream, "media", "lock").getExtensionId());
            return true;
        }
    }

    /**
     * Mirrors startShareScreen. It finds the screen stream in completedStream, unpublishes it,
     * announces ys_screenstate 0 and drops the stored intent.
     */
    public int stopShareScreen() {
        if (_status != 6) {
            return 2;
        }
        if (StreamUtil.getStreamByType(completedStream, "screen", "lock") == null) {
            return 6;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return 1506;
        }
        unpublishStream(_myself.peerId + ":screen", "screen");
        changeUserProperty(_myself.peerId, "__all", "ys_screenstate", Integer.valueOf(0));
        screenIntent = null;
        return 0;
    }

    public void switchCameraByName(String name) {
        if (_media != null) {
            _media.switchCameraByName(name);
        }
    }

    public void switchService(String serverName) {
        h_2.c("switchService serverName = " + serverName, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (signal != null && signal.connected()) {
            if (_room_properties != null) {
                String name = _room_properties.optString("servername");
                if (!serverName.equals(name)) {
                    if (!Tool.isIp(_host)) {
                        _room_uri = null;
                        _myself.properties.put("servername", serverName);
                        defaultServerName = serverName;
                        // Swaps the first host label for the new server name, so "a.host.net" with
                        // serverName "b" becomes "b.host.net". This only runs when _host is not an
                        // IP address and the name differs from the room's current servername.
                        _host = serverName + _host.substring(_host.indexOf("."));
                        connectTime = connectTime + 1;
                        isReconnect = true;
                        // params is the shared map, so configonly stays 1 for every later use of
                        // it.
                        params.put("configonly", 1);
                        step1EnterRoom(_host, _port, 1, false, params, new ClassRoomManagerAsyncHandler() {
                            @Override
                            public void onComplete(final int ret, Object map) {
                                h_2.c("step1EnterRoom ret=" + ret, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                                // Success with _status 1 drops the current signal connection. Any
                                // other result is reported to the observer on the UI thread as an
                                // entryRoom error.
                                if (ret == 0 && _status == 1) {
                                    signal.disconnect();
                                } else {
                                    RunOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (_cbk != null) {
                                                _cbk.onError(ret, "entryRoom");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The peer is removed from audioPlaySet before the other checks, so it stays removed even when
     * 7 is returned. Returns 2 unless _status is 6, and 3 for an empty peerId.
     */
    public int unPlayAudio(String peerId) {
        h_2.c("unPlayAudio peerId = " + peerId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        if (peerId == null || peerId.isEmpty()) {
            return 3;
        }
        audioPlaySet.remove(peerId);
        if (peerId.equals(_myself.peerId)) {
            enableLocalAudio(false);
            _media.setFirstAudio(false);
            return 0;
        } else if (!m_streamid_to_connectionid.containsKey(peerId)) {
            return 7;
        }
        // A user with ys_maincamera "cam2" mutes stream "p1:cam2" instead of "p1".
        String ys_maincamera = "";
        if (_users.containsKey(peerId)) {
            ys_maincamera = (String) _users.get(peerId).properties.get("ys_maincamera");
        }
        String streamId = peerId;
        if (!TextUtils.isEmpty(ys_maincamera)) {
            streamId = peerId + ":" + ys_maincamera;
        }
        _media.muteAudio(streamId);
        RoomUser user = getUser(peerId);
        if (user != null && user.isSmall(peerId)) {
            streamId = streamId + ":yssmall";
        }
        Stream stream = completedStream.get(peerId);
        if (stream != null) {
            stream.setFirstAudio(false);
            muteStream(stream, stream.isMuteVideo(), true);
        }

        return 0;
    }

    public int unPlayFile(String peerID) {
        h_2.c("unPlayFile peerId = " + peerID, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        if (peerID == null || peerID.isEmpty()) {
            return 3;
        }
        String peerId = peerID + ":file";
        if (completedStream.containsKey(peerId)) {
            muteStream(completedStream.get(peerId), true, true);
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerId);
        }
        return 0;
    }

    /**
     * Mutes both audio and video of the peer's ":media" stream, then detaches its renderer.
     */
    public int unPlayMedia(String peerId) {
        h_2.c("unPlayMedia peerId = " + peerId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        if (peerId == null || peerId.isEmpty()) {
            return 3;
        }
        peerId = peerId + ":media";
        if (completedStream.containsKey(peerId)) {
            muteStream(completedStream.get(peerId), true, true);
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerId);
        }
        return 0;
    }

    public int unPlayScreen(String peerID) {
        h_2.c("unPlayScreen peerId = " + peerID, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        if (peerID == null || peerID.isEmpty()) {
            return 3;
        }
        String peerId = peerID + ":screen";
        if (completedStream.containsKey(peerId)) {
            muteStream(completedStream.get(peerId), true, true);
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerId);
        }
        return 0;
    }

    /**
     * An empty id means our own peer. Only remote streams are muted here, and their audio mute
     * state is kept.
     */
    public int unPlayVideo(String peerID) {
        h_2.c("++++++unPlayVideo peerId = " + peerID, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (TextUtils.isEmpty(peerID)) {
            peerID = _myself.peerId;
        }
        RoomUser user = getUser(peerID);
        if (user != null) {
            user.removeState(peerID);
        }
        Stream stream = completedStream.get(peerID);
        if (stream != null && !peerID.equals("") && !peerID.equals(_myself.peerId)) {
            muteStream(stream, true, stream.isMuteAudio());
        }
        if (_media != null) {
            _media.detachRendererFromPeer(peerID);
            // The camera is stopped only when ys_auto_close_camera is set and the stream is absent
            // or video-muted. A ":yssmall" id stops the small local capture instead.
            if (stream == null || (stream != null && stream.isMuteVideo())) {
                // Close the local camera once nothing renders it
                if (ys_auto_close_camera) {
                    if (peerID.endsWith(":yssmall")) {
                        _media.stopLocalSmallMedia();
                    } else {
                        _media.stopLocalMedia();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * publishState 3 combines 1 and 2. Dropping audio keeps the 2: 3→2, 2→2, 1→0. Returns 3 when
     * there is no own peerId.
     */
    public int unPublishAudio() {
        h_2.c("unPublishAudio", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_myself != null && !TextUtils.isEmpty(_myself.peerId)) {
            int oldPublish = _myself.publishState;
            int state = 0;
            if (oldPublish == 3 || oldPublish == 2) {
                state = 2;
            }
            return changeUserPublish(_myself.peerId, state);
        } else {
            return 3;
        }
    }

    /**
     * Dropping video keeps the 1: 3→1, 1→1, 2→0.
     */
    public int unPublishVideo() {
        h_2.c("unPublishVideo", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_myself != null && !TextUtils.isEmpty(_myself.peerId)) {
            int oldPublish = _myself.publishState;
            int state = 0;
            if (oldPublish == 3 || oldPublish == 1) {
                state = 1;
            }
            return changeUserPublish(_myself.peerId, state);
        } else {
            return 3;
        }
    }

    /**
     * Replaces the first "b=AS:" line in the SDP with the given bandwidth. If there is none, it
     * inserts one right after the first "m=video" line. If neither is found, the SDP comes back
     * unchanged. Only the first b=AS line is touched, whichever media section holds it.
     */
    public String updateBandwidthRestriction(String sdp, int bandwidth) {
        h_2.c("updated bandwidth=" + bandwidth, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        int i = sdp.indexOf("b=AS:");
        if (i != -1) {
            int start = i;
            int end = sdp.indexOf("\n", start);
            StringBuilder builder = new StringBuilder();
            builder.append(sdp.substring(0, start));
            builder.append("b=AS:");
            builder.append(bandwidth);
            builder.append("\n");
            builder.append(sdp.substring(end + 1));
            sdp = builder.toString();
        } else {
            i = sdp.indexOf("m=video");
            if (i != -1) {
                // start is just past the newline that ends the m=video line. With bandwidth 500,
                // "m=video 9 X\nc=IN Y" becomes "m=video 9 X\nb=AS:500\nc=IN Y".
                int start = sdp.indexOf("\n", i) + 1;
                StringBuilder builder = new StringBuilder();
                builder.append(sdp.substring(0, start));
                builder.append("b=AS:");
                builder.append(bandwidth);
                builder.append("\n");
                builder.append(sdp.substring(start));
                sdp = builder.toString();
            }
        }
        return sdp;
    }

    /**
     * true selects the speakerphone, false the earpiece. Returns 2 unless _status is 6.
     */
    public int useLoudSpeaker(boolean use) {
        h_2.c("useLoudSpeaker use = " + use, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (_status != 6) {
            return 2;
        }
        _audioManager.setDefaultAudioDevice(use ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
        return 0;
    }


    // Leave the room
   public int leaveRoom(boolean notify) {
        h_2.c("leaveRoom", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        isLeaveRoom = true;
        isDisconnect = false;
        reconnectCount = 0;
        isFirstArrive = false;
       redirectcount = 0;
       routename = "";
        {// reset
            _myself = new RoomUser();
            _myself.peerId = UUID.randomUUID().toString();
        }
        // The pending delayed entry is only removed when a delay was scheduled.
        if (entryroomDelay > 0) {
            entryRoomHandler.removeCallbacks(entryRoomRunnable);
        }
        entryroomDelay = 0;
        YSNotificationCenter.getInstance().removeObserver(this, 1023);
        int oldStatus = _status;
        recordfilepath = "";
        // Modify state
        setStatus(7);
        if (oldStatus < 3) {
            setStatus(8);
        } else if (!notify && oldStatus != 3) {
            if (signal != null && signal.connected()) {
                signal.disconnect();
            } else {
                signal.disconnect();
                setStatus(8);
            }
        } else {
            if (signal != null) {
                signal.disconnect();
                setStatus(8);
            }
        }
        // Runs on every path that has a signal, after any disconnect in the branches above.
        if (signal != null){
            signal.disconnect();
        }
        connectTime = 0;
        isConnected = false;
        f_2.e().c();
        if (_status == 0 || _status == 7) {
            if (_cbk != null) {
                _cbk.onRoomLeaved();
            }
            if (ys_hasWhiteboard) {
                YSNotificationCenter.getInstance().postNotificationName(1009);
            }
            setStatus(0);
            return 2;
        }
        return 0;
    }

    /**
     * The time runs from before the request until the UI-thread runnable executes, so it includes
     * queueing on the UI thread. For example, 200 ms gives level 3. On an HTTP error
     * onNetworkQuality is never called.
     */
    private void testSpeed() {
        final long startTestTime = System.currentTimeMillis();
        // The current time in the path makes each request URL distinct. The port follows
        // ys_user_secure_socket: 443, else 80.
        String urlstr = getHttpOrHttps() + ".speedtest.example:" + (ys_user_secure_socket ? 443 : 80) + "/speed.php/ts/" + System.currentTimeMillis() + "/data/" + ysRoomConstant.testSpeedData;
        AsyncHttpURLConnection httpURLConnection = new AsyncHttpURLConnection("GET", urlstr, null, new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpComplete(String response) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        int level;
                        long time = System.currentTimeMillis() - startTestTime;
                        if (time < 80) {
                            level = 1;
                        } else if (time < 150) {
                            level = 2;
                        } else if (time < 300) {
                            level = 3;
                        } else if (time < 500) {
                            level = 4;
                        } else {
                            level = 5;
                        }

                        if (_cbk != null) {
                            _cbk.onNetworkQuality(level, time);
                        }
                    }
                });
            }

            @Override
            public void onHttpError(String error) {

            }
        });
        httpURLConnection.send();

    }


}
