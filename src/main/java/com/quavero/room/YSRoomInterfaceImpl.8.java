package com.quavero.room;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import com.quavero.media.YSMediaEngine;
import com.quavero.media.entity.YSAudioFrame;
import com.quavero.media.entity.YSVideoFrame;
import com.quavero.media.entity.YS_AUDIO_STATE;
import com.quavero.room.entity.YS_ROOM_TYPE;
import com.quavero.signaling.RoomListener;
import com.quavero.utils.AsyncHttpURLConnection;
import com.quavero.utils.CompanyConfigUtil;
import com.quavero.utils.ProxyUtil;
import com.quavero.utils.Tool;
import com.quavero.utils.YSSPUtils;
import com.yswebrtc.VideoRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import logging.YSLog;
import logging.YSLogPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives media engine, network, signaling and notification callbacks and forwards them to _cbk
 * (room events) and _mfo (raw frames). Observer calls from HTTP replies and capturer events are
 * posted to the UI thread.
 */
public class YSRoomInterfaceImpl implements YSMediaEngine.Observer, NetBroadcastReceiver.NetEvevt, RoomListener, YSNotificationCenter.NotificationCenterDelegate {
    public static String TAG = "YSRoomManagerImpl";
    public static String SDKVERSION = "2.0.4";
    // version tag sent with log events
    public static String VERSION = "20191128";
    public String _host;
    public int _port;
    public static String recordfilepath = "";

    public static String localAppId = "";
    public static YS_ROOM_TYPE YS_room_type = YS_ROOM_TYPE.YS_ROOM_ONE_TO_MANY;
    public static boolean ys_hasWhiteboard = true;

    /**
     * Both join methods return 1 while this is null.
     */
    public static volatile Context ApplicationContext;

    public ConcurrentHashMap<String, RoomUser> _users = new ConcurrentHashMap<String, RoomUser>();
    /**
     * Keyed by the same ids the media engine passes to the audio callbacks.
     */
    public HashMap<String, Stream> completedStream = new HashMap<>();
    public YSMediaEngine _media = null;
    public static String ys_host = "api.sample-host.example";
    public static int ys_port = 443;
    public YSRoomInterfaceObserver _cbk = null;
    public YSMediaFrameObserver _mfo = null;
    public RoomUser _myself = new RoomUser();
    public String _room_id = null;
    public int _room_type = 0;
    //首选服务器名称
    public String defaultServerName;
    public JSONObject _room_properties = null;
    public Object _room_filelist = null;
    public int _room_video_fps;
    public int _room_video_width = 320;
    public int _room_video_height = 320;
    public int resultW = 0;
    public int resultH = 0;
    public int get_room_video_width(){
        // resultW and resultH of 0 mean no result size is set, so the configured room size (320 by
        // default) is returned.
        if (resultW == 0){
            return _room_video_width;
        }
        return resultW;
    }
    public int get_room_video_height(){
        if (resultH == 0){
            return _room_video_height;
        }
        return resultH;
    }

    public YSRoomConstant ysRoomConstant = YSRoomConstant.getInstance();
    public int _status;

    public boolean isFirstConfig;
    public boolean isGetFileListReady;
    public boolean isGetConfigReady;
    public YSLogPoint yslogPoint = YSLogPoint.getInstance();
    public boolean isLeaveRoom;
    public HashSet<String> audioPlaySet;

    public ClassRoomManagerAsyncHandler entryRoomOnComplete;


