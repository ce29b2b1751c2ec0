package com.quavero.room;
import android.os.Build;
import android.text.TextUtils;
import com.quavero.media.YSMediaEngine;
import com.quavero.room.bean.FailCountStruct;
import com.quavero.room.bean.IPInfo;
import com.quavero.signaling.RoomListener;
import com.quavero.signaling.SignalConnection;
import com.quavero.utils.AppRTCUtils;
import com.quavero.utils.AsyncHttpURLConnection;
import com.quavero.utils.Tool;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import logging.LogPoint;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room session core: handles signaling events for users and streams, publish and subscribe
 * retries, and statistics uploads over HTTP.
 */
public  class YSRoomInterfaceImpl   implements  YSMediaEngine.Observer , NetBroadcastReceiver.NetEvevt, RoomListener, YSNotificationCenter.NotificationCenterDelegate {
    /**
     * This tag is passed with every log line from this class.
     */
    public static String TAG = "YSRoomManagerImpl";
    public YSRoomConstant ysRoomConstant= YSRoomConstant.getInstance();
    public static int version=6;
    public static String SDKVERSION="2.0.4";
    public static String VERSION="20191128";
    public long connectStartTime,connectEndTime;
    public int reconnectCount,redirectcount;//重连次数等信息统计
    public int receiveCount;
    public String routename;
    public IPInfo mIPInfo;//外网ip地址等信息
    /**
     * -1 means no limit on publish retries.
     */
    public static int ys_max_reconnect_count = -1;//本地配置的最大重连次数
    public LogPoint yslogPoint=LogPoint.getInstance();
    public static boolean ys_hasWhiteboard = true;
    /**
     * -1 means the codec is picked from the video height in publishStream.
     */
    public static int ys_videocodec = -1;
    public static String recordfilepath = "";
    public String _host;
    public int _port;
    public SignalConnection signal;
    public ConcurrentHashMap<String, RoomUser> _users = new ConcurrentHashMap<>();
    public HashMap<String, String> publishStream = new HashMap<>();
    public HashMap<String, Stream> completedStream = new HashMap<>();
    public HashMap<String, Stream> m_streamid_to_connectionid = new HashMap<>();
    public YSMediaEngine _media = null;
    public YSRoomInterfaceObserver _cbk = null;
    public AppRTCAudioManager _audioManager = null;
    public RoomUser _myself = new RoomUser();
    public String _room_uri = null;
    public String _config_room_uri = null;
    public int connectTime = 0;
    public String _room_id = null;
    public int _room_type = 0;
    public JSONObject _room_properties = null;
    public int _room_video_width = 320;
    public int _room_video_height = 320;
    public int resultW = 0;
    public int resultH = 0;
    public int screenHeight;
    public int _video_codec;
    public String _test_ip;
    public int _test_port;
    public int _status;
    public int _mediastatus;
    public boolean isControlMedia;
    public int publishCount;
    public Map<String, Object> attributes;
    public boolean isLeaveRoom;
    public boolean isGetFileListReady;
    public boolean isGetConfigReady;
    public int publishTime;
    public ConcurrentHashMap<String, FailCountStruct> failCountMap;
    public ConcurrentHashMap<String, JSONArray> frameRateBadCountMap;

