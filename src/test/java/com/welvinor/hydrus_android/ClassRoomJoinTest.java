package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavero.room.YSRoomInterface;
import com.talmeno.utils.NotificationCenter;
import com.welvinor.module_class_room.activity.ClassRoomActivity;
import com.welvinor.module_class_room.activity.DeviceDetectionActivity;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_main.R;
import com.welvinor.module_main.activity.DActivity;
import com.welvinor.module_main.activity.MainActivity;
import com.welvinor.module_main.activity.SettingActivity;
import com.welvinor.module_user.activity.MyPhoneBindActivity;
import com.welvinor.module_user.activity.SignInActivity;
import com.welvinor.module_user.activity.VerificationCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.classroom.ClassRoomManager;
import app.classroom.RoomLessonController;
import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.user.ui.MyFragment;
import backend.BackendServer;
import course.lesson2.UserLessonFragment;

/**
 * Joining the class room from the app's start against the backend and room server stand-ins: the
 * join gates (device detection, camera, microphone, signed in), the debug screen's test join
 * reaching the room screen with the user in the room on the server, and the join errors.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRoomJoinTest {

    /** The debug screen's default test room (seeded without a password). */
    public static final String TEST_ROOM = "382995110";

    @Before
    public void fresh() {
        StartApp.freshStatics();
        resetRoom();
    }

    @After
    public void reset() {
        resetRoom();
        StartApp.freshStatics();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    /**
     * Leaves and drops the room SDK and the app's room singletons of an earlier test. The backend
     * stand-in is started first: server.ServerConfig reads its address once, when first loaded.
     */
    public static void resetRoom() {
        BackendServer.start();
        try {
            YSRoomInterface.getInstance().registerRoomObserver(null);
            YSRoomInterface.getInstance().leaveRoom();
        } catch (RuntimeException ignored) {
            // never joined
        }
        // the leave closes the media engine through posts to the main looper: run them, or the
        // next test's join finds a closed engine
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try {
            YSRoomInterface.getInstance().destroy();
        } catch (RuntimeException ignored) {
            // never initialised
        }
        shadowOf(Looper.getMainLooper()).idle();
        ClassRoomManager.instance = null;
        // a room screen the test left open would still answer "a class is open" to the updater
        ClassRoomActivity.mInstance = null;
        RoomLessonController.getInstance().release();
        NotificationCenter.getInstance().clear();
    }

    @Test
    public void eachGateStopsTheJoin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) StartApp.start();
        AppPreferences.getInstance().setDeviceDetection(false);
        DActivity debug = openDebugScreen(main);

        // detection not done: the detection screen opens, no join
        testJoin(debug, TEST_ROOM, null);
        SignInTest.awaitStarted(debug, DeviceDetectionActivity.class);
        assertNoJoin();

        // camera first, then the microphone: each is requested and the join stops
        AppPreferences.getInstance().setDeviceDetection(true);
        testJoin(debug, TEST_ROOM, null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(debug).getLastRequestedPermission().requestedPermissions[0]);
        assertNoJoin();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        testJoin(debug, TEST_ROOM, null);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(debug).getLastRequestedPermission().requestedPermissions[0]);
        assertNoJoin();

        // signed out: the sign-in page
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        testJoin(debug, TEST_ROOM, null);
        SignInTest.awaitStarted(debug, SignInActivity.class);
        assertNoJoin();
    }

    @Test
    public void testJoinFromTheDebugScreenOpensTheClassRoom() throws Exception {
        ClassRoomActivity room = signedInAndJoined("13800138301");
        assertNotNull(room);
        String me = "user_" + SessionManager.getInstance().getUserInfo().getId();
        assertTrue(roomUsers(TEST_ROOM).contains(me));
        assertEquals(me, YSRoomInterface.getInstance().getMySelf().peerId);
        await(() -> RoomLessonController.roomJoined);
        assertFalse(ClassRoomManager.getInstance().joining);
        // the SDK's "joined" reached the room screen (RoomLessonController's post): loading hides
        final View loading = room.findViewById(com.welvinor.module_class_room.R.id.rl_loading);
        await(() -> loading.getVisibility() == View.GONE);

        // the updater's question "is a class open?" answers with the room screen
        HandlerMessageService roomService = (HandlerMessageService) router.Router.getInstance()
                .build("/room/class_room/activity/service").navigation();
        assertSame(room, roomService.getFragmentActivity());

        // so an update taken during the class is offered in a notification, which hands the APK to
        // the installer through the update provider
        room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(com.welvinor.module_common.R.id.negativeButton));
        final NotificationManager notifications = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] offer = new Notification[1];
        await(() -> {
            for (Notification posted : shadowOf(notifications).getAllNotifications()) {
                if (posted.contentIntent != null) {
                    offer[0] = posted;
                }
            }
            return offer[0] != null;
        });
        Intent install = shadowOf(offer[0].contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void joinErrorsAreShownAndDoNotBlockTheNextJoin() throws Exception {
        Activity main = signedInReady("13800138302");
        DActivity debug = openDebugScreen((MainActivity) main);

        // the password room with a wrong password: 4008's message
        testJoin(debug, "382995111", "000000");
        await(() -> debug.getString(com.welvinor.module_class_room.R.string.cr_checkmeeting_error_4008)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ClassRoomManager.getInstance().joining);

        // a failed join doesn't block the next one: an unknown room gives 4007's message
        testJoin(debug, "999999999", null);
        await(() -> debug.getString(com.welvinor.module_class_room.R.string.cr_checkmeeting_error_4007)
                .equals(ShadowToast.getTextOfLatestToast()));
        // an expired room: 3001's message
        testJoin(debug, "382995119", null);
        await(() -> debug.getString(com.welvinor.module_class_room.R.string.cr_checkmeeting_error_3001)
                .equals(ShadowToast.getTextOfLatestToast()));

        // and the right password joins
        testJoin(debug, "382995111", "246810");
        SignInTest.next(debug, ClassRoomActivity.class);
        String me = "user_" + SessionManager.getInstance().getUserInfo().getId();
        await(() -> roomUsers("382995111").contains(me));
    }

    @Test
    public void lessonRowJoinReportsTheEntry() throws Exception {
        final MainActivity main = (MainActivity) signedInReady("13800138304");
        tap(main.findViewById(R.id.navigation_2));
        await(() -> UserLessonFragment.instance != null && UserLessonFragment.instance.getView() != null);
        final RecyclerView lessons = (RecyclerView) UserLessonFragment.instance.getView()
                .findViewById(com.welvinor.module_user.R.id.rv_list_user_lesson);
        await(() -> lessonRow(lessons, "Piano 1: the keys") != null);

        // the room lookup, the join with the room's serial and password, the room screen
        tap(lessonRow(lessons, "Piano 1: the keys").findViewById(com.welvinor.module_user.R.id.btn_go_lesson));
        SignInTest.next(main, ClassRoomActivity.class);
        final String peerId = YSRoomInterface.getInstance().getMySelf().peerId;
        await(() -> roomUsers("R-1001").contains(peerId));

        // the room screen reported the entry: the room's record lists the user
        final long roomId = RoomLessonController.getInstance().getRoomId();
        assertTrue(roomId > 0);
        assertTrue(RoomLessonController.getInstance().getEndTime() > System.currentTimeMillis());
        final String userId = String.valueOf(SessionManager.getInstance().getUserInfo().getId());
        await(() -> recordUsers(roomId).contains(userId));
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers (public: the in-room test starts from them)

    /**
     * From the app's start: signed in with this phone, camera and microphone granted, device
     * detection done, then the debug screen's test join of TEST_ROOM; returns the room screen once
     * the SDK's user is in the room on the room server.
     */
    public static ClassRoomActivity signedInAndJoined(String phone) throws Exception {
        MainActivity main = (MainActivity) signedInReady(phone);
        DActivity debug = openDebugScreen(main);
        testJoin(debug, TEST_ROOM, null);
        ClassRoomActivity room = SignInTest.next(debug, ClassRoomActivity.class);
        final String me = "user_" + SessionManager.getInstance().getUserInfo().getId();
        await(() -> roomUsers(TEST_ROOM).contains(me));
        return room;
    }

    /** The app started, signed in with this phone, permissions granted and detection done. */
    public static Activity signedInReady(String phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity main = StartApp.start();
        signIn(main, phone);
        AppPreferences.getInstance().setDeviceDetection(true);
        AppPreferences.getInstance().setTestRoomRandomUserId(false);
        return main;
    }

    /** Debug mode (as the push command sets it), then My tab → settings → the debug row. */
    public static DActivity openDebugScreen(MainActivity main) throws Exception {
        AppPreferences.getInstance().setDebugMode(true);
        main.setTabSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        MyFragment my = (MyFragment) main.tabFragments.get(4);
        tap(my.rootView.findViewById(com.welvinor.module_user.R.id.ll_setting));
        SettingActivity setting = SignInTest.next(main, SettingActivity.class);
        tap(setting.findViewById(R.id.ll_debug));
        return SignInTest.next(setting, DActivity.class);
    }

    /** The debug screen's test join dialog: room id and password typed, then its join button. */
    public static void testJoin(DActivity debug, String roomId, String password) {
        tap(debug.findViewById(R.id.btn_test_class_room));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_room_id)).setText(roomId);
        ((EditText) dialog.findViewById(R.id.et_room_pwd)).setText(password == null ? "" : password);
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    /** The peer ids in the room on the room server (its getroomusers answer). */
    public static List<String> roomUsers(String serial) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + "/ClientAPI/getroomusers").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(("serial=" + URLEncoder.encode(serial, "UTF-8") + "&role=[]").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        JsonObject answer = new JsonParser().parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> ids = new ArrayList<>();
        if (answer.has("userlist")) {
            for (JsonElement user : answer.getAsJsonArray("userlist")) {
                ids.add(user.getAsJsonObject().get("id").getAsString());
            }
        }
        return ids;
    }

    /** The user ids in the class room's record on the backend (GET class_rooms/records). */
    private static List<String> recordUsers(long roomId) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + "/class_rooms/records?class_room_id=" + roomId).openConnection();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement user : new JsonParser().parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("user")) {
            ids.add(user.getAsJsonObject().get("userId").getAsString());
        }
        return ids;
    }

    /** The lesson tab's row with this title, or null. */
    private static View lessonRow(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(com.welvinor.module_user.R.id.tv_title_lesson);
            if (name != null && title.equals(name.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** No progress dialog up and no join under way. */
    private static void assertNoJoin() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest != null && latest.isShowing() && latest instanceof android.app.ProgressDialog);
        assertFalse(ClassRoomManager.getInstance().joining);
    }

    private static void signIn(Activity main, String phone) throws Exception {
        SignInTest.signIn(main, phone);
    }

    /** A finger tap after the app's double-tap guard has passed. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
