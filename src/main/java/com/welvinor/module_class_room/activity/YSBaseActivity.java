/*
 * Base class for classroom activities. It turns the room SDK's numbered notifications into
 * overridable callbacks and sets the room up and tears it down around the activity lifecycle.
 * onStart subscribes to the NotificationCenter ids and starts the lesson controller; onStop stops
 * the controller and unsubscribes. Each notification is moved onto the UI thread, its args array
 * is unpacked by position, and it is passed to one of the empty hook methods for subclasses to
 * override. onCreate keeps the screen on, registers the phone-state and locale receiver, checks
 * for a notch and sets the voice-call volume. onDestroy leaves and destroys the room and clears
 * the shared singletons.
 */
package com.welvinor.module_class_room.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.talmeno.common.JSWhitePadInterface;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoardManager;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.utils.FileDownLoad;
import com.talmeno.utils.FullScreenTools;
import com.talmeno.utils.NotificationCenter;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.quavero.room.YSVideoMirrorMode;
import com.quavero.room.YSVideoStatsReport;
import com.quavero.room.entity.YS_VIDEO_TYPE;
import com.welvinor.module_base.activity.BaseActivity;
import com.welvinor.module_class_room.message.BroadcastReceiverLanguage;

import java.util.ArrayList;
import java.util.Map;

import app.classroom.AudioRouteHelper;
import app.classroom.ClassRoomManager;
import app.classroom.RoomLessonController;

import app.util.ScreenUtils;

