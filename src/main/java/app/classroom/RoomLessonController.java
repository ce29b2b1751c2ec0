/*
 * One shared controller, reached through getInstance, is driven by the room screen: register,
 * start, stop and release follow the screen's lifecycle. SDK callbacks update the static class
 * flags, then forward their arguments by numeric id through post, which sends them at once or
 * queues them in pending while no screen is started. The entry result decides whether later leaves
 * count, and leave, kick-out, warning and class-end events also report to ClassRoomManager.
 */
package app.classroom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavero.media.entity.RtcStats;
import com.quavero.media.entity.YS_AUDIO_STATE;
import com.quavero.media.entity.YS_VIDEO_STATE;
import com.quavero.room.RoomUser;
import com.quavero.room.YSAudioStatsReport;
import com.quavero.room.YSRoomInterfaceObserver;
import com.quavero.room.YSVideoStatsReport;
import com.quavero.room.entity.YS_VIDEO_TYPE;
import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.utils.NotificationCenter;
import com.welvinor.module_base.utils.MyApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's observer of the room SDK and the state of the lesson being held. The entry result
 * goes to ClassRoomManager.handleRoomStatus; every other SDK callback becomes the
 * NotificationCenter post that YSBaseActivity dispatches (ids 1-30; 103 and 108-110 for the
 * room fragments). Posts made while no room screen is started (before its onStart, or between
 * onStop and onStart) are kept and delivered on start(), so joins, leaves and ClassBegin are not
 * lost; stats and volume reports of that time are dropped.
 */
public class RoomLessonController implements YSRoomInterfaceObserver {

    /** App error codes the room screen handles: room closed, UDP blocked, firewall. */
    public static final int ERROR_ROOM_CLOSED = 10002;
    public static final int ERROR_UDP = 10004;
    public static final int ERROR_FIREWALL = 10005;

    /**
     * Lazily created by getInstance and shared by every caller of it.
     */
    private static RoomLessonController instance;

    /** ClassBegin's time stamp in seconds; 0 before class. */
    public static long classStartTime;
    /**
     * Set by a ClassBegin publish and cleared by its deletion or by release.
     */
    public static boolean classStarted;
    /**
     * True from a room join until the next leave, connection loss or release.
     */
    public static boolean roomJoined;
    /** A shared media video is shown in the room (else only its icon spins). */
    public static boolean playMediaVideo = true;
    /** The teacher's VideoWhiteboard message is up. */
    public static boolean videoWhiteboardActive;

    /** app.model2.AspectRatio value the teacher chose. */
    public int aspectMode;
    /** The large-teacher layout toggled by a double tap (AspectRatio DEFAULT or SQUARE). */
    public int layoutMode;

    /**
     * Ids the room screen sets before entry; they feed getRoomId and the users-changed report sent
     * on leave.
     */
    private long lessonId;
    private long userLessonId;
    private long lessonScheduleId;
    private long lessonEntTime;
    private long roomDemoId;
    private int type;
    private long role;

    private Activity activity;
    private IWBStateCallBack listener;

    /** Set once the entry succeeded; cleared by the first leave (the SDK reports a leave twice). */
    private boolean entered;
    /**
     * Set on a lost connection so that the next join posts 109 instead of 110; that join then
     * clears it.
     */
    private boolean connectionLost;
    /**
     * Whether a room screen is started; read and written only while holding the pending lock.
     */
    private boolean started;
    /**
     * Each entry is {id, args}, replayed in arrival order by start.
     */
    private final List<Object[]> pending = new ArrayList<>();