    public void getRoomUserNum(final int[] role, String rolestr) {
        YSLog.log("getRoomUserNum ",TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());

        String url = getHttpOrHttps() + _host + ":" + _port + "/ClientAPI/getroomusernum";

        JSONObject paramData = new JSONObject();
        String companyid = _room_properties.optString("companyid");
        String serial = _room_id;

        try {
            paramData.put("companyid", companyid);
            paramData.put("serial", serial);
            paramData.put("search", TextUtils.isEmpty(rolestr) ? "" : rolestr);
            JSONArray array = new JSONArray();
            for (int i = 0; i < role.length; i++) {
                array.put(role[i]);
            }
            paramData.put("role", array);

            // Builds a form body as key=value pairs joined by "&", with no '&' before the first
            // key. Values are not URL-encoded, and arrays appear as JSON text, e.g.
            // companyid=10&serial=123&search=&role=[0,2].
            String message = "";
            boolean isCont = true;
            Iterator<String> iterator = paramData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (isCont) {
                    isCont = false;
                } else {
                    message += "&";
                }
                message += key + "=" + paramData.get(key);
            }


            new AsyncHttpURLConnection("POST",
                    url, message, new AsyncHttpURLConnection.AsyncHttpEvents() {
                @Override
                public void onHttpComplete(final String response) {
                    YSLog.log("getRoomUserNum success",TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                    YSRoomInterfaceImpl.RunOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result = jsonObject.optInt("result");
                                int userNum = 0;
                                // A non-zero result is reported with a user count of 0.
                                if (result == 0) {
                                    userNum = jsonObject.optInt("num");
                                }
                                if (_cbk != null) {
                                    _cbk.onGetRoomUserNumBack(result, userNum);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onHttpError(String errorMessage) {
                    YSLog.log("getRoomUserNum errormsg = " +  errorMessage,TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }).send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getRoomUsers(final int[] role, final int start, final int max, String rolestr, HashMap<String, Object> order) {

        YSLog.log("getRoomUsers ",TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
        String url = getHttpOrHttps() + _host + ":" + _port + "/ClientAPI/getroomusers";

        JSONObject paramData = new JSONObject();

        // Without room properties this returns with no request and no callback.
        if (_room_properties== null){
            return;
        }
        String companyid = _room_properties.optString("companyid");
        String serial = _room_id;

        try {
            paramData.put("companyid", companyid);
            paramData.put("serial", serial);
            paramData.put("start", start);
            paramData.put("max", max);
            paramData.put("search",TextUtils.isEmpty(rolestr) ? "" : rolestr);
            JSONArray arrayrole = new JSONArray();
            for (int i = 0; i < role.length; i++) {
                arrayrole.put(role[i]);
            }
            paramData.put("role", arrayrole);
            JSONArray jsonArray = new JSONArray();
            // With no order given, users are sorted by "ts" ascending. Otherwise each map entry
            // becomes its own one-key object, in HashMap iteration order, so the caller cannot
            // choose the priority between keys.
            if (order == null || order.size() <= 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ts", "asc");
                jsonArray.put(jsonObject);
            } else {
                for (String key : order.keySet()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(key, order.get(key));
                    jsonArray.put(jsonObject);
                }
            }
            paramData.put("order", jsonArray);


            String message = "";
            boolean isCont = true;
            Iterator<String> iterator = paramData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (isCont) {
                    isCont = false;
                } else {
                    message += "&";
                }
                message += key + "=" + paramData.get(key);
            }


            new AsyncHttpURLConnection("POST",
                    url, message, new AsyncHttpURLConnection.AsyncHttpEvents() {
                @Override
                public void onHttpComplete(final String response) {
                    YSLog.log("getRoomUsers success",TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                    YSRoomInterfaceImpl.RunOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject re = new JSONObject(response);
                                int result = re.optInt("result");
                                // The observer is called only when result is 0 and "userlist" is
                                // present; every other reply and HTTP errors produce no callback.
                                if (result == 0){
                                    JSONArray array = re.optJSONArray("userlist");
                                    if (array != null){
                                        ArrayList<RoomUser> userList = new ArrayList<>();
                                        for (int i = 0; i < re.optJSONArray("userlist").length(); i++) {
                                            JSONObject re1 = re.optJSONArray("userlist").optJSONObject(i);
                                            RoomUser user = new RoomUser(re1);
                                            YSLog.log(re1.toString(),TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                                            userList.add(user);
                                        }
                                        if (_cbk != null) {
                                            _cbk.onGetRoomUsersBack(result, userList);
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
                public void onHttpError(String errorMessage) {
                    YSLog.log("getRoomUsers errormsg = " +  errorMessage,TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }).send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public final RoomUser getUser(String userId) {
        // ConcurrentHashMap.get throws on a null key, so null is answered here.
        if (userId == null) {
            return null;
        }
        return _users.get(userId);
    }

    public boolean isLocalVideoEnabled() {
        // _media is consulted only while _status is 6; any other status reports false.
        if (_status == 6) {
            return _media.localVideoEnabled();
        }
        return false;
    }

    public boolean isLocalAudioEnabled() {
        if (_status == 6) {
            return _media.localAudioEnabled();
        }
        return false;
    }

    public int joinPlayBackRoom(String roomServerUrl, int port, String nickName, Map<String, Object> _room_options, Map<String, Object> _user_properties) {
        YSLog.log("joinPlayBackRoom host = " +roomServerUrl+" port = "+port,TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (ApplicationContext == null || _cbk == null) {
            return 1;
        }

        if (_status != 0) {
            return 2;
        }
        if (ProxyUtil.isWifiProxy(ApplicationContext)&&_cbk!=null){
            _cbk.onError(112, "The HTTP agent in the network will cause UDP to be out of the mobile terminal.");
        }
        _host = roomServerUrl;
        _port = port;
        isLeaveRoom = false;

        // A server name stored in preferences overrides any "servername" the caller passed.
        if (YSSPUtils.contains(ApplicationContext, "classroom", "servername")){
            _room_options.put("servername",YSSPUtils.get(ApplicationContext, "classroom", "servername", ""));
        }
        if (_room_properties!=null){
            _room_type = _room_properties.optInt("roomtype");
            try {
                _room_id = _room_properties.optString("serial");
                _room_type = _room_properties.optInt("type");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The options value replaces any serial read from _room_properties above.
        _room_id = (String)_room_options.get("serial");
        recordfilepath = _room_options.get("path") == null ? "" : (String) _room_options.get("path");
        recordfilepath = Uri.decode(recordfilepath);
        _myself = new RoomUser();
        _myself.peerId = (String) _room_options.get("userid");
        // The options must hold "type" as an Integer; if it is missing, unboxing throws.
        _room_type = (Integer) _room_options.get("type");
        if (_myself.peerId == null||_myself.peerId.isEmpty()) {
            // Without a caller-supplied user id, a random UUID is used, so each playback join gets
            // its own room id suffix.
            _myself.peerId = UUID.randomUUID().toString();
        }
        // The playback room id becomes serial_peerId:playback, e.g. "123_abc:playback". It is
        // written back into the options so step1EnterRoom sends this id and not the plain serial.
        _room_id += "_" + _myself.peerId + ":" + "playback";
        _myself.nickName = nickName;
        _myself.publishState = 0;
        _myself.properties = _user_properties == null ? null : new ConcurrentHashMap<>(_user_properties);


        _room_options.put("serial",_room_id);

        yslogPoint.recordEvent(VERSION,SDKVERSION,"EVENT_JOIN");
        step1EnterRoom(roomServerUrl,port,0,true,_room_options,this.entryRoomOnComplete);
        return 0;
    }

    public  int joinRoom(String mainHost, int port, String nickName, Map<String, Object> _room_options, Map<String, Object> _user_properties)
    {
        YSLog.log("joinRoom host = " +mainHost+"  port = "+port,TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());

        // mainHost must contain a dot because the server name is cut at the first "." further
        // down; without one the join is refused with 1 before any state changes.
        if (ApplicationContext == null || _cbk == null||mainHost.indexOf(".")==-1) {
            return 1;
        }

        if (_status != 0) {
            return 2;
        }

        if (ProxyUtil.isWifiProxy(ApplicationContext)&&_cbk!=null){
            _cbk.onError(112, "The HTTP agent in the network will cause UDP to be out of the mobile terminal.");
        }
        stopNetworkTest();

        String serverHost;
        _port = port;
        isFirstConfig = true;
        isLeaveRoom = false;
        RoomUser user = null;
        _room_video_fps = 15;
        if (_myself == null) {
            _myself = new RoomUser();
        }

        user = _myself;
        user.nickName = nickName;
        if (YSSPUtils.contains(ApplicationContext, "classroom", "servername")){
            _room_options.put("servername",YSSPUtils.get(ApplicationContext, "classroom", "servername", ""));
        }
        // The caller's map is copied into a ConcurrentHashMap, which rejects null keys and values,
        // so a null property value throws here. The same applies to the "servername" and "volume"
        // options put below.
        user.properties = _user_properties == null ? new ConcurrentHashMap<String, Object>() : new ConcurrentHashMap<>(_user_properties);
        // A caller-supplied devicetype is kept; the other entries below always overwrite.
        if (!user.properties.containsKey("devicetype")){
            user.properties.put("devicetype","AndroidPhone");
        }
        user.properties.put("systemversion",""+Build.VERSION.SDK_INT);
        user.properties.put("version", SDKVERSION);
        user.properties.put("appType", "mobileApp");

        int servernamemode = 0;
        //optional options
        if (_room_options.containsKey("servername")) {
            // With a "servername" option the host keeps mainHost's domain and swaps its first
            // label, e.g. "api.sample-host.example" with servername "s2" gives
            // "s2.sample-host.example"; an IP address is used unchanged.
            serverHost = Tool.isIp(mainHost) ? mainHost : (_room_options.get("servername") + mainHost.substring(mainHost.indexOf(".")));
            _myself.properties.put("servername",_room_options.get("servername"));
            servernamemode = 1;
            this.defaultServerName = (String)_room_options.get("servername");
        } else {
            serverHost = mainHost;
            user.properties.put("servername", mainHost.substring(0, mainHost.indexOf(".")));
            this.defaultServerName = mainHost.substring(0, mainHost.indexOf("."));
        }

        if (_room_options.containsKey("volume")) {
            user.properties.put("volume", _room_options.get("volume"));
        }
        if (_room_options.containsKey("serial")) {
            _room_id = (String) _room_options.get("serial");
        }

        _room_options.put("nickname",nickName);

        _host = serverHost;

        yslogPoint.recordEvent(VERSION,SDKVERSION,"EVENT_JOIN");
        step1EnterRoom(serverHost, port,servernamemode, true, _room_options, new ClassRoomManagerAsyncHandler() {
            @Override
            public  void onComplete(final int code,Object  arg) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The entry result, including 0, reaches the observer through onError only
                        // while isFirstConfig is set.
                        if (_cbk != null&&isFirstConfig) {
                            _cbk.onError(code,"entryRoom");
                        }

                    }
                });
                if (code == 0 && _status == 1) {
                  step2GetFileList(_host, _port, new ClassRoomManagerAsyncHandler() {
                      @Override
                      public void onComplete(int code, Object arg) {
                          YSLog.log("step2GetFileList ret="+code,TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                          if (arg!=null){
                              _room_filelist = arg;
                          }else {
                              // A missing file list becomes an empty JSONObject, so notification
                              // 1003 and later readers never get null.
                              _room_filelist = new JSONObject();

                          }
                          if (ys_hasWhiteboard){
                              YSNotificationCenter.getInstance().postNotificationName(1003,_room_filelist);
                          }

                          // The file list and the chairman configure 102 check finish in either
                          // order; whichever side runs second sees the other's ready flag and
                          // posts 1022. This makes the 1023 observer and the 1022 notification
                          // happen once, after both are done.
                          if (CompanyConfigUtil.getChairmanConfigure(_room_properties,102)&&isFirstConfig){
                              if (isGetConfigReady) {
                                  YSNotificationCenter.getInstance().addObserver(YSRoomInterfaceImpl.this, 1023);
                                  YSNotificationCenter.getInstance().postNotificationName(1022);
                              }
                          }
                          isGetFileListReady = true;

                      }

                  });
                    if (CompanyConfigUtil.getChairmanConfigure(_room_properties,102)){
                        if (isGetFileListReady&&isFirstConfig){
                            YSNotificationCenter.getInstance().addObserver(YSRoomInterfaceImpl.this, 1023);
                            YSNotificationCenter.getInstance().postNotificationName(1022);
                        }
                        isGetConfigReady = true;
                    }else {
                        // Without configure 102, connecting starts right away and does not wait
                        // for the file list request.
                        step3Connect();
                    }
                }
                else {
                    // A failed entry, or one that ends with _status other than 1, resets _status
                    // to 0 so that joinRoom can be called again instead of returning 2.
                    _status = 0;
                }
            }
        });

        return 0;
    }

    public int joinRoomEx(String ysRoomId, String userName, String ysUserId, Map<String, Object> userProperties) {
        Map<String,Object> param_options = new HashMap<>();
        // Empty ids are left out of the options, not sent as empty strings.
        if (!TextUtils.isEmpty(localAppId)){
            param_options.put("key",localAppId);
        }
        if (!TextUtils.isEmpty(ysRoomId)){
            param_options.put("thirdroomid",ysRoomId);
        }
        if (!TextUtils.isEmpty(ysUserId)){
            param_options.put("userid",ysUserId);
        }
        param_options.put("instflag",1);
        // The room type is sent as the enum ordinal, so reordering YS_ROOM_TYPE constants changes
        // the value the server receives.
        param_options.put("roomtype",YS_room_type.ordinal());
        int res = joinRoom(ys_host,ys_port,userName,param_options,userProperties);
        return res;
    }

    public int leaveRoom() {
        return leaveRoom(false);
    }

    @Override
    public boolean onAudioData(String userId, byte[] audioData, int bitsPerSample, int sampleRate, int channels, int numberOfFrames) {
        Stream stream = completedStream.get(userId);
        if (stream == null) {
            return false;
        }
        int sourceType;
        // The extension id suffix picks the source type: ":media" 103, ":screen" 102, ":file" 101,
        // anything else 12.
        if (stream.getExtensionId().endsWith(":media")){
            sourceType = 103;
        }else if (stream.getExtensionId().endsWith(":screen")){
            sourceType = 102;
        }else if (stream.getExtensionId().endsWith(":file")){
            sourceType = 101;
        }else {
            sourceType = 12;
        }
        if (stream != null) {
            stream.isFirstAudio();//判断是否为首次观察数据
        }
        // The first-audio callback fires once per stream. The flag is cleared only when an
        // observer exists, so a frame arriving before _cbk is set does not use up the event.
        if (stream != null && stream.isFirstAudio() == true) {
            if (_cbk != null) {
                _cbk.onFirstAudioFrame(stream.getExtensionId(),sourceType);
                stream.setFirstAudio(false);
            }
        }
        YSAudioFrame frame = new YSAudioFrame(audioData,numberOfFrames,bitsPerSample,channels,sampleRate,1);

        // Frames go to the frame observer only for extension ids in audioPlaySet; otherwise false
        // is returned.
        return stream != null && _mfo != null ? (audioPlaySet.contains(stream.getExtensionId())) ? _mfo.onRenderAudioFrame(frame, stream.getExtensionId(),sourceType) : false : false;
    }

    @Override
    public void onAudioStateChange(String userId, YS_AUDIO_STATE state) {
        // With no observer nothing happens, including the failure record.
        if (_cbk != null) {
            // Ids arrive as "extension:stream", optionally with ":yssmall". The suffix is
            // stripped, and only the extension part is reported to the observer.
            userId = userId.replace(":yssmall","");
            if (userId.indexOf(":")!=-1){
                String[] strings = userId.split(":");
                String extensionId = strings[0];
                String streamId = strings[1];
                _cbk.onAudioStateChange(extensionId, state);
                // NoSignal on a stream that has not yet delivered any audio (first-audio flag
                // still set) is recorded as FAIL_NOHEAR.
                if (state.equals(YS_AUDIO_STATE.YS_AUDIO_STATE_NoSignal)){
                    if (completedStream.containsKey(userId)){
                        if(completedStream.get(userId).isFirstAudio())
                            yslogPoint.recordFailure("FAIL_NOHEAR", extensionId, "FAIL_NOHEAR", userId);
                    }
                }
            }else {
                _cbk.onAudioStateChange(userId, state);
                if (state.equals(YS_AUDIO_STATE.YS_AUDIO_STATE_NoSignal)){
                    if (completedStream.containsKey(userId)){
                        if(completedStream.get(userId).isFirstAudio())
                            yslogPoint.recordFailure("FAIL_NOHEAR", userId, "FAIL_NOHEAR", userId);
                    }
                }
            }

        }
    }

    @Override
    public void onAudioVolume(String userId, int volume) {
        Stream stream = null;
        // Volume is reported only for streams in completedStream, keyed by their extension id.
        if (completedStream.containsKey(userId)) {
            stream = completedStream.get(userId);
        } else {
            stream = null;
        }
        if (stream != null && _cbk != null) {
            _cbk.onAudioVolume(stream.getExtensionId(), volume);
        }
    }

    @Override
    public boolean onCaptureVideoFrame(VideoRenderer.I420Frame i420Frame) {
        // The local first-frame callback uses source 0 and the captured size. As with audio, the
        // flag is cleared only when an observer received it.
        if (_media != null && _media.isFirstVideo() == true) {
            if (_cbk != null) {
                _cbk.onFirstVideoFrame(_myself.peerId, 0,i420Frame.width,i420Frame.height);
                _media.setFirstVideo(false);
            }
        }
        if (_mfo != null) {
            YSVideoFrame videoFrame = new YSVideoFrame(i420Frame.width,i420Frame.height,i420Frame.yuvStrides,i420Frame.yuvPlanes, i420Frame.rotationDegree);
            boolean b = _mfo.onCaptureVideoFrame(videoFrame, _myself.peerId);
            return b;
        }
        return false;
    }

    @Override
    public void onCapturerStarted() {
        // Capturer start and stop are posted to the UI thread as warnings 1751 and 1752.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (_cbk != null) {
                    _cbk.onWarning(1751);

                }
            }
        });
    }

    @Override
    public void onCapturerStopped() {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (_cbk != null) {
                    _cbk.onWarning(1752);
                }
            }
        });
    }

    @Override
    public void onClose() {
        YSLog.log("onClose",TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
        // _media is set to null only after setMediaStatus and checkCurrentStatus have run, so both
        // still see the engine.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                setMediaStatus(0);
                checkCurrentStatus();
                _media = null;
            }
        });
    }
}