public class YSBaseActivity extends BaseActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * The action of the system phone-state broadcast, added to the receiver's filter together with
     * locale changes.
     */
    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
    /**
     * Set in onCreate from the third notch check. Together with isHaiping, it decides whether
     * onWindowFocusChanged measures the notch.
     */
    public boolean vivo;
    /**
     * Set to true in onCreate when either of the first two notch checks finds a notch, and never
     * reset.
     */
    public Boolean isHaiping = false;

    /**
     * The width and height parts of a 4:3 ratio. Nothing in this class changes them.
     */
    public int wid_ratio = 4;
    public int hid_ratio = 3;
    public BroadcastReceiverLanguage broadcastReceiverLanguage;
    public AudioManager audioManager;//音频管理器
    /**
     * Stays 0 until a focus change measures a non-zero notch height while a notch flag is set.
     */
    public int notchHeight;

    /**
     * Called once from onCreate, and the matching unregister happens in onDestroy. The highest
     * priority puts this receiver first in line when a broadcast is delivered in order.
     */
    private void registerLanguageReceiver() {
        broadcastReceiverLanguage = new BroadcastReceiverLanguage();
        // 注册监听电话状态和语言变化的回调
        IntentFilter runningFilter = new IntentFilter();
        runningFilter.addAction(B_PHONE_STATE);
        runningFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        runningFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(broadcastReceiverLanguage, runningFilter);
    }

    private void unregisterLanguageReceiver() {
        // Skips the call if the receiver was never registered, because unregisterReceiver throws
        // IllegalArgumentException for a receiver it does not know.
        if (broadcastReceiverLanguage != null) {
            unregisterReceiver(broadcastReceiverLanguage);
        }
    }

    /**
     * A null args array drops the notification entirely, even for ids whose callbacks take no
     * arguments (1, 2, 14, 17 and 24). Arguments are read by position and cast directly, so each
     * id must be posted with the types its case expects. A primitive cast such as (int) args[0]
     * unboxes the value and throws if that entry is null.
     */
    @Override
    public void didReceivedNotification(final int id, Object... args) {
        if (args == null) {
            return;
        }
        // When this is called off the main thread, the dispatch is posted and runs after this
        // method returns. On the main thread it runs at once, so every hook always runs on the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (id) {
                    //房间连接成功，是否镜像
                    case 1:
                        // Mirroring of the local video is turned off before onRoomJoin runs.
                        YSRoomInterface.getInstance().setLocalVideoMirrorMode(YSVideoMirrorMode.YSVideoMirrorModeDisabled);

                        onRoomJoin();
                        break;
                    //房间退出
                    case 2:
                        onRoomLeave();
                        break;
                    case 3:
                        int errorCode = (int) args[0];
                        String error = (String) args[1];
                        onError(errorCode, error);
                        break;
                    case 4:
                        int warningCode = (int) args[0];
                        onWarning(warningCode);
                        break;
                    //用户加入房间
                    case 5:
                        RoomUser userJoin = (RoomUser) args[0];
                        boolean inList = (boolean) args[1];
                        onUserJoined(userJoin, inList);
                        break;
                    //用户退出房间
                    case 6:
                        RoomUser userLeft = (RoomUser) args[0];
                        onUserLeft(userLeft);
                        break;
                    //用户信息更改
                    case 7:
                        RoomUser user = (RoomUser) args[0];
                        Map<String, Object> attributes = (Map<String, Object>) args[1];
                        String inId = (String) args[2];
                        onUserPropertyChanged(user, attributes, inId);
                        break;
                    //接收到视频数据发送改变的通知(对接房间视屏播放的回掉)
                    case 8:
                        String videoId = (String) args[0];
                        int videoStatus = (int) args[1];
                        onUserVideoStatus(videoId, videoStatus);
                        break;

                    case 10:
                        RoomUser messageUser = (RoomUser) args[0];
                        onMessageReceived(messageUser);
                        break;
                    case 11:
                        // Ids 11 and 12 do not read args[0]; their payload starts at index 1.
                        String msgName = (String) args[1];
                        long msgSendTime = (long) args[2];
                        Object msg = args[3];
                        boolean isState = (boolean) args[4];
                        onRemotePubMsg(msgName, msgSendTime, msg, isState);
                        break;
                    case 12:
                        String delName = (String) args[1];
                        long delSendTime = (long) args[2];
                        Object delMsg = args[3];
                        boolean isStateMsg = (boolean) args[4];
                        onRemoteDelMsg(delName, delSendTime, delMsg, isStateMsg);
                        break;
                    case 13:
                        String updateUser = (String) args[0];
                        long updateTime = (long) args[1];
                        boolean isExtensionMessage = (boolean) args[2];
                        Map<String, Object> inAttrs = (Map<String, Object>) args[3];
                        onUpdateAttributeStream(updateUser, updateTime, isExtensionMessage, inAttrs);
                        break;
                    case 14:
                        onPlayBackClearAll();
                        break;
                    case 15:
                        long time = (long) args[0];
                        onPlayBackUpdateTime(time);
                        break;
                    case 16:
                        long time0 = (long) args[0];
                        long time1 = (long) args[1];
                        onPlayBackDuration(time0, time1);
                        break;
                    case 17:
                        onPlayBackEnd();
                        break;
                    case 18:
                        String shareId = (String) args[0];
                        int shareState = (int) args[1];
                        Map param = (Map) args[2];
                        onShareMediaState(shareId, shareState, param);
                        break;

                    case 19:
                        String userSharing = (String) args[0];
                        int stateSharing = (int) args[1];
                        onShareScreenState(userSharing, stateSharing);
                        break;


                    case 20:
                        String userFile = (String) args[0];
                        int stateFile = (int) args[1];
                        onShareFileState(userFile, stateFile);
                        break;

                    case 21:
                        String userId = (String) args[0];
                        int volume = (int) args[1];
                        onAudioVolume(userId, volume);
                        break;

                    case 25:
                        String peerId = (String) args[0];
                        int width = (int) args[1];
                        int height = (int) args[2];
                        int elapsed = (int) args[3];
                        onFirstVideoFrame(peerId, width, height, elapsed);
                        break;

                    case 26:
                        String audioId = (String) args[0];
                        int audioStatus = (int) args[1];
                        onUserAudioStatus(audioId, audioStatus);
                        break;

                    case 28:
                        String ownId = (String) args[0];
                        YSVideoStatsReport ysVideoStatsReport = (YSVideoStatsReport) args[1];
                        onVideoStatsReport(ownId, ysVideoStatsReport);
                        break;
                    //连接丢失
                    case 24:
                        onConnectionLost();
                        break;
                    case 23:
                        int needRemovePeer = (int) args[0];
                        int userNumber = (int) args[1];
                        onRoomUserNumber(needRemovePeer, userNumber);
                        break;
                    case 22:
                        int role = (int) args[0];
                        ArrayList<RoomUser> userList = (ArrayList<RoomUser>) args[1];
                        onRoomUser(role, userList);
                        break;
                    case 30:
                        String deTachId = (String) args[0];
                        YS_VIDEO_TYPE ys_video_type = (YS_VIDEO_TYPE) args[1];
                        onDetachRendererFromResult(deTachId, ys_video_type);
                        break;
                    case 29:
                        int item = 0;
                        // This is the only case that catches exceptions, whether they come from
                        // its casts or from an onInfo override, and it prints them.
                        try {
                            item = (int) args[0];
                            String itemString = (String) args[1];
                            onInfo(item, itemString);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                        break;

                }
            }
        });

    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is recreated from saved state, it reports leaving the room and
        // finishes. finish() does not return from onCreate, so the setup below still runs for this
        // instance and onDestroy later undoes it.
        if (savedInstanceState != null) {
            onRoomLeave();
            finish();
        }

        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered here and released in onDestroy, while onStart and onStop start and stop it.
        RoomLessonController.getInstance().register(this);
        registerLanguageReceiver();

        boolean huawei = FullScreenTools.hasNotchInScreen(this);
        boolean oppo = FullScreenTools.hasNotchInOppo(this);
        vivo = FullScreenTools.hasNotchInScreenAtVoio(this);

        // For example, if only the second check finds a notch, isHaiping becomes true and vivo
        // stays whatever the third check returned.
        if (huawei || oppo) {
            isHaiping = true;
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the voice-call stream to index 50 with no flags, so no volume panel appears.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 50, 0);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterLanguageReceiver();
        // The room is left before its interface is destroyed.
        YSRoomInterface.getInstance().leaveRoom();
        YSRoomInterface.getInstance().destroy();

        SharePadMgr.getInstance().clear();

        // The controller registered in onCreate is released here. The shared managers are cleared
        // after it, and the notification centre is cleared last.
        RoomLessonController.getInstance().release();
        WhiteBoardManager.getInstance().clearInstance();
        WhiteBoradConfig.getsInstance().clearInstance();
        JSWhitePadInterface.getInstance().clear();
        ClassRoomManager.getInstance().clearActivity();
        FileDownLoad.getInstance().clear();
        //去除监听
        NotificationCenter.getInstance().clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        //注册通知
        NotificationCenter.getInstance().addObserver(this, 1);

        // Observers are added on every start and all removed together by removeObserver(this) in
        // onStop, so this activity is subscribed only between onStart and onStop.
        NotificationCenter.getInstance().addObserver(this, 2);
        NotificationCenter.getInstance().addObserver(this, 24);


        NotificationCenter.getInstance().addObserver(this, 3);
        NotificationCenter.getInstance().addObserver(this, 4);

        //用户进出
        NotificationCenter.getInstance().addObserver(this, 5);
        NotificationCenter.getInstance().addObserver(this, 6);
        NotificationCenter.getInstance().addObserver(this, 7);
        NotificationCenter.getInstance().addObserver(this, 9);

        NotificationCenter.getInstance().addObserver(this, 10);
        NotificationCenter.getInstance().addObserver(this, 11);
        NotificationCenter.getInstance().addObserver(this, 12);
        NotificationCenter.getInstance().addObserver(this, 13);

        NotificationCenter.getInstance().addObserver(this, 14);
        NotificationCenter.getInstance().addObserver(this, 15);
        NotificationCenter.getInstance().addObserver(this, 16);
        NotificationCenter.getInstance().addObserver(this, 17);

        NotificationCenter.getInstance().addObserver(this, 18);
        NotificationCenter.getInstance().addObserver(this, 19);
        NotificationCenter.getInstance().addObserver(this, 20);
        NotificationCenter.getInstance().addObserver(this, 21);
        NotificationCenter.getInstance().addObserver(this, 25);
        NotificationCenter.getInstance().addObserver(this, 26);
        NotificationCenter.getInstance().addObserver(this, 8);

        NotificationCenter.getInstance().addObserver(this, 22);
        NotificationCenter.getInstance().addObserver(this, 23);

        NotificationCenter.getInstance().addObserver(this, 28);

        NotificationCenter.getInstance().addObserver(this, 29);
        NotificationCenter.getInstance().addObserver(this, 30);


        // The SDK is told to send this user's voice only when role is not 4 and publishState is 1
        // or 3. Otherwise the current setting is left unchanged.
        if (YSRoomInterface.getInstance().getMySelf().role != 4 && (YSRoomInterface.getInstance().getMySelf().publishState == 1 || YSRoomInterface.getInstance().getMySelf().publishState == 3)) {
            YSRoomInterface.getInstance().enableSendMyVoice(true);
        }

        // The audio route is applied again on each start, using the application context.
        AudioRouteHelper.updateAudioRoute(getApplicationContext());

        // Unmutes all streams on every start, including a start after onStop.
        YSRoomInterface.getInstance().setMuteAllStream(false);

        RoomLessonController.getInstance().start();

    }

    @Override
    public void onStop() {
        super.onStop();
        // The controller is stopped first here because onStart starts it last.
        RoomLessonController.getInstance().stop();
        NotificationCenter.getInstance().removeObserver(this);

    }

    /**
     * Hook for id 1, called after local mirroring is disabled. It does nothing unless a subclass
     * overrides it.
     */
    public void onRoomJoin() {

    }

    /**
     * Hook for id 2. onCreate also calls it when the activity is recreated from saved state.
     */
    public void onRoomLeave() {

    }

    //错误回调
    public void onError(int errorCode, String error) {

    }

    //警告
    public void onWarning(int warningCode) {

    }

    //用户加入房间
    public void onUserJoined(RoomUser userJoin, boolean inList) {

    }

    //用户退出房间
    public void onUserLeft(RoomUser userLeft) {

    }

    //用户信息更改
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> attributes, String inId) {

    }

    //接收到视频数据发送改变的通知(对接房间视屏播放的回掉)
    public void onUserVideoStatus(String videoId, int videoStatus) {

    }

    /**
     * Hook for id 10. This hook and those below it do nothing unless a subclass overrides them.
     */
    public void onMessageReceived(RoomUser messageUser) {
    }

    /**
     * Receives args[1] to args[4] of id 11. The sender entry at args[0] is not passed on.
     */
    public void onRemotePubMsg(String msgName, long msgSendTime, Object msg, boolean isState) {
    }

    public void onRemoteDelMsg(String delName, long delSendTime, Object delMsg, boolean isStateMsg) {
    }

    /**
     * Hook for id 13, which receives all four of its arguments in order.
     */
    public void onUpdateAttributeStream(String updateUser, long updateTime, boolean isExtensionMessage, Map<String, Object> inAttrs) {
    }

    public void onPlayBackClearAll() {
    }

    public void onPlayBackUpdateTime(long time) {
    }

    public void onPlayBackDuration(long time0, long time1) {
    }

    public void onPlayBackEnd() {
    }

    /**
     * Hook for id 18. The raw Map from the notification is passed in as Map<String, Object>
     * without any check.
     */
    public void onShareMediaState(String shareId, int shareState, Map<String, Object> param) {
    }

    public void onShareScreenState(String userSharing, int stateSharing) {
    }

    public void onShareFileState(String userFile, int stateFile) {
    }

    public void onAudioVolume(String userId, int volume) {
    }

    public void onFirstVideoFrame(String peerId, int width, int height, int elapsed) {
    }

    public void onUserAudioStatus(String audioId, int audioStatus) {
    }

    public void onVideoStatsReport(String ownId, YSVideoStatsReport ysVideoStatsReport) {
    }

    //连接丢失
    public void onConnectionLost() {

    }

    /**
     * Hook for id 23, whose two int arguments arrive in the order they were posted.
     */
    public void onRoomUserNumber(int needRemovePeer, int userNumber) {
    }

    public void onRoomUser(int role, ArrayList<RoomUser> userList) {
    }

    /**
     * Hook for id 29. An exception thrown by an override is caught and printed by the dispatcher.
     */
    public void onInfo(int item, String itemString) {
    }

    /**
     * Hook for id 30, given the id and video type taken from args[0] and args[1].
     */
    public void onDetachRendererFromResult(String deTachId, YS_VIDEO_TYPE ys_video_type) {
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measures only while notchHeight is still 0 and a notch flag is set. A result of 0 leaves
        // it to be measured again on the next focus change, while any non-zero value is kept for
        // the rest of the activity's life.
        if (notchHeight == 0 && (isHaiping || vivo)) {
            notchHeight = ScreenUtils.getNotchHeight(this);
        }
    }

    /**
     * Passes the value to setWbProtoVisibility, which does nothing in this class.
     */
    public void setPopupWindowVisibility(int single_video_state) {
        setWbProtoVisibility(single_video_state);
    }

    /**
     * Empty here; a subclass must override it for the visibility value to have any effect.
     */
    public void setWbProtoVisibility(int vis) {

    }

}