    private void sendDeviceInfo(final String companyid, final String serial) {
        Logger.log("sendDeviceInfo ", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        String url = getHttpOrHttps() + _host + ":" + _port + "/LogData/equipment";
        Map<String, String> param = new HashMap<String, String>();
        param.put("serial", serial);
        param.put("companyid", companyid);
        param.put("peerid", _myself.peerId);
        param.put("peername", _myself.nickName);
        param.put("peerrole", "" + _myself.role);
        // Location fields are sent only once mIPInfo is known.
        if (mIPInfo != null){
            param.put("ip", mIPInfo.getSelfIp());
            param.put("country", mIPInfo.getCountry());
            param.put("city", mIPInfo.getCity());
            param.put("region", mIPInfo.getRegion());
            param.put("isp", mIPInfo.getIsp());
        }
        // A deviceType property must be a String, or the cast throws.
        if (_myself.properties != null && _myself.properties.containsKey("deviceType")) {
            param.put("deviceType",(String)_myself.properties.get("deviceType"));
        }
        param.put("osversion", Build.VERSION.RELEASE);
        param.put("devicemodel", Build.MODEL);
        param.put("cpuarchitecture", Build.CPU_ABI);
        param.put("sdkversion", SDKVERSION);
        param.put("sdkdate", VERSION);
        param.put("connecttime", "" + (connectEndTime - connectStartTime));
        param.put("reconnectcount", "" + reconnectCount);
        param.put("redirectcount", "" + redirectcount);
        param.put("routename", routename);
        param.put("videousable", "" + _myself.hasVideo);
        param.put("audiousable", "" + _myself.hasAudio);
        if (_audioManager != null) {
            param.put("audiooutput", _audioManager.getDefaultAudioDevice().toString());
            param.put("audioinput", _audioManager.getDefaultAudioDevice().toString());

        }
        if (_media != null) {
            param.put("videoinput", _media.getCurrentCameraName());
        }
        // i makes '&' go only between pairs. Pair order follows HashMap iteration, not insertion
        // order.
        int i = 0;
        String param_str = "";
        // join as key=value pairs separated by '&'
        for (String key : param.keySet()) {
            if (i++ == 0) {
            } else {
                param_str += "&";
            }
            param_str += key + "=" + param.get(key);
        }
        new AsyncHttpURLConnection("POST", url, param_str, new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpComplete(final String response) {
                Logger.log("sendDeviceInfo success", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only checks that the response parses and has an integer "result". A
                            // failure is just printed.
                            jsonObject.getInt("result");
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
                        Logger.log("sendDeviceInfo errormsg = " + errorMessage, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                });
            }
        }).send();
    }

