/*
 * Drives entry into a live classroom through one shared instance. enterRoom checks device
 * detection, camera and microphone permissions and a signed-in user, then shows a loading dialog
 * and builds enterParams. initRoomSdk then configures the room SDK and RoomLessonController from
 * enterParams, and joinRoom2 sends the join request. handleRoomStatus takes the join result and
 * opens ClassRoomActivity on status 0. The joining flag is shared by these steps and the dialog's
 * cancel handler: it blocks a second entry while one is pending, and it tells handleRoomStatus to
 * leave again after a cancel. Later room events reach the room listener through the notify
 * methods.
 */
package app.classroom;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WBSession;
import com.quavero.room.YSRoomInterface;
import com.welvinor.module_class_room.R;
import com.welvinor.module_class_room.activity.ClassRoomActivity;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;

import stack.ActivityStack;
import app.common.ui.AppPreferences;
import app.common.ui.ProgressDialogHolder;
import app.common.ui.SessionManager;
import listener.RoomErrorListener;
import listener.RoomEventListener;
import permission.PermissionHelper;
import app.common.CrashReporter;
import classroom.ClassRoomEventListener;
import classroom.MeetingErrorHandler;
import router.Router;
import server.ServerConfig;
import app.util.ActivityUtils;
import app.util.ToastUtil;

import java.util.HashMap;

/**
 * the room manager
 */
public class ClassRoomManager {

    /** The enter-room host: the release host, or the one server.ServerConfig names. */
    public static String roomHost = ServerConfig.roomHost;

    /**
     * Passed to YSRoomInterface.init on every initialisation.
     */
    public static String appKey = "YOUR_APP_KEY";

    /**
     * Rebuilt by each enterRoom that passes its checks. initRoomSdk and joinRoom2 unbox values
     * from it by key, and the whole map also goes to joinRoom, so port, type and userrole must box
     * to Integer and the lesson ids to Long, or the casts throw.
     */
    public HashMap<String, Object> enterParams;

    /**
     * Set by enterRoom. handleRoomStatus starts the classroom from it and notifyUsersChanged
     * passes it on, so it must still be set when status 0 arrives with joining true.
     */
    public Activity activity;

    public static ClassRoomManager instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ClassRoomManager getInstance() {
        if (instance == null) {
            synchronized (ClassRoomManager.class) {
                if (instance == null) {
                    instance = new ClassRoomManager();
                }
            }
        }
        return instance;
    }

    public boolean ready = false;

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Must run after enterParams is built and before joinRoom2. It initialises the SDK with at
     * most five reconnects and a socket scheme chosen by port, registers RoomLessonController as
     * the room observer, and copies the lesson fields into it.
     */
    private void initRoomSdk(Activity activity) {
        HashMap<String, Object> initParam = new HashMap<>();
        initParam.put(YSRoomInterface.max_reconnect_count, 5);
        // Port 80 is plain and 443 secure; any other port (a room server named by
        // server.ServerConfig) takes its scheme from there.
        if ((int) enterParams.get("port") == 80) {
            initParam.put(YSRoomInterface.useSecureSocket, false);
        } else if ((int) enterParams.get("port") == 443) {
            initParam.put(YSRoomInterface.useSecureSocket, true);
        } else {
            initParam.put(YSRoomInterface.useSecureSocket, ServerConfig.roomSecure);
        }
        YSRoomInterface.init(activity.getApplicationContext(), appKey, initParam);
        YSRoomInterface.getInstance().registerRoomObserver(RoomLessonController.getInstance());
        WBSession.getInstance().addObservers(activity);
        SharePadMgr.getInstance().setContext(activity);
        // Each unboxing cast throws if its key is missing or holds a different boxed type.
        RoomLessonController.getInstance().setLessonId((long) enterParams.get("lessonId"));
        RoomLessonController.getInstance().setUserLessonId((long) enterParams.get("userLessonId"));
        RoomLessonController.getInstance().setLessonScheduleId((long) enterParams.get("lessonScheduleId"));
        RoomLessonController.getInstance().setLessonEntTime((long) enterParams.get("lessonEntTime"));
        RoomLessonController.getInstance().setRoomDemoId((long) enterParams.get("roomDemoId"));
        RoomLessonController.getInstance().setType((int) enterParams.get("type"));
        // role is read through toString and parseLong, so the Integer that enterRoom stores works
        // here: 2 becomes "2" and then 2L, where a long cast would throw.
        RoomLessonController.getInstance().setRole(Long.parseLong(enterParams.get("role").toString()));
    }



