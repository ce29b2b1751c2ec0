/*
 * Exposes the room SDK as one facade whose methods forward to a shared YSRoomInterfaceImpl held in
 * the manager field. Each instance method first checks that manager is non-null. It then either
 * calls the matching impl method or reads or writes an impl field directly. When manager is null
 * it returns a fallback instead: -1 for int results, null for objects, false for booleans and 0
 * for the port. Static methods (init, setCameraOrientation, setLoggerInfo) need no instance and
 * can run before getInstance. destroy tears down the impl and clears the cached singleton, so the
 * next getInstance builds a fresh wrapper.
 */
package com.quavero.room;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.quavero.room.bean.LogInfo;
import com.quavero.room.bean.YSVideoRotation;
import com.quavero.room.entity.YS_VIDEO_STREAM_TYPE;
import com.quavero.utils.XlogUtil;
import com.yswebrtc.CameraEnumerationAndroid;
import com.yswebrtc.RendererCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class YSRoomInterface {
    /**
     * Cached wrapper returned by getInstance; destroy resets it to null so a later getInstance
     * creates a new one.
     */
    public static YSRoomInterface Instance = null;
    /**
     * Target of every forwarded call; set once in the constructor from
     * YSRoomInterfaceImpl.getInstance().
     */
    public YSRoomInterfaceImpl manager;
    /**
     * Static, so SDK setup can happen before any wrapper exists; the context, appId and params go
     * straight to the impl unchanged.
     */
    public static void init(Context context, String appId,HashMap<String, Object> params){
        YSRoomInterfaceImpl.init( context,  appId, params);
    }
    /**
     * The rotation enum is reduced to its int value before being handed to the camera enumerator,
     * so only getValue() matters downstream.
     */
    public static void setCameraOrientation(YSVideoRotation paramYSCameraOrientation){
        CameraEnumerationAndroid.setCameraOrientation(paramYSCameraOrientation.getValue());
    }
    /**
     * 获取YSRoomInterface实例
     */
    public static YSRoomInterface getInstance() {
        // First check skips the lock once an instance exists, so later calls pay no
        // synchronization cost.
        if (Instance == null) {
            synchronized (YSRoomInterface.class) {
                // Second check inside the lock stops two threads that both saw null from each
                // creating their own wrapper.
                if (Instance == null) {
                    Instance = new YSRoomInterface();
                }
            }
        }
        return Instance;
    }
    /**
     * 设置日志参数信息
     */
    public static void setLoggerInfo(int SDKLogLevel,String LoggerPath){
        // Logcat output is forced on regardless of the arguments; only the level filter and file
        // path come from the caller.
        LogInfo logInfo = new LogInfo();
        logInfo.filter = SDKLogLevel;
        logInfo.logFilePath = LoggerPath;
        logInfo.isOutPutLogcat = true;
        XlogUtil.initXlog(logInfo);
    }
    /**
     * The constructor is public, so code can create wrappers outside getInstance; each one wraps
     * whatever YSRoomInterfaceImpl.getInstance() returns.
     */
    public YSRoomInterface() {
        this.manager = YSRoomInterfaceImpl.getInstance();
    }

    /**
     * 获取SDK版本号
     */
    public String getVersion() {
        // The version string is static on the impl, yet it is reported only when a manager is
        // present; otherwise the caller gets null.
        if(manager!=null){
            return YSRoomInterfaceImpl.SDKVERSION;
        }
        return null;
    }

    /**
     * 测试接口，强制指定服务器ip和端口
     */
    public void setTestServer(String ip,int port) {
        // Writes the override host and port straight into impl fields, so they take effect only
        // for connections the impl makes after this call.
        if(manager!=null){
            manager._test_ip = ip;
            manager._test_port = port;
        }
    }
    /**
     * 播放远端的屏幕共享或者摄像头
     */
    public int playVideo(String streamID, Object view, RendererCommon.ScalingType stype) {
        // Returns -1 when there is no manager; otherwise the impl's own return code is passed
        // through unchanged.
        if(manager!=null){
            return manager.playVideo(streamID, view,stype );
        }
        return -1;
    }
    /**
     * Same as the three-argument form, plus a videoProfile string that is forwarded to the impl as
     * given.
     */
    public int playVideo(String streamID, Object view, RendererCommon.ScalingType stype,String videoProfile) {
        if(manager!=null){
            return manager.playVideo(streamID, view, stype,videoProfile);
        }
        return -1;
    }

    /**
     * 开始屏幕共享
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startShareScreen(Intent mediaProjectionPermissionResultData) {
        if(manager!=null){
            manager.startShareScreen(mediaProjectionPermissionResultData);
        }
    }


    /**
     * 停止播放屏幕共享
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopShareScreen() {
        if(manager!=null){
            manager.stopShareScreen();
        }
    }





    /**
     * 取消静音本地的麦克风音频
     */
    public int enableLocalAudio(boolean enabled) {
        // The boolean goes to the impl as given; the impl decides what enabled means for the
        // microphone.
        if(manager!=null){
            return manager.enableLocalAudio(enabled);
        }
        return -1;
    }

    /**
     * 开启本地的视频流输出
     */
    public int enableLocalVideo(boolean enabled) {
        if(manager!=null){
            return manager.enableLocalVideo(enabled);
        }
        return -1;
    }

    /**
     * 停止本地的视频流输出
     */
    public int disableLocalVideo(boolean disable) {
        // Forwarded to a separate impl method, not to enableLocalVideo with the flag inverted.
        if(manager!=null){
            return manager.disableLocalVideo(disable);
        }
        return -1;
    }

    /**
     * 停止本地的音频流输出
     */
    public int disableLocalAudio(boolean disable) {
        if(manager!=null){
            return manager.disableLocalAudio(disable);
        }
        return -1;
    }

    public int selectCameraPosition(boolean useFront) {
        if(manager!=null){
            return manager.selectCameraPosition(useFront);
        }
        return -1;
    }

    public final RoomUser getUser(String userID) {
        if(manager!=null){
            return manager.getUser(userID);
        }
        return null;
    }

    /**
     * Returns a new HashMap filled from manager._users, so adding or removing entries does not
     * touch the impl's map. The RoomUser objects themselves are shared, not copied.
     */
    public final Map<String, RoomUser> getUsers() {
        if(manager!=null){
            Map<String, RoomUser> users = new HashMap<>();
            users.putAll(manager._users);
            return users;
        }
        return null;
    }

    /**
     * Forwards volume, userId and index together; no range check is done here, so the impl sees
     * the raw values.
     */
    public int setRemoteAudioVolume(double volume,String userId,int index) {
        if(manager!=null){
            return manager.setRemoteAudioVolume(volume, userId, index);
        }
        return -1;
    }
    /**
     * 播放远程用户音频流
     */
    public int playAudio(String streamID) {
        if(manager!=null){
            return manager.playAudio(streamID);
        }
        return -1;
    }
    /**
     * 停止播放远程用户音频流
     */
    public int unPlayAudio(String streamID) {
        if(manager!=null){
            return manager.unPlayAudio(streamID);
        }
        return -1;
    }
    /**
     * 播放远程用户屏幕共享画面
     */
    public int playScreen(String streamID, Object view) {
        if(manager!=null){
            return manager.playScreen(streamID, view);
        }
        return -1;
    }
    /**
     * 停止播放远程用户屏幕共享
     */
    public int unPlayScreen(String streamID) {
        if(manager!=null){
            return manager.unPlayScreen(streamID);
        }
        return -1;
    }

    /**
     * 播放远程用户摄像头画面
     */
    public int playMedia( String streamID, Object view) {
        if(manager!=null){
            return manager.playMedia( streamID, view);
        }
        return -1;
    }
    /**
     * 播放远程用户媒体画面
     */
    public int playFile( String streamID, Object view) {
        if(manager!=null){
            return manager.playFile( streamID, view);
        }
        return -1;
    }
    /**
     * 设置远程用户流默认质量
     */
    public int setRemoteDefaultVideoStreamType(YS_VIDEO_STREAM_TYPE type) {
        // Sets the quality used by default for remote streams; setRemoteVideoStreamType below
        // targets one user and profile.
        if(manager!=null){
            return manager.setRemoteDefaultVideoStreamType(type);
        }
        return -1;
    }

    /**
     * 设置远程用户流质量
     */
    public int setRemoteVideoStreamType(YS_VIDEO_STREAM_TYPE type, String userId, String videoProfile) {
        if(manager!=null){
            return manager.setRemoteVideoStreamType(type, userId, videoProfile);
        }
        return -1;
    }

    /**
     * 是否启用双流模式
     */
    public int enableDualStream(boolean enable) {
        if(manager!=null){
            return manager.enableDualStream(enable);
        }
        return -1;
    }
    /**
     * 设置回调
     */
    public void registerRoomObserver(YSRoomInterfaceObserver observer) {
        // Plain assignment, so only one room observer is kept; a second call replaces the first,
        // and passing null clears it.
        if(manager!=null){
            manager._cbk = observer;
        }
    }
    /**
     * 设置媒体帧数据回调
     */
    public void registerMediaFrameObserver(YSMediaFrameObserver observer) {
        // Same single-slot rule as registerRoomObserver, but for the media frame observer field.
        if(manager!=null){
            manager._mfo = observer;
        }
    }
    /**
     * 获取服务器地址
     */
    public String get_host() {
        if(manager!=null){
            return manager._host;
        }
        return null;
    }
    /**
     * 获取端口
     */
    public int get_port() {
        // Unlike most getters here, the fallback with no manager is 0 rather than -1.
        if(manager!=null){
            return manager._port;
        }
        return 0;
    }
    /**
     * 切换默认线路
     */
    public void changeDefaultServer(String serverName)  {
        if(manager!=null){
            manager.changeDefaultServer(serverName) ;
        }
    }



    /**
     * 第三方媒体文件打开
     */
    public int startPlayAudioFile(AssetFileDescriptor fileDescriptor, boolean isRepeat,Progress progress)
    {
        // The three startPlayAudioFile overloads differ only in the source: asset descriptor,
        // resource id or file path. Each forwards the repeat flag and progress callback as given.
        if(manager!=null){
            return manager.startPlayAudioFile( fileDescriptor,isRepeat,progress);
        }
        return -1;
    }
    /**
     * 第三方媒体文件打开
     */
    public int startPlayAudioFile(int resID, boolean isRepeat,Progress progress)
    {
        if(manager!=null){
            return manager.startPlayAudioFile( resID,isRepeat,progress);
        }
        return -1;
    }
    /**
     * 第三方媒体文件打开
     */
    public int startPlayAudioFile(String path, boolean isRepeat,Progress progress)
    {
        if(manager!=null){
            return manager.startPlayAudioFile(path,isRepeat,progress);
        }
        return -1;
    }
    /**
     * 停止第三方媒体文件
     */
    public int stopPlayAudioFile(int taskId)
    {
        // The taskId passed to stop, pause, resume and volume calls is expected to match one known
        // to the impl; this wrapper does not check it.
        if(manager!=null){
            return manager.stopPlayAudioFile( taskId);
        }
        return -1;
    }
    /**
     * 暂停播放第三方媒体文件
     */
    public int pauseAudioFile(int taskId)
    {
        if(manager!=null){
            return manager.pauseAudioFile( taskId);
        }
        return -1;
    }
    /**
     * 恢复播放第三方媒体文件
     */
    public int resumeAudioFile(int taskId)
    {
        if(manager!=null){
            return manager.resumeAudioFile( taskId);
        }
        return -1;
    }
    /**
     * 设置第三方媒体文件音量
     */
    public int setAudioFileVolume(int taskId,float volume)
    {
        if(manager!=null){
            return manager.setAudioFileVolume( taskId,volume);
        }
        return -1;
    }
    /**
     * 开始录音
     */
    public int startAudioRecording(String path)
    {
        // Recording state lives in the impl; pauseAudioRecording and stopAudioRecording forward
        // without checking that recording was started here.
        if(manager!=null){
            return manager.startAudioRecording(path);
        }
        return -1;
    }
    /**
     * 停止录音
     */
    public int stopAudioRecording()
    {
        if(manager!=null){
            return manager.stopAudioRecording();
        }
        return -1;
    }
    /**
     * 暂停录音
     */
    public int pauseAudioRecording(boolean isPause)
    {
        if(manager!=null){
            return manager.pauseAudioRecording( isPause);
        }
        return -1;
    }
    /**
     * 发布本地麦克风音频到房间
     */
    public int publishAudio() {
        if(manager!=null){
            return manager.publishAudio();
        }
        return -1;
    }
    /**
     * 停止本地麦克风音频到房间
     */
    public int unPublishAudio() {
        if(manager!=null){
            return manager.unPublishAudio();
        }
        return -1;
    }

    /**
     * 发布本地的视频流到房间
     */
    public int publishVideo() {
        if(manager!=null){
            return manager.publishVideo();
        }
        return -1;
    }

    /**
     * 停止本地的视频流输出
     */
    public int unPublishVideo() {
        if(manager!=null){
            return manager.unPublishVideo();
        }
        return -1;
    }

    /**
     * 是否使用扬声器
     */
    public int useLoudSpeaker(boolean use) {
        if(manager!=null){
            return manager.useLoudSpeaker(use);
        }
        return -1;
    }
    /**
     * 离开房间
     */
    public int leaveRoom() {
        // Public entry point that always passes false to the private overload, so callers cannot
        // request publish-after-reboot.
        return leaveRoom(false);
    }

    /**
     * Overload of playMedia that takes only a boolean and returns nothing, unlike the stream-id
     * form above.
     */
    public void playMedia( boolean play) {
        if(manager!=null){
            manager.playMedia( play);
        }
    }
    /**
     * 停止播放摄像头画面
     */
    public int unPlayMedia( String streamID) {
        if(manager!=null){
            return manager.unPlayMedia( streamID);
        }
        return -1;
    }
    /**
     * 停止播放第三方媒体文件画面
     */
    public int unPlayFile( String streamID) {
        if(manager!=null){
            return manager.unPlayFile( streamID);
        }
        return -1;
    }
    /**
     * 停止播放视频流
     */
    public int unPlayVideo(String streamID) {
        if(manager!=null){
            return manager.unPlayVideo(streamID);
        }
        return -1;
    }
    /**
     * 停止播放视频流
     */
    public int unPlayVideo(String streamID,String videoStreamTpye) {
        // Adds a stream-type string to the plain unPlayVideo; the value is forwarded as given.
        if(manager!=null){
            return manager.unPlayVideo(streamID, videoStreamTpye);
        }
        return -1;
    }
    /**
     * 本地摄像头切换
     */
    public void switchCameraByName(String deviceName) {
        if(manager!=null){
            manager.switchCameraByName(deviceName);
        }
    }
    /**
     * 禁止本地摄像头
     */
    public void pauseLocalCamera() {
        if(manager!=null){
            manager.pauseLocalCamera();
        }
    }
    /**
     * 恢复本地摄像头
     */
    public void resumeLocalCamera() {
        if(manager!=null){
            manager.resumeLocalCamera();
        }
    }
    /**
     * 摄像头是否开启
     */
    public boolean isLocalVideoEnabled() {
        // Reports false both when the impl says so and when there is no manager, so callers cannot
        // tell those two cases apart.
        if(manager!=null){
            return manager.isLocalVideoEnabled();
        }
        return false;
    }
    /**
     *  麦克风是否开启
     */
    public boolean isLocalAudioEnabled() {
        if(manager!=null){
            return manager.isLocalAudioEnabled();
        }
        return false;
    }
    /**
     *  获取设备列表
     */
    public String[] getDeviceNames() {
        // Returns the impl's array as is, or null with no manager, so callers should check for
        // null before iterating.
        if(manager!=null){
            return manager.getDeviceNames();
        }
        return null;
    }
    /**
     *  设置视频大小
     */
    @Deprecated
    public int setVideoProfile(int width, int height) {
        if(manager!=null){
            return manager.setVideoProfile(width, height);
        }
        return -1;
    }

    /**
     * Profile-object replacement for the deprecated width/height overload above.
     */
    public int setVideoProfile(VideoProfile videoProfile) {
        if(manager!=null){
            return manager.setVideoProfile(videoProfile);
        }
        return -1;
    }

    /**
     *  设置小流参数
     */
    public int setSmallStreamParameter(VideoProfile videoProfile) {
        if(manager!=null){
            return manager.setSmallStreamParameter(videoProfile);
        }
        return -1;
    }
    /**
     *  发送消息
     */
    public int sendMessage(String message, String userID, Map<String, Object> attrs) {
        if(manager!=null){
            return manager.sendMessage(message, userID,  attrs);
        }
        return -1;
    }
    /**
     * 判断是否是纯音频房间
     */
    public boolean isAudioOnlyRoom(){
        // Only the value 1 counts as audio-only; 2 and any other value read as false.
        if(manager!=null){
            return manager.isAudioOnlyRoom == 1;
        }
        return false;
    }
    /**
     * 切换纯音频房间（1为纯音频，2为非纯音频），并发布或删除对应的房间消息
     */
    public void switchOnlyAudioRoom(boolean onlyAudio){
        // Stores 1 for audio-only and 2 otherwise, matching the check in isAudioOnlyRoom.
        if(manager!=null){
            manager.isAudioOnlyRoom = onlyAudio ? 1 : 2;
            // Example: switchOnlyAudioRoom(true) sets 1 and publishes a saved OnlyAudioRoom
            // message to __all with an empty map. switchOnlyAudioRoom(false) sets 2 and deletes
            // that same message instead.
            if(manager.isAudioOnlyRoom == 1){
                pubMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap<String, Object>(), true, null, null);
            }else{
                delMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap<String, Object>());
            }
        }
    }




    /**
     * 销毁对象
     */
    public void destroy() {
        // Impl teardown comes first; this object's manager field still points at the impl
        // afterwards.
        if(manager!=null){
            manager.destroy();
        }
        // Cleared even when manager was null, so the next getInstance always constructs a new
        // wrapper.
        Instance = null;
    }

    /**
     * 设置自己的媒体属性
     */
    @Deprecated
    public void setAttributes(Map<String, Object> paramMap)
    {
        if(manager!=null){
            manager.setAttributes(paramMap);
        }
    }
    /**
     * 设置摄像头镜像
     */
    public void setLocalVideoMirrorMode( YSVideoMirrorMode mode)
    {
        if(manager!=null){
            manager.setLocalVideoMirrorMode(mode);
        }
    }
    /**
     * Returns the impl's JSONObject itself, not a copy, so changes made by the caller are visible
     * to the impl.
     */
    public final JSONObject getRoomProperties() {
        if(manager!=null){
            return manager._room_properties;
        }
        return null;
    }

    /**
     * 获取自己的信息
     */
    public final RoomUser getMySelf() {
        // Returns the impl's own RoomUser for the local user, not a copy.
        if(manager!=null){
            return manager._myself;
        }
        return null;
    }
    /**
     * 向房间其他人发送消息
     */
    public int pubMsg(String name, String id, String toID, Object data,
                      boolean save, String associatedMsgID, String associatedUserID) {
        // Seven-argument form; the overload below adds a params map, and the later ones take
        // expiry and elapsed-time values instead.
        if(manager!=null){
            return manager.pubMsg( name,  id,  toID,  data,
                    save,  associatedMsgID,  associatedUserID);
        }
        return -1;
    }
    public int pubMsg(String name, String id, String toID, Object data,
                      boolean save, String associatedMsgID, String associatedUserID,
                      HashMap<String, Object> params) {
        if(manager!=null){
            return manager.pubMsg( name,  id,  toID,  data,
                    save,  associatedMsgID,  associatedUserID,  params);
        }
        return -1;
    }
    /**
     * 删除房间消息
     */
    public int delMsg(String name, String id, String toID, Object data) {
        // Takes the same name/id/toID scheme as pubMsg; switchOnlyAudioRoom uses it to remove the
        // message it published.
        if(manager!=null){
            return manager.delMsg( name,  id,  toID,  data);
        }
        return -1;
    }
    /**
     * 修改用户属性
     */
    public int changeUserProperty(String tellWhom, String id, String key, Object value) {
        if(manager!=null){
            return manager.changeUserProperty( tellWhom,  id,  key,  value);
        }
        return -1;
    }
    /**
     * 删除房间用户
     */
    public int evictUser(String id) {
        if(manager!=null){
            return manager.evictUser( id);
        }
        return -1;
    }
    /**
     * 批量修改用户属性
     */
    public int batchChangeUserProperty(String[] tellWhom, String key, HashMap<String, Object> values){
        // Forwards the array of target ids with one key and value map; null or empty arrays go to
        // the impl unchecked.
        if(manager!=null){
            return manager.batchChangeUserProperty( tellWhom,key, values );
        }
        return -1;
    }
    /**
     * 根据用户参数自定义查询用户个数
     */
    public void getRoomUserNum(int[] toRole, String equal) {
        // Returns nothing here; the role array and equal filter are simply passed on.
        if(manager!=null){
            manager.getRoomUserNum( toRole, equal);
        }
    }
    /**
     * 设置是否后台模式
     */
    public void setInBackGround(boolean isInBackGround) {
        if(manager!=null){
            manager.setInBackGround( isInBackGround);
        }
    }
    /**
     * Returns the impl's list itself, so changes by the caller alter the impl's backup list.
     */
    public ArrayList<String> getDocServerAddrBackupList() {
        if(manager!=null){
            return manager.DocServerAddrBackupList;
        }
        return null;
    }
    /**
     * 按角色修改用户属性
     */
    public int changeUserPropertyByRole(int[] role, String key, HashMap<String, Object> values)
    {
        if(manager!=null){
            return manager.changeUserPropertyByRole( role, key, values);
        }
        return -1;
    }
    /**
     * 获取回看文档服务器地址
     */
    public String getClassDocServerAddr()
    {
        if(manager!=null){
            return manager.ClassDocServerAddr;
        }
        return null;
    }
    /**
     * 获取备用回看文档服务器地址
     */
    public String getClassDocServerAddrBackup()
    {
        if(manager!=null){
            return manager.ClassDocServerAddrBackup;
        }
        return null;
    }

    /**
     * 获取当前使用的线路名字
     */
    public String getDefaultServerName()
    {
        if(manager!=null){
            return manager.defaultServerName;
        }
        return null;
    }
    public void enableOtherAudio(boolean enable)
    {
        if(manager!=null){
            manager.enableOtherAudio(enable);
        }
    }
    public void enableSendMyVoice(boolean enable)
    {
        if(manager!=null){
            manager.enableSendMyVoice(enable);
        }
    }
    /**
     * Paging values skip and limit, plus the order map, are forwarded without validation.
     */
    public void getRoomUsers(int[] toRole, int skip, int limit, String equal,
                             HashMap<String, Object> order) {
        if(manager!=null){
            manager.getRoomUsers(toRole, skip, limit, equal, order);
        }
    }



    /**
     * Variant with an expiry value in place of the associated-message arguments.
     */
    public int pubMsg(String name, String id, String toID, Object data, boolean save,long expires) {
        if(manager!=null){
            return manager.pubMsg(name, id, toID, data, save, expires);
        }
        return -1;
    }

    public int pubMsg(String name, String id, String toID, Object data, boolean save, long expires, long elapsedTime) {
        if(manager!=null){
            return manager.pubMsg(name, id, toID, data, save, expires,elapsedTime);
        }
        return -1;
    }

    /**
     * Reads the impl flag directly; setMuteAllStream below writes it directly with no other action
     * in this class.
     */
    public boolean isMuteAllStream() {
        if(manager!=null){
            return manager.isMuteAllStream;
        }
        return false;
    }

    public void setMuteAllStream(boolean isMuteAllStream) {
        if(manager!=null){
            manager.isMuteAllStream = isMuteAllStream;
        }
    }

    public int changeUserProperty(String target, String key, HashMap<String, Object> paramsmap) {
        if(manager!=null){
            return manager.changeUserProperty(target, key, paramsmap);
        }
        return -1;
    }

    /**
     * Overload of evictUser that adds an expire value.
     */
    public int evictUser(String id, int expire) {
        if(manager!=null){
            return manager.evictUser(id, expire);
        }
        return -1;
    }

    public void startNetworkTest(){
        if(manager!=null){
            manager.startNetworkTest();
        }
    }
    public void stopNetworkTest(){
        if(manager!=null){
            manager.stopNetworkTest();
        }
    }
    /**
     * These static strings are copied from the impl's static fields when this class initializes.
     * Reassigning either side later does not update the other.
     */
    public static String autoSubAV = YSRoomInterfaceImpl.autoSubAV;
    public static String AudioSource= YSRoomInterfaceImpl.AudioSource;
    public static String max_reconnect_count= YSRoomInterfaceImpl.max_reconnect_count;
    public static String useSecureSocket= YSRoomInterfaceImpl.useSecureSocket;
    /**
     * The field name here differs from the impl's encryptMediaData, so code reading this constant
     * must use this spelling.
     */
    public static String enctryptMediaData= YSRoomInterfaceImpl.encryptMediaData;
    public static String ysHost= YSRoomInterfaceImpl.ysHost;
    public static String ysPort= YSRoomInterfaceImpl.ysPort;
    public static String hasWhiteboard= YSRoomInterfaceImpl.hasWhiteboard;
    public static String isAutoDisconnect= YSRoomInterfaceImpl.isAutoDisconnect;
    public static String isDisableAGC= YSRoomInterfaceImpl.isDisableAGC;
    public static String ysRoomType= YSRoomInterfaceImpl.ysRoomType;
    public static String ysVideocodec= YSRoomInterfaceImpl.ysVideocodec;
    public static String ysAutoCloseCamera= YSRoomInterfaceImpl.ysAutoCloseCamera;
    public static String ysAudioStereo= YSRoomInterfaceImpl.ysAudioStereo;
    /**
     * Needs both the manager and its audio manager to exist; if either is missing the result is
     * null.
     */
    public Set<AppRTCAudioManager.AudioDevice> getAudioDevices() {
        if(manager!=null){
            if(manager._audioManager!=null){
                return manager._audioManager.getAudioDevices();
            }
        }
        return null;
    }

    public void startShareMedia(String filePath, boolean isVideo, String toID, Map<String, Object> attrs) {
        if(manager!=null){
            manager.startShareMedia(filePath, isVideo, toID, attrs);
        }
    }
    /**
     * Returns false when there is no manager, the same value the impl may return for its own
     * result.
     */
    public boolean stopShareMedia() {
        if(manager!=null){
            return manager.stopShareMedia();
        }
        return false;
    }
    public void seekMedia(long position) {
        if(manager!=null){
            manager.seekMedia(position);
        }
    }

    /**
     * Private; reachable only through the public leaveRoom(), which fixes the flag to false.
     */
    private int leaveRoom(boolean enablePublishAfterReboot) {
        if(manager!=null){
            return manager.leaveRoom(enablePublishAfterReboot);
        }
        return -1;
    }

    /**
     * Publishes a Server_RoomEnd message to __none with null data and save false. It goes through
     * the impl's seven-argument pubMsg, not a dedicated end-room call.
     */
    public int onDestroyServerRoom() {
        if(manager!=null){
            return manager.pubMsg("Server_RoomEnd", "Server_RoomEnd", "__none", null, false, null, null);
        }
        return -1;
    }
    /**
     * 加入房间
     */
    public int joinRoom(String host, int port, String nickName, Map<String, Object> params, Map<String, Object> properties) {
        // Connects with an explicit host and port; joinRoomEx below takes a room id and user
        // identity instead.
        if(manager!=null){
            return manager.joinRoom( host,  port,  nickName,  params,  properties);
        }
        return -1;
    }
    public int joinRoomEx(String roomId,String userName, String userId,Map<String, Object> userProperties) {
        if(manager!=null){
            return manager.joinRoomEx( roomId, userName,  userId,  userProperties);
        }
        return -1;
    }

    public void switchService(String serverName) {
        if(manager!=null){
            manager.switchService( serverName);
        }
    }


    //上报文档加载失败日志
    public void uploadLogOfFailDoc(String whiteboardAddress,String fileName, String fileID, String userInfo) {
        // Upload runs only when the impl has a log-point object; otherwise the call is silently
        // ignored.
        if(manager!=null){
            if(manager.yslogPoint!=null){
                manager.yslogPoint.upload(whiteboardAddress, fileName,  fileID, userInfo);
            }
        }

    }

    //流录制
    public void startRecordStream(String streamid, int type,StreamRecordCallBack callBack){
        // Start and stop each take a callback, and both forward the stream id unchanged; nothing
        // here ties a stop call to an earlier start.
        if(manager!=null){
            manager.startRecordStream(streamid,type,callBack);
        }
    };
    public void stopRecordStream(String streamid, StreamRecordCallBack callBack){
        if(manager!=null){
            manager.stopRecordStream(streamid,callBack);
        }

    };
    /**
     * All five numeric settings are forwarded as given; with no manager the result is -1 as for
     * other int calls.
     */
    public int startServerRecord(int direction, int layout, int uploadAddr, long sceneID, long groupID){
        if(manager!=null){
             return manager.startServerRecord( direction, layout,  uploadAddr,  sceneID,  groupID);
        }
        return -1;
    }

    public int stopServerRecord(){
        if(manager!=null){
            return manager.stopServerRecord();
        }
        return -1;
    }
}