    //流接口回调
    private void onUpdateAttributeStream(Object[] args) {
        JSONObject data=(JSONObject)args[0];
        String streamid=data.optString("id");
        JSONObject attributes=data.optJSONObject("attrs");
        Stream completedStream = getCompletedStreamByStreamId(streamid);
        if (completedStream != null){
            attributes.optLong("position");
            // New attributes are merged into the existing attrMap, so keys absent from this update
            // keep their earlier values.
            Iterator iterator = attributes.keys() ;
            while(iterator.hasNext()){
                String  key = (String)iterator.next() ;
                try {
                    Object value = attributes.get(key);
                    completedStream.attrMap.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            isControlMedia = false;
            if (_cbk != null) {

                int pos = 0;
                // Position defaults to 0 and pause to false when the attribute is missing.
                Number position = (Number) completedStream.attrMap.get("position");
                if (position != null) {
                    pos = position.intValue();
                }
                try {
                    // Only streams whose "type" is "media" reach the callbacks. A missing type
                    // throws, and the catch below absorbs it.
                    if(completedStream.attrMap.get("type").equals("media")){
                        _cbk.onUpdateAttributeStream(Tool.getPeerIdBygetExtensionId(completedStream.getExtensionId()), pos, (completedStream.attrMap.get("pause") == null ? false : (Boolean) completedStream.attrMap.get("pause")), completedStream.attrMap);
                        if (ys_hasWhiteboard){
                            YSNotificationCenter.getInstance().postNotificationName(1019, Tool.getPeerIdBygetExtensionId(completedStream.getExtensionId()),pos,(completedStream.attrMap.get("pause") == null ? false : (Boolean) completedStream.attrMap.get("pause")),completedStream.attrMap) ;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onUserJoin(Object[] args) {
        JSONObject data=(JSONObject)args[0];
        String peerId = data.optString("id");
        Logger.log("participantJoined peerId = " + peerId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // Joins without properties are ignored: no user is stored and no callback runs.
        if (data.has("properties")){
            JSONObject properties=data.optJSONObject("properties");
            // An existing user object is reused, so a repeated join updates it in place.
            RoomUser peer = _users.get(peerId);
            if (peer == null) {
                peer = new RoomUser();
                peer.peerId = peerId;
            }
            try {
                peer.properties = AppRTCUtils.jsonToMap1(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Missing fields fall back to opt defaults: an empty nickname, false, or 0.
            peer.nickName = properties.optString("nickname");
            peer.hasAudio = properties.optBoolean("hasaudio");
            peer.hasVideo = properties.optBoolean("hasvideo");
            peer.canDraw = properties.optBoolean("candraw");
            peer.role = properties.optInt("role");
            peer.publishState =  properties.optInt("publishstate");
            _users.put(peer.peerId, peer);
            if (_cbk != null) {
                _cbk.onUserJoined(peer, false);
            }
            if (ys_hasWhiteboard){
                YSNotificationCenter.getInstance().postNotificationName(1006, peer , false , data) ;
            }
        }


    }

    private void onUserKickOut(Object[] args) {
        int reason = 0;
        // With no arguments the reason stays 0 and no notification is posted, but the kick
        // callback and leaveRoom still run.
        if(args!=null&&args.length>0){
            JSONObject data=(JSONObject)args[0];
            if(data!=null){
                reason = data.optInt("reason");
            }
            Logger.log("onParticipantEvicted reason = " + reason, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            if (ys_hasWhiteboard){
                YSNotificationCenter.getInstance().postNotificationName(1012 , data) ;
            }
        }
        if (_cbk != null) {
            _cbk.onKickedout(reason);
        }
        // Leaving is deferred to the UI thread, after the observer has been told about the kick.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                leaveRoom();
            }
        });
    }

    private void onUserLeft(Object[] args) {
        String peerId =(String)args[0];
        Logger.log("participantLeft " + peerId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // Unknown peers are dropped with no callbacks at all.
        if (!_users.containsKey(peerId)) {
            return;
        }
        RoomUser peer =  _users.get(peerId);
        if (peer != null) {
            // properties must be non-null here. Each key starting with "publishstate" stands for
            // one published stream.
            Iterator<String> keys = peer.properties.keySet().iterator();
            while (keys.hasNext()) {
                String key =  keys.next();
                if (key.startsWith("publishstate")&&_cbk != null) {
                    // The value must be an Integer, or the unboxing cast throws.
                    int publishState = (int)peer.properties.get(key);
                    if (publishState == RoomUser.PUBLISH_STATE_AUDIOONLY || publishState == RoomUser.PUBLISH_STATE_BOTH) {
                        peer.audioPublished = 0;
                        _cbk.onUserAudioStatus(peer.peerId, 0);
                    }
                    String strmid = "";
                    // "publishstate:cam2:yssmall" becomes "publishstate:cam2", giving stream id
                    // "cam2". A bare "publishstate" is the main camera.
                    key = key.replace(":yssmall", "");
                    if (key.indexOf(":") == -1) {
                        if (publishState == RoomUser.PUBLISH_STATE_VIDEOONLY || publishState == RoomUser.PUBLISH_STATE_BOTH) {
                            peer.videoPublished = 0;
                            _cbk.onUserVideoStatus(peer.peerId, 0);
                        }
                    } else {
                        String[] list = key.split(":");
                        if (list.length > 1) {
                            strmid = list[1];
                        }else {
                            Logger.log("onUserLeft key = " + key, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                        if (publishState == RoomUser.PUBLISH_STATE_VIDEOONLY || publishState == RoomUser.PUBLISH_STATE_BOTH) {
                            _cbk.onUserVideoStatus(peer.peerId, 0, strmid);
                        }
                    }

                }
            }
            if (_media != null) {
                _media.deleteConnection(peer.peerId);
            }
        }
        if (ys_hasWhiteboard){
            YSNotificationCenter.getInstance().postNotificationName(1007, peer , peerId) ;
        }
        // The user is kept in the map when recordfilepath is set.
        if (TextUtils.isEmpty(recordfilepath))
            _users.remove(peerId);
        if (_cbk != null) {
            _cbk.onUserLeft(peer);
        }
    }

    private void rePublish(Object[] args) {
        JSONObject msg=(JSONObject)args[0];
        String streamid =msg.optString("streamId");
        yslogPoint.reportPublishError(_room_uri, "MEDIASERVER_FAILED", streamid);
        // A limit of -1 means retry forever. Otherwise the retry stops once publishCount exceeds
        // the limit: with a limit of 3, retries run at counts 0 to 3, and the fifth failure only
        // reports info 1504.
        if (publishCount > ys_max_reconnect_count && ys_max_reconnect_count != -1) {
            if (_cbk != null) {
                _cbk.onInfo(1504, "connectionId = " + _myself.peerId);
            }
        }else {
            // Each retry gets its own Timer, which is cancelled after its single task so its
            // thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The count rises only when the timer fires, so a failure that arrives before
                    // then still sees the old count.
                    publishCount++;
                    // Unpublish has to come first, because publishStream returns 6 without sending
                    // while the id is still a key in publishStream.
                    unpublishStream(_myself.peerId, "video");
                    if (_myself.publishState > 0) {
                        publishStream(_myself.peerId, "video");
                        checkDevice(_myself.publishState);
                        RunOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if(_cbk != null) {
                                    _cbk.onError(31, "connectionId = " + _myself.peerId);
                                }
                            }
                        });

                    }
                    // The delay doubles after the third and fourth retries only. For example, 2 s
                    // becomes 4 s and then 8 s, and it stays there. It is read as publishTime *
                    // 1000 ms when the next retry is scheduled.
                    if (publishCount == 3 || publishCount == 4) {
                        publishTime = publishTime * 2;
                    }
                    timer.cancel();
                }
            }, publishTime * 1000);
        }
    }

    private void reSubscribe(Object[] args) {
        JSONObject msg=(JSONObject)args[0];
        final String finalConnectionId = msg.optString("streamId");
        Stream stream = null;
        yslogPoint.reportSubscribeError(_room_uri, "MEDIASERVER_FAILED", finalConnectionId);
        // Failures for stream ids not in m_streamid_to_connectionid are only reported to the log
        // point, with no retry and no callback.
        if (m_streamid_to_connectionid.containsKey(finalConnectionId)) {
           stream = m_streamid_to_connectionid.get(finalConnectionId);
            final Timer timers=new Timer();
            if (stream != null) {
                final Stream finalStream = stream;
                // Unsubscribe runs immediately. The resubscribe waits for the current subTime.
                unsubscribe(finalConnectionId);
                timers.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        subscribe(finalConnectionId);
                        // Back-off doubles only while below 4. For example, 1 goes to 2 then 4 and
                        // then stays, and 3 jumps to 6. The value is seconds, used as subTime *
                        // 1000 ms.
                        if (finalStream.subTime < 4) {
                            finalStream.subTime = finalStream.subTime * 2;
                        }
                        timers.cancel();
                    }
                }, stream.subTime * 1000);
            }

            if (_cbk != null) {
                _cbk.onError(41, "subscribe failed reconnecting connectid = " + stream.getExtensionId());
            }
        }
    }

    private int publishStream(String connectionId, final String type) {
        // Publishing needs _status 6. Any other status returns 2 without sending.
        if(_status != 6){
            return  2;
        }
        // Only one publish per connectionId, so a repeat returns 6.
        if (publishStream.containsKey(connectionId)) {
            return  6;
        }
        // The id is recorded before the message is built, so it stays recorded even if building
        // the JSON fails.
        publishStream.put(connectionId, type);
        String streamType = type;
        if (TextUtils.isEmpty(streamType)) {
            streamType = "video";
        }
        JSONObject pub = new JSONObject();
        JSONObject payload = new JSONObject();
        try {
            // A configured ys_videocodec overrides everything. Otherwise codec 2 is used from 720
            // px height upward, and below that _video_codec. For example, 480 gives _video_codec
            // and 720 gives 2. Screen shares go by screenHeight instead of the room height.
            if (ys_videocodec != -1) {
                pub.put("vcodec", ys_videocodec);
            }else {
                if (streamType.equals("screen")) {
                    pub.put("vcodec", screenHeight < 720 ? _video_codec : 2);
                }else {
                    pub.put("vcodec", get_room_video_height() < 720 ? _video_codec : 2);
                }
            }
            // The ":yssmall" suffix marks the small dual stream. It is not recorded, carries
            // minversion, gets a suffixed type, and tells the other users that dual stream is on.
            if (connectionId.endsWith(":yssmall")) {
                pub.put("norecord", true);
            }else {
                pub.put("norecord", false);
            }
            pub.put("fec", true);
            pub.put("state", "ms");
            pub.put("data", false);
            pub.put("audio", true);
            pub.put("video", _myself.hasVideo);
            if (streamType.equals("screen")) {
                pub.put("screen", true);
            }
            pub.put("minVideoBW", 0);
            pub.put("extensionId", connectionId);
            if (connectionId.endsWith(":yssmall")) {
                pub.put("minversion", version);
            }
            payload.put("type", streamType);
            // attributes must be non-null. Keys are copied after "type", so an attribute named
            // "type" replaces it.
            Iterator<String> iterator = attributes.keySet().iterator();
            while (iterator.hasNext()){
                Object key = iterator.next();
                payload.put((String) key, attributes.get(key));
            }
            pub.put("attributes", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("publish=" + pub.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // The suffix is added after the payload and the log line, so the payload type stays plain.
        if (connectionId.endsWith(":yssmall")) {
            streamType = streamType + ":yssmall";
            changeUserProperty(_myself.peerId, "__allExceptSender", "ys_enabledualstream", 1);

        }
        signal.sendMessage("publish", streamType, pub, null);
        return 0;
    }

    private void removeStreamByStreamId(HashMap<String, Stream> store_stream, String streamid) {
        // Locks on the interned literal "lock", so this serializes with any other code that
        // synchronizes on the same literal.
        synchronized ("lock") {
            Iterator<String> iterator = store_stream.keySet().iterator();
            while (iterator.hasNext()) {
                String key_peerid = iterator.next();
                // Removing from the HashMap and then calling next() on its keySet iterator would
                // throw ConcurrentModificationException, so the loop must stop after the first
                // match. Null entries compare as "" and so never match.
                String stid =store_stream.get(key_peerid) == null ? "" : store_stream.get(key_peerid).getStreamId();
                if (stid.equals(streamid)) {
                    store_stream.remove(key_peerid);
                    break;
                }
            }
        }

    }

    /**
     * Restores the per-room fields to the same defaults as their initializers, including the
     * 320x320 video size.
     */
    private void resetVariables(){
        isGetFileListReady = false;
        isGetConfigReady = false;
        _room_uri = null;
        _config_room_uri = null;
        isLeaveRoom = false;
        connectTime = 0;
        _room_id = null;
        _room_type = 0;
        _room_properties = null;
        resultW = 0;
        resultH = 0;
        _test_ip = null;
        _test_port = 0;
        _room_video_width = 320;
        _room_video_height = 320;
        publishCount = 0;
        mIPInfo =null;
        receiveCount=0;
    }

    private void sendDeviceDisable() {
        // Sent only once this user's own stream is in completedStream.
        if( !completedStream.containsKey( _myself.peerId) ){
            return;
        }
        JSONObject jsonObj = new JSONObject();
        JSONObject msg = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject muteStream = new JSONObject();
        try {
            msg.put("streamId",  completedStream.get( _myself.peerId));
            jsonObj.put("type", "updatestream");
            muteStream.put("video", _myself.disablevideo);
            muteStream.put("audio", _myself.disableaudio);
            config.put("muteStream", muteStream);
            jsonObj.put("config", config);
            msg.put("msg",jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("sendDeviceDisable=" + msg.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        signal.sendMessage("signaling_message",null,msg);
    }

    private void sendFrameBadCount() {
        Logger.log("sendFrameBadCount ", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        String url = getHttpOrHttps() + _host + ":" + _port + "/LogData/networkequipmentcount";
        JSONObject object = new JSONObject();
        JSONArray resolutionArray = new JSONArray();
        JSONArray streamArray = new JSONArray();

        try {
            // The same map key is sent as both peerid and streamid.
            for(String key:frameRateBadCountMap.keySet()){
                JSONObject streamObj = new JSONObject();
                streamObj.put("peerid",key);
                streamObj.put("time_ms",frameRateBadCountMap.get(key));
                streamObj.put("streamid",key);
                resolutionArray.put(streamObj);
            }
            for(String key:failCountMap.keySet()){
                JSONObject streamObj = new JSONObject();
                streamObj.put("peerID",failCountMap.get(key).peerid);
                streamObj.put("streamID",failCountMap.get(key).streamid);
                streamObj.put("failCount",failCountMap.get(key).failCount);
                streamArray.put(streamObj);
            }
            object.put("serial",_room_id);
            object.put("peerid",_myself.peerId);
            object.put("type",1);
            // _room_properties must be set. A null there is caught below, and the partly built
            // object is still posted.
            object.put("companyid",_room_properties.optString("companyid"));
            object.put("statistics",resolutionArray);
            object.put("streamstat",streamArray);
        }catch (Exception e) {
            e.printStackTrace();
        }
            // The body is a single form field, "param", whose value is the JSON text.
            String str = "param=" + object.toString();
        new AsyncHttpURLConnection("POST", url, str, new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpComplete(final String response) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result ==0) {
                            Logger.log("counter upload success", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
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
                        Logger.log("counter upload failed", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                });
            }
        }).send();

    }


    private void setMediaStatus(int status){
        if(_mediastatus == status){
            return;
        }
        _mediastatus = status;
    }
}