    /**
     * For userrole 2, a kick-out from the same serial within three minutes stops the join with
     * error 100. For any other role, an empty password stops it with 4110. joining is set only
     * when a request is actually sent.
     */
    private void joinRoom2(Activity activity) {
        int role = (int) enterParams.get("userrole");

        if (role == 2 && RoomStateHelper.getInstance().isKickedOut(activity, (String) enterParams.get("serial"))) {
            ToastUtil.makeText(activity, activity.getString(R.string.cr_kick_out), Toast.LENGTH_SHORT).show();
            errorListener.onError(100);
            return;
        }

        // TextUtils.isEmpty is also true for null, so a password that enterRoom left out counts as
        // empty here.
        if (TextUtils.isEmpty((String) enterParams.get("password")) && role != 2) {
            errorListener.onError(4110);
        } else {
            HashMap<String, Object> extendedData = new HashMap<>();
            // UI mode type 4 is reported as AndroidTV; all other devices are split into pad and
            // phone by ActivityUtils.isPad.
            String modeType = ((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == 4 ? "AndroidTV" :
                    (ActivityUtils.isPad(activity) ? "AndroidPad" : "AndroidPhone");
            extendedData.put("devicetype", modeType);
            // Set before joinRoom because handleRoomStatus treats status 0 with joining false as a
            // cancelled join and leaves the room.
            joining = true;
            // Only the copy sent to joinRoom is percent-encoded, so "Ann Lee" goes out as
            // Ann%20Lee while enterParams keeps the raw nickname.
            int ret = YSRoomInterface.getInstance().joinRoom((String) enterParams.get("host"), (int) enterParams.get("port"), Uri
                    .encode((String) enterParams.get("nickname")), enterParams, extendedData);
            // A join refused at once (no observer, wrong state) gets no callback: report it here.
            if (ret != 0) {
                joining = false;
                errorListener.onError(ret);
            }
        }
    }

    public void clearActivity() {
        activity = null;
    }

    public RoomEventListener roomListener;

    public RoomErrorListener errorListener;

    /**
     * Installs new listeners bound to this activity and registers the activity with CrashReporter.
     * getInstance here is this same object.
     */
    public void setup(Activity activity) {
        getInstance().setListeners(new ClassRoomEventListener(activity), new MeetingErrorHandler(activity));
        CrashReporter.getInstance().register(activity);
    }

    /**
     * True from the moment joinRoom2 sends a join until handleRoomStatus gets a result, the join
     * is refused at once, or the loading dialog is cancelled. enterRoom stops before building
     * params while it is true.
     */
    public boolean joining;

    /**
     * Each unmet gate ends the call without joining. A missing device detection opens that screen,
     * a missing camera or microphone permission is requested, and a missing sign-in starts the
     * user-info flow. Nothing here retries the entry afterwards.
     */
    public void enterRoom(Activity activity, long lessonId, long userLessonId, long lessonScheduleId,
                                 long lessonEntTime, String nickname, String serial, String password, String userId, long roomDemoId, boolean isTemp, int type, int role) {
        this.activity = activity;
        if (roomListener == null || errorListener == null) {
            // 保证监听被创建，而不会为空
            setup(activity);
        }
        if (!AppPreferences.getInstance().isDeviceDetection()) {
            Router.getInstance().build("/room/device/detection/activity")
                    .navigation(activity);
            ProgressDialogHolder.getInstance().dismiss();
            return;
        }
        if (!PermissionHelper.with(activity).isGranted(Manifest.permission.CAMERA)) {
            PermissionHelper.with(activity).request(Manifest.permission.CAMERA);
            ProgressDialogHolder.getInstance().dismiss();
            return;
        }
        if (!PermissionHelper.with(activity).isGranted(Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.with(activity).request(Manifest.permission.RECORD_AUDIO);
            ProgressDialogHolder.getInstance().dismiss();
            return;
        }
        // In a temporary room the signed-in user's nickname and id replace the arguments, so
        // account id 42 gives userId "user_42". With the random-user-id preference set, the
        // arguments are kept and no sign-in is needed.
        if (isTemp) {
            if (!AppPreferences.getInstance().isTestRoomRandomUserId()) {
                if (SessionManager.getInstance().isLoggedInWithUser()) {
                    nickname = SessionManager.getInstance().getUserInfo().getNickname();
                    userId = "user_" + SessionManager.getInstance().getUserInfo().getId();
                } else {
                    UserInfoService userInfoService = (UserInfoService) Router.getInstance().build("/user/info/service").navigation(activity);
                    if (userInfoService != null) {
                        userInfoService.getUserInfoWithFlags(activity, true, true);
                    }
                    return;
                }
            }
        } else {
            // A regular room needs a signed-in user, but it keeps the nickname and userId that
            // were passed in.
            if (!SessionManager.getInstance().isLoggedInWithUser()) {
                UserInfoService userInfoService = (UserInfoService) Router.getInstance().build("/user/info/service").navigation(activity);
                if (userInfoService != null) {
                    userInfoService.getUserInfoWithFlags(activity, true, true);
                }
                return;
            }
        }
        // The dialog is shown on the activity at the top of ActivityStack, which need not be the
        // activity argument. If showing it fails, the error is only printed and the entry goes on.
        try {
            ProgressDialog progressDialog = ProgressDialog.show(ActivityStack.getInstance().getCurrentActivity(), null, activity.getString(R
                        .string.cr_progress_dialog_enter_room_loading), false, true, new DialogInterface.OnCancelListener
                        () {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clearing joining lets the next enterRoom through, and it makes a later
                        // status 0 leave the room instead of opening the classroom.
                        ClassRoomManager.getInstance().joining = false;
                    }
                });
            progressDialog.setCanceledOnTouchOutside(false);
            ProgressDialogHolder.getInstance().setDialog(progressDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Checked after the dialog is shown, so a repeat call while a join is pending still puts
        // up a dialog before it returns.
        if (joining) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("lessonId", lessonId);
        params.put("userLessonId", userLessonId);
        params.put("lessonScheduleId", lessonScheduleId);
        params.put("lessonEntTime", lessonEntTime);
        params.put("roomDemoId", roomDemoId);
        params.put("type", type);
        params.put("role", role);
        params.put("serial", serial);
        params.put("nickname", nickname);
        // With a null password the key is absent, which joinRoom2 treats the same as an empty one.
        if (password != null) {
            params.put("password", password);
        }
        params.put("userid", userId);
        // The caller's params are merged beside the fixed host, port, clientType "2" and userrole,
        // which is a copy of role.
        enterParams = new HashMap<>();
        enterParams.put("host", roomHost);
        enterParams.put("port", ServerConfig.roomPort);
        enterParams.put("clientType", "2");
        enterParams.put("userrole", role);
        enterParams.putAll(params);
        initRoomSdk(activity);
        joinRoom2(activity);
    }

    /**
     * Without an error listener, every status is dropped. Status 0 after a cancel leaves and
     * destroys the room and reports nothing. Otherwise status 0 opens the classroom, joining is
     * cleared (a failed join must not block the next one) and every status is reported.
     */
    public void handleRoomStatus(int status) {
        if (errorListener != null) {
            if (status == 0) {
                // Joining was cancelled meanwhile, so leave the room again
                if (!joining) {
                    // The observer is cleared before destroy, so RoomLessonController gets no
                    // further events from the abandoned room.
                    YSRoomInterface.getInstance().leaveRoom();
                    YSRoomInterface.getInstance().registerRoomObserver(null);
                    YSRoomInterface.getInstance().destroy();
                    return;
                }
                Intent intent = new Intent(activity, ClassRoomActivity.class);
                activity.startActivity(intent);
            }
            joining = false;
            errorListener.onError(status);
        }
    }

    /**
     * Each notify method does nothing while no room listener is set. This one forwards the status
     * to onKickOut.
     */
    public void notifyStatus(int status) {
        if (roomListener != null) {
            roomListener.onKickOut(status);
        }
    }

    public void notifyWarning(int warnning) {
        if (roomListener != null) {
            roomListener.onWarning(warnning);
        }
    }

    public void notifyFinished() {
        if (roomListener != null) {
            roomListener.onClassEnd();
        }
    }

    /**
     * Replaces both listeners at once. enterRoom calls setup only when either listener is null, so
     * listeners set here stay in use across entries.
     */
    public void setListeners(RoomEventListener roomListener, RoomErrorListener errorListener) {
        this.roomListener = roomListener;
        this.errorListener = errorListener;
    }

    public void setRoomListener(RoomEventListener roomListener) {
        this.roomListener = roomListener;
    }

    public void setErrorListener(RoomErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Passes the stored activity along with the serials to onClassClosed. That activity is null
     * after clearActivity.
     */
    public void notifyUsersChanged(long... userserial) {
        if (roomListener != null) {
            roomListener.onClassClosed(activity, userserial);
        }
    }
}