    /**
     * synchronized so that two threads calling it first cannot each create an instance.
     */
    public static synchronized RoomLessonController getInstance() {
        if (instance == null) {
            instance = new RoomLessonController();
        }
        return instance;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public void setUserLessonId(long userLessonId) {
        this.userLessonId = userLessonId;
    }

    public void setLessonScheduleId(long lessonScheduleId) {
        this.lessonScheduleId = lessonScheduleId;
    }

    /** The lesson's end, in ms. */
    public void setLessonEntTime(long lessonEntTime) {
        this.lessonEntTime = lessonEntTime;
    }

    public void setRoomDemoId(long roomDemoId) {
        this.roomDemoId = roomDemoId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRole(long role) {
        this.role = role;
    }

    public long getLessonId() {
        return lessonId;
    }

    /** The class room of the lesson: its schedule, or the demo room; 0 for a test room. */
    public long getRoomId() {
        // A schedule id wins: schedule 0 with demo 55 gives 55, and with both 0 the result is 0.
        return lessonScheduleId != 0 ? lessonScheduleId : roomDemoId;
    }

    /** The class whose records (the users' trophy pictures) are asked for: the room's id. */
    public long getClassId() {
        return getRoomId();
    }

    /** The lesson's end in ms (0 when unknown). */
    public long getEndTime() {
        return lessonEntTime;
    }

    public int getRoomType() {
        return type;
    }

    public long getRole() {
        return role;
    }

    /** The room screen that is created. */
    public void register(Activity activity) {
        this.activity = activity;
    }

    public void setListener(IWBStateCallBack listener) {
        this.listener = listener;
    }

    public IWBStateCallBack getListener() {
        return listener;
    }

    /** The room screen started: posts go out now, the kept ones first. */
    public void start() {
        List<Object[]> kept;
        // The queue is copied and cleared under the lock and posted after it is released, so
        // observers run without the lock held; posts from other threads during the replay already
        // see started and go straight out, so they can interleave with it.
        synchronized (pending) {
            started = true;
            kept = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] post : kept) {
            NotificationCenter.getInstance().postNotificationName((Integer) post[0], (Object[]) post[1]);
        }
    }

    /** The room screen stopped: posts are kept until the next start. */
    public void stop() {
        // Only the flag changes; what is already queued stays for the next start.
        synchronized (pending) {
            started = false;
        }
    }

    /** The room screen is gone: kept posts, the screen and the room flags are dropped. */
    public void release() {
        synchronized (pending) {
            started = false;
            pending.clear();
        }
        // The static flags are reset here because they outlive the screen, and the next room would
        // otherwise start with this class's state.
        activity = null;
        listener = null;
        entered = false;
        connectionLost = false;
        classStarted = false;
        classStartTime = 0;
        roomJoined = false;
        videoWhiteboardActive = false;
        playMediaVideo = true;
        aspectMode = 0;
        layoutMode = 0;
    }

    private void post(int id, Object... args) {
        synchronized (pending) {
            if (!started) {
                // Only ids 21 and 28, the volume and video stats reports, are dropped; every other
                // id is queued whatever its arguments.
                if (id != 21 && id != 28) {
                    pending.add(new Object[]{id, args});
                }
                return;
            }
        }
        // Posting happens after the lock is released, so a slow observer does not hold back other
        // threads' posts.
        NotificationCenter.getInstance().postNotificationName(id, args);
    }

    // ---------------------------------------------------------------------------------------------
    // Room

    @Override
    public void onRoomJoined() {
        // A join first sends 1, then 109 after a lost connection or 110 otherwise; clearing
        // connectionLost afterwards makes a later join send 110 again.
        roomJoined = true;
        post(1);
        post(connectionLost ? 109 : 110);
        connectionLost = false;
    }

    /** Closes the class once: lesson lists reload and a student is asked for a rating. */
    @Override
    public void onRoomLeaved() {
        roomJoined = false;
        // The SDK's second leave, or a leave after a failed entry, finds entered false and stops
        // here, so 2 and 108 go out once; roomJoined is cleared in every case.
        if (!entered) {
            return;
        }
        entered = false;
        post(2);
        post(108);
        // ClassRoomManager gets the lesson ids, the room id and the role only while it still holds
        // an activity.
        if (ClassRoomManager.getInstance().activity != null) {
            ClassRoomManager.getInstance().notifyUsersChanged(lessonId, userLessonId, getRoomId(), role);
        }
    }

    /**
     * Remembers the room for three minutes (RoomStateHelper.isKickedOut), tells the user and lets
     * the SDK's leave that follows close the room screen.
     */
    @Override
    public void onKickedout(int reason) {
        // Falls back to the application context when no screen is registered, so the kick-out is
        // still recorded.
        Context context = activity != null ? activity : MyApplication.getInstance();
        HashMap<String, Object> params = ClassRoomManager.getInstance().enterParams;
        if (context != null && params != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("KickOutPersonInfo", Context.MODE_PRIVATE).edit();
            // String.valueOf turns a missing serial into the text "null" instead of throwing.
            editor.putString("RoomNumber", String.valueOf(params.get("serial")));
            editor.putLong("Time", System.currentTimeMillis());
            editor.apply();
        }
        // Nothing is posted here; the reason code reaches the manager as a status.
        ClassRoomManager.getInstance().setReady(true);
        ClassRoomManager.getInstance().notifyStatus(reason);
    }

    @Override
    public void onConnectionLost() {
        roomJoined = false;
        connectionLost = true;
        post(24);
    }

    @Override
    public void onWarning(int code) {
        // A warning goes both to the manager and, as post 4 with the code, to the screen.
        ClassRoomManager.getInstance().notifyWarning(code);
        post(4, code);
    }

    /**
     * The entry result goes to ClassRoomManager. Other errors are posted with the codes the room
     * screen acts on: the HTTP proxy that blocks UDP (112), a publish that never connects (32)
     * and the reconnect limit (1502, the SDK leaves) become 10004, 10005 and 10002.
     */
    @Override
    public void onError(int code, String msg) {
        if ("entryRoom".equals(msg)) {
            // joining is read before handleRoomStatus, which may change it, so the entry counts
            // only if a join was under way when the result came in.
            boolean wasJoining = ClassRoomManager.getInstance().joining;
            ClassRoomManager.getInstance().handleRoomStatus(code);
            // Only code 0 during a join sets entered; any other result also drops everything
            // queued, so no events from the failed attempt reach a later screen.
            entered = code == 0 && wasJoining;
            if (!entered) {
                synchronized (pending) {
                    pending.clear();
                }
            }
            return;
        }
        // Codes other than the three mapped ones pass through unchanged: 112 is posted as 10004,
        // while 500 stays 500.
        int appCode = code;
        if (code == 112) {
            appCode = ERROR_UDP;
        } else if (code == 32) {
            appCode = ERROR_FIREWALL;
        } else if (code == 1502) {
            appCode = ERROR_ROOM_CLOSED;
        }
        // msg stays the SDK's text even when the code is mapped.
        post(3, appCode, msg);
    }

    @Override
    public void onInfo(int code, String msg) {
        post(29, code, msg);
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    @Override
    public void onUserJoined(RoomUser roomUser, boolean inList) {
        post(5, roomUser, inList);
    }

    @Override
    public void onUserLeft(RoomUser roomUser) {
        post(6, roomUser);
    }

    @Override
    public void onUserAudioStatus(String peerId, int hasAudio) {
        post(26, peerId, hasAudio);
    }

    @Override
    public void onUserVideoStatus(String peerId, int hasVideo) {
        post(8, peerId, hasVideo);
    }

    /** The SDK calls this form instead of the two-argument one for a tagged camera. */
    @Override
    public void onUserVideoStatus(String peerId, int hasVideo, String video_level) {
        // The video level is dropped, so both overloads reach the screen as the same post 8.
        post(8, peerId, hasVideo);
    }

    @Override
    public void onUserPropertyChanged(RoomUser roomUser, Map<String, Object> properties, String operator) {
        post(7, roomUser, properties, operator);
    }

    @Override
    public void onMessageReceived(RoomUser user, JSONObject data, long ts) {
        post(10, user, data, ts);
    }

    @Override
    public void onGetRoomUserNumBack(int sequence, int count) {
        post(23, sequence, count);
    }

    @Override
    public void onGetRoomUsersBack(int sequence, ArrayList<RoomUser> users) {
        post(22, sequence, users);
    }

    // ---------------------------------------------------------------------------------------------
    // Room messages (the SDK calls both overloads of each: the short one feeds the room screen,
    // the one with the extension object the room fragments)

    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean isInbound, String toID,
                               String associatedMsgID, String associatedUserID) {
        if ("ClassBegin".equals(name)) {
            // The flags are set before post 11 so its handlers already see them; a ts over
            // 100000000000 is taken as ms and divided by 1000, so 200000000000 becomes 200000000
            // while 150 stays 150.
            classStarted = true;
            // the server's time stamp, in seconds (a time in ms is scaled down)
            classStartTime = ts > 100000000000L ? ts / 1000L : ts;
        } else if ("VideoWhiteboard".equals(name)) {
            videoWhiteboardActive = true;
        }
        post(11, id, name, ts, data, isInbound, toID, associatedMsgID, associatedUserID);
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean isInbound, String toID,
                               String associatedMsgID, String associatedUserID, JSONObject extensionObj) {
        // isInbound is sent twice, as the first argument and again in its usual place, and
        // associatedUserID comes before toID here, unlike post 11.
        post(103, isInbound, id, name, ts, data, isInbound, associatedUserID, toID, associatedMsgID, extensionObj);
    }

    @Override
    public void onRemoteDelMsg(String id, String name, long ts, Object data, boolean isInbound, String toID,
                               String associatedMsgID, String associatedUserID) {
        // Deleting ClassBegin ends the class: the flags are reset and the manager is told before
        // post 12 goes out.
        if ("ClassBegin".equals(name)) {
            classStarted = false;
            classStartTime = 0;
            ClassRoomManager.getInstance().notifyFinished();
        } else if ("VideoWhiteboard".equals(name)) {
            videoWhiteboardActive = false;
        }
        post(12, id, name, ts, data, isInbound, toID, associatedMsgID, associatedUserID);
    }

    @Override
    public void onRemoteDelMsg(String id, String name, long ts, Object data, boolean isInbound, String toID,
                               String associatedMsgID, String associatedUserID, JSONObject extensionObj) {
    }

    // ---------------------------------------------------------------------------------------------
    // Media

    @Override
    public void onAudioStateChange(String peerId, YS_AUDIO_STATE reason) {
    }

    @Override
    public void onAudioVolume(String peerId, int volume) {
        // Volume reports go out only while a screen is started; all others are discarded in post.
        post(21, peerId, volume);
    }

    @Override
    public void onVideoDeviceStateChanged(String deviceId, int state) {
    }

    @Override
    public void onAudioRoomSwitch(String peerId, boolean state) {
    }

    @Override
    public void onVideoStateChange(String peerId, String localStreamId, YS_VIDEO_STATE state) {
    }

    @Override
    public void onDetachRendererFromResult(String peerId, YS_VIDEO_TYPE type) {
        post(30, peerId, type);
    }

    @Override
    public void onShareMediaState(String peerId, int State, Map<String, Object> msgDic) {
        post(18, peerId, State, msgDic);
    }

    @Override
    public void onShareFileState(String peerId, int State) {
        post(20, peerId, State);
    }

    @Override
    public void onShareScreenState(String peerId, int State) {
        post(19, peerId, State);
    }

    @Override
    public void onUpdateAttributeStream(String streamid, long ts, boolean inList, HashMap<String, Object> attributes) {
        post(13, streamid, ts, inList, attributes);
    }

    @Override
    public void onNetworkQuality(int level, long method) {
    }

    @Override
    public void onAudioStatsReport(String peerId, YSAudioStatsReport stats) {
    }

    @Override
    public void onVideoStatsReport(String peerId, YSVideoStatsReport stats) {
        post(28, peerId, stats);
    }

    @Override
    public void onRtcStatsReport(RtcStats stats) {
    }

    @Override
    public void onFirstVideoFrame(String peerId, int width, int height, int elapsed) {
        post(25, peerId, width, height, elapsed);
    }

    @Override
    public void onFirstVideoFrame(String peerId, int type, int width, int height, String streamId) {
        // This overload has no elapsed time, so 0 is posted in its place; the type and stream id
        // are not forwarded.
        post(25, peerId, width, height, 0);
    }

    @Override
    public void onFirstAudioFrame(String peerId, int elapsed) {
    }
}
