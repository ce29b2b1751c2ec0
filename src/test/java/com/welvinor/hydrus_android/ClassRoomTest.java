/*
 * Drives the class room screen end to end under Robolectric. Each test signs in and opens the
 * room, either from the lesson tab or from the demo bubble. It then checks what the screen shows
 * while a socket.io client, acting as the teacher, joins the same room and sends property changes,
 * room messages and finally a leave. The only state the tests share is the teacher field, which
 * the After method disconnects if a test left it connected. App statics, the room, the demo bubble
 * and ARouter are reset both before and after each test, so one test's singletons never reach the
 * next. Every wait goes through SignInTest.await, and every tap first advances the main looper by
 * a second so the app's double-tap guard lets the click through.
 */
package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quavero.room.YSRoomInterface;
import com.quavero.room.YSRoomInterfaceImpl;
import com.talmeno.manage.WBSession;
import com.welvinor.module_class_room.R;
import com.welvinor.module_class_room.activity.ClassRoomActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.classroom.RoomLessonController;
import app.course.entry.DemoRoomEntry;
import app.course.rating.TeacherRatingDialog;
import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.model2.AspectRatio;
import backend.BackendServer;
import classroom.view.VideoTileView;
import course.lesson2.UserLessonFragment;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The class room screen from the app's start, joined from today's lesson on the lesson tab, with
 * a teacher driven through the room server stand-in by a real socket.io client: the tiles, class
 * begin (progress bar and chronometer), the teacher's layout change and whiteboard, the teacher
 * leaving; then a dropped connection and its reconnect, and leaving (asked first) with the
 * reported events, the server told and the rating asked.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRoomTest {

    /** The class room of today's reserved lesson (seed-courses.json, schedule 1). */
    private static final String LESSON_ROOM = "R-1001";

    /**
     * The connected teacher of the running test, or null when none is connected; reset disconnects
     * it only if the test did not leave it itself.
     */
    private Teacher teacher;

    @Before
    public void fresh() {
        StartApp.freshStatics();
        ClassRoomJoinTest.resetRoom();
        // an earlier test's demo bubble and rating dialog would stand in for this test's
        DemoRoomEntry.getInstance().release();
        // With the static cleared, any rating dialog found later in this test must be one this
        // test opened.
        TeacherRatingDialog.instance = null;
    }

    @After
    public void reset() {
        // A test that ends normally has already left and set this to null; a test that failed
        // midway still has its socket open, and leaving here keeps that socket out of the next
        // test's room.
        if (teacher != null) {
            teacher.leave();
        }
        ClassRoomJoinTest.resetRoom();
        // the lesson tab of this test's main screen is gone with it
        UserLessonFragment.instance = null;
        StartApp.freshStatics();
        // openDebug comes before destroy because ARouter's destroy only acts in debug mode;
        // without it the route table, including any registered providers, would carry over into
        // the next test's start.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    @Test
    public void theTeacherDrivesTheRoomScreen() throws Exception {
        // Each test signs in with its own phone number, so server records made for one test's user
        // do not show up in another test.
        final ClassRoomActivity room = joinFromLessonTab("13800138311");
        // getMySelf is not null here because joinFromLessonTab returns only after the room server
        // lists this peer.
        final String me = YSRoomInterface.getInstance().getMySelf().peerId;

        // joined: the loading cover goes, my own tile is there (once, however many infos come),
        // under my own id and nickname
        await(() -> RoomLessonController.roomJoined && room.videoItems.size() == 1);
        assertEquals(me, room.videoItems.get(0).peerId);
        // The SDK peer id is the app's user id prefixed with user_; for example, user id 7 gives
        // user_7.
        assertEquals("user_" + SessionManager.getInstance().getUserInfo().getId(), me);
        assertEquals(SessionManager.getInstance().getUserInfo().getNickname(),
                room.videoItems.get(0).nicknameView.getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.rl_loading).getVisibility());
        // Only one student, myself, is counted while no teacher is in the room.
        assertEquals(1, room.students.size());

        // a wired headset plugged in during the class takes the sound off the loudspeaker
        AudioManager audio = (AudioManager) room.getSystemService(Context.AUDIO_SERVICE);
        // The room starts on the loudspeaker, so the later false result can only come from the
        // headset broadcast.
        assertTrue(audio.isSpeakerphoneOn());
        audio.setWiredHeadsetOn(true);
        room.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // speaker state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());

        // a teacher joins: a second tile, the teacher's, large at the front
        teacher = Teacher.join(LESSON_ROOM, "teacher-1", "Ms. Lee");
        await(() -> room.videoItems.size() == 2);
        assertEquals("teacher-1", room.videoItems.get(0).peerId);
        assertEquals("Ms. Lee", room.videoItems.get(0).nicknameView.getText().toString());
        // Kept so it can be compared with the tile width after ChangeLayout, which must be
        // smaller.
        final int largeWidth = room.videoItems.get(0).root.getLayoutParams().width;

        // the teacher's properties as the server relays them: publishing shows the video and the
        // mic, unpublishing the cover; the avatar goes on the tile, a trophy count on mine
        teacher.publish();
        // setProperty gets no ack, so each effect is awaited on the screen itself rather than on a
        // reply from the server.
        teacher.setProperty("teacher-1", new JSONObject().put("publishstate", 3).put("hasaudio", true).put("hasvideo", true));
        await(() -> tile(room, "teacher-1").videoRenderer.getVisibility() == View.VISIBLE
                && tile(room, "teacher-1").micIcon.getVisibility() == View.VISIBLE);
        teacher.setProperty("teacher-1", new JSONObject().put("publishstate", 0));
        await(() -> tile(room, "teacher-1").videoRenderer.getVisibility() != View.VISIBLE
                && tile(room, "teacher-1").micIcon.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, tile(room, "teacher-1").coverLayer.getVisibility());
        // The avatar URL points at the backend the app uses; the tile keeps the loaded URL as the
        // avatar view's tag, and that tag is what the next line waits for.
        final String avatar = BackendServer.start() + "/avatars/lee.png";
        teacher.setProperty("teacher-1", new JSONObject().put("avatar", avatar));
        await(() -> avatar.equals(tile(room, "teacher-1").avatarView.getTag()));
        assertEquals(View.VISIBLE, tile(room, "teacher-1").avatarView.getVisibility());
        // A property set under my own peer id reaches my tile, not the teacher's.
        teacher.setProperty(me, new JSONObject().put("trophyCount", 3));
        await(() -> "3".equals(((TextView) tile(room, me).root.findViewById(R.id.tv_trophy_count)).getText().toString()));
        assertEquals(View.VISIBLE, tile(room, me).root.findViewById(R.id.ll_trophy).getVisibility());

        // showTrophy: the trophy flies from the centre of the cover layer into my tile, then goes
        final List<View> flown = new CopyOnWriteArrayList<>();
        final List<View> landed = new CopyOnWriteArrayList<>();
        // Every child added to the cover layout is recorded, and so is every removal; the check
        // passes when exactly one view was added and that same view was removed again.
        room.coverLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                flown.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
                landed.add(child);
            }
        });
        teacher.pubMsg("showTrophy", new JSONObject().put("userId", me).put("url", BackendServer.start() + "/trophy.gif"));
        await(() -> flown.size() == 1 && landed.equals(flown));

        // ToggleWindow (my video published): my tile into the large slot; deleting the message
        // gives it back
        teacher.setProperty(me, new JSONObject().put("publishstate", 3));
        await(() -> YSRoomInterface.getInstance().getMySelf().publishState == 3);
        teacher.pubMsg("ToggleWindow", new JSONObject().put("peerId", me));
        await(() -> me.equals(room.videoItems.get(0).peerId));
        assertEquals("teacher-1", room.videoItems.get(1).peerId);
        teacher.delMsg("ToggleWindow");
        // Deleting the message must restore the order: the teacher's tile goes back to index 0,
        // and its nickname is back on the large tile.
        await(() -> "teacher-1".equals(room.videoItems.get(0).peerId));
        assertEquals("Ms. Lee", room.videoItems.get(0).nicknameView.getText().toString());
        // the engine's detach report replays the swapped streams: my video shows again
        await(() -> tile(room, me).videoRenderer.getVisibility() == View.VISIBLE);

        // class begins (a while after joining): the network indicator, the progress bar moving
        // towards the lesson's end and the time in class counted from the class's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(View.GONE, room.wifiLayout.getVisibility());
        teacher.pubMsg("ClassBegin", new JSONObject());
        await(() -> room.wifiLayout.getVisibility() == View.VISIBLE && room.countdown != null);
        // classStartTime is in seconds, hence the factor 1000; for a start 300 s ago, inClass is
        // about 300000 ms, and the chronometer's elapsed time must match it within 3000 ms.
        long inClass = System.currentTimeMillis() - RoomLessonController.classStartTime * 1000L;
        assertEquals(inClass, SystemClock.elapsedRealtime() - room.chronometer.getBase(), 3000);
        // The expected text is built from the same resource with 0, so the comparison holds in any
        // locale.
        assertEquals(room.getString(R.string.cr_wifi_page_lose_param, 0L), room.wifiPacketLossText.getText().toString());
        int progress = room.timeProgressBar.getProgress();
        // Twenty more minutes on the looper clock must move the bar towards the lesson's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertTrue(room.timeProgressBar.getProgress() > progress);

        // the teacher's layout change: the grid around the centre tile, every tile one cell
        teacher.pubMsg("ChangeLayout", new JSONObject().put("scale", 1));
        // After ChangeLayout, the first tile is recognised by the view id of the centre slot.
        await(() -> room.videoItems.get(0).root.getId() == R.id.cr_video_item_parent_1);
        assertEquals(AspectRatio.SQUARE.getValue(), RoomLessonController.getInstance().aspectMode);
        RelativeLayout.LayoutParams centre = (RelativeLayout.LayoutParams) room.videoItems.get(0).root.getLayoutParams();
        assertTrue(centre.width < largeWidth);
        // Every cell has the same width as the centre tile.
        assertEquals(centre.width, room.videoItems.get(1).root.getLayoutParams().width);

        // the whiteboard shown and hidden by the teacher's message
        View board = room.findViewById(R.id.rl_wb_layout);
        assertEquals(View.GONE, board.getVisibility());
        teacher.pubMsg("showWhiteboard", new JSONObject());
        await(() -> board.getVisibility() == View.VISIBLE);
        // The whiteboard fragment must be attached, not just its container made visible.
        assertTrue(room.whiteBoardFragment.isAdded());
        assertTrue(WBSession.isPageFinish);
        teacher.delMsg("showWhiteboard");
        await(() -> board.getVisibility() == View.GONE);

        // the teacher leaves: the tile goes, mine stays
        teacher.leave();
        // Cleared so that reset does not disconnect the teacher a second time.
        teacher = null;
        await(() -> room.videoItems.size() == 1);
        assertEquals(me, room.videoItems.get(0).peerId);
        assertEquals(1, room.students.size());
    }

    @Test
    public void reconnectAfterADropAndLeaveAfterAsking() throws Exception {
        final ClassRoomActivity room = joinFromLessonTab("13800138312");
        final String me = YSRoomInterface.getInstance().getMySelf().peerId;
        teacher = Teacher.join(LESSON_ROOM, "teacher-2", "Mr. Park");
        // Both conditions are awaited together, since the room may be joined before the teacher's
        // tile arrives.
        await(() -> RoomLessonController.roomJoined && room.videoItems.size() == 2);

        // entering was reported for the lesson's class room (its records list me)
        final long userId = SessionManager.getInstance().getUserInfo().getId();
        // Entering is reported asynchronously, so the records list is polled until it holds my id
        // as a JSON string, e.g. "userId":"42" for user id 42.
        await(() -> get("/class_rooms/records?class_room_id=1").contains("\"userId\":\"" + userId + "\""));

        // the connection drops: the reconnecting cover, the tiles go; then the SDK is back in the
        // room, the cover goes and the tiles come back
        dropConnection();
        final TextView loadingText = (TextView) room.findViewById(R.id.tv_load);
        // The cover with the reconnecting text comes first; after the rejoin the cover goes and
        // the tile count returns to 2.
        await(() -> room.loadingLayout.getVisibility() == View.VISIBLE
                && room.getString(R.string.cr_connected).equals(loadingText.getText().toString()));
        await(() -> RoomLessonController.roomJoined && room.loadingLayout.getVisibility() == View.GONE
                && room.videoItems.size() == 2);
        // The room server lists me again, so the SDK really rejoined rather than only redrawing
        // the screen.
        assertTrue(ClassRoomJoinTest.roomUsers(LESSON_ROOM).contains(me));

        // back asks first; staying keeps the room
        room.onBackPressed();
        // The latest dialog is the question that the back press opened.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(room.getString(R.string.cr_alert_dialog_class_room_prompt_title),
                ((TextView) ask.findViewById(R.id.title)).getText().toString());
        // In this dialog the positive button is the one that stays in the room.
        tap(ask.findViewById(R.id.positiveButton));
        assertFalse(ask.isShowing());
        assertFalse(room.isFinishing());

        // leaving: the SDK leaves (the teacher is told), the screen closes, the rating is asked on
        // the main screen and the lesson tab asks the server for its list again
        final UserLessonFragment lessonTab = UserLessonFragment.instance;
        // The lesson tab's callback object is captured; a reload replaces it, and that change is
        // how the test detects a new request.
        final Object shownLessons = lessonTab.lessonCallback;
        room.onBackPressed();
        // The negative button is the one that leaves.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
        // The left list fills from participantLeft events, so this proves the room server told the
        // teacher about my leaving.
        await(() -> teacher.left.contains(me));
        await(room::isFinishing);
        assertFalse(ClassRoomJoinTest.roomUsers(LESSON_ROOM).contains(me));
        // The rating dialog is recognised as any showing dialog other than the leave question.
        await(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(com.welvinor.module_course.R.id.btn_submit));
        // A second on the looper clock lets any delayed reload start before the list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> lessonTab.lessonCallback != shownLessons && lessonTab.getView()
                .<RecyclerView>findViewById(com.welvinor.module_course.R.id.rv_list_user_lesson).getChildCount() > 0);
    }

    /** Leaving a demo class (the first tab's bubble) asks for its rating, stored with the demo room. */
    @Test
    public void leavingADemoClassAsksForItsRating() throws Exception {
        // Signs in and waits until the main screen is ready, then opens the first tab, where the
        // demo bubble appears.
        final Activity main = ClassRoomJoinTest.signedInReady("13800138313");
        tap(main.findViewById(com.welvinor.module_main.R.id.navigation_1));
        await(() -> main.findViewById(com.welvinor.module_course.R.id.course_demo_image_view) != null);
        // The tap target is the bubble's parent view, not the image inside it.
        View bubble = (View) main.findViewById(com.welvinor.module_course.R.id.course_demo_image_view).getParent();
        // the demo is tomorrow; as when the device's clock is off, the bubble lets the user in
        bubble.setTag(com.welvinor.module_course.R.id.course_demo_local_not_on_time, true);
        tap(bubble);
        // The tap starts the room screen from the main activity, and next returns that activity.
        final ClassRoomActivity room = SignInTest.next(main, ClassRoomActivity.class);
        await(() -> RoomLessonController.roomJoined);
        room.onBackPressed();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
        await(room::isFinishing);
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.welvinor.module_course.R.id.btn_submit) != null);
        Dialog rating = ShadowDialog.getLatestDialog();
        // Both a star score and a label are chosen, since the rating dialog refuses to submit
        // without either.
        tap(rating.findViewById(com.welvinor.module_course.R.id.icon_star_4));
        tap(rating.findViewById(com.welvinor.module_course.R.id.tv_label_1));
        tap(rating.findViewById(com.welvinor.module_course.R.id.btn_submit));
        // The success toast is the only sign that the rating was stored.
        await(() -> main.getString(com.welvinor.module_course.R.string.course_comment_success)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Signed in with this phone and ready (ClassRoomJoinTest), the lesson tab, today's lesson's
     * enter button, then the room screen once I am in the lesson's room on the room server.
     */
    private static ClassRoomActivity joinFromLessonTab(String phone) throws Exception {
        // Signs in with this phone and waits for the ready main screen; navigation_2 is the lesson
        // tab.
        Activity main = ClassRoomJoinTest.signedInReady(phone);
        tap(main.findViewById(com.welvinor.module_main.R.id.navigation_2));
        await(() -> UserLessonFragment.instance != null && UserLessonFragment.instance.getView() != null);
        final RecyclerView lessons = (RecyclerView) UserLessonFragment.instance.getView()
                .findViewById(com.welvinor.module_course.R.id.rv_list_user_lesson);
        await(() -> lessons.getChildCount() > 0);
        // The first row is today's reserved lesson, and its button enters the room.
        tap(lessons.getChildAt(0).findViewById(com.welvinor.module_course.R.id.btn_go_lesson));
        ClassRoomActivity room = SignInTest.next(main, ClassRoomActivity.class);
        // Returns only once the room server lists my peer id, so callers can rely on getMySelf
        // being set.
        await(() -> YSRoomInterface.getInstance().getMySelf() != null
                && ClassRoomJoinTest.roomUsers(LESSON_ROOM).contains(YSRoomInterface.getInstance().getMySelf().peerId));
        return room;
    }

    /**
     * The network under the SDK's signaling socket goes away: its Engine.IO transport closes (as
     * when the server end drops), and socket.io's manager reconnects on its own.
     */
    private static void dropConnection() throws Exception {
        // m_io is the SDK's socket.io client; its Manager keeps the Engine.IO socket in a private
        // field named engine, which is read by reflection.
        Socket socket = YSRoomInterfaceImpl.getInstance().signal.m_io;
        Field engine = socket.io().getClass().getDeclaredField("engine");
        // Only the Engine.IO transport is closed, not the socket.io Socket, so the manager still
        // sees a dropped connection and its own reconnection stays in force.
        engine.setAccessible(true);
        ((io.socket.engineio.client.Socket) engine.get(socket.io())).close();
    }

    /**
     * The tile is looked up by peer id on every call, because ToggleWindow and layout changes
     * reorder the tiles; a missing peer throws an AssertionError instead of returning null.
     */
    private static VideoTileView tile(ClassRoomActivity room, String peerId) {
        for (VideoTileView tile : room.videoItems) {
            if (peerId.equals(tile.peerId)) {
                return tile;
            }
        }
        throw new AssertionError("no tile of " + peerId);
    }

    /**
     * Performs a GET with the app's current access token and returns the whole body decoded as
     * UTF-8.
     */
    private static String get(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        http.setRequestProperty("Authorization", "Bearer " + AppPreferences.getInstance().getAccessToken());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            // Reads one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /** A finger tap after the app's double-tap guard has passed. */
    private static void tap(View view) {
        // A second on the looper clock gets past the double-tap guard, and idling after the click
        // runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A teacher (role 0) in a room through the room server, as its web client would be: joins,
     * publishes and deletes room messages, hears who left, disconnects.
     */
    static final class Teacher {
        /**
         * The teacher's own connection, separate from the app's SDK socket.
         */
        final Socket socket;
        final String peerId;
        /**
         * Peer ids from participantLeft events, in arrival order; copy-on-write because the
         * socket.io event thread adds entries while the test thread reads them.
         */
        final List<String> left = new CopyOnWriteArrayList<>();

        private Teacher(Socket socket, String peerId) {
            this.socket = socket;
            this.peerId = peerId;
        }

        static Teacher join(String serial, String peerId, String nickname) throws Exception {
            IO.Options options = new IO.Options();
            // WebSocket only, a new manager and no reconnection, so the teacher never shares the
            // app's manager and stays gone after leave.
            options.transports = new String[]{"websocket"};
            options.forceNew = true;
            options.reconnection = false;
            // The room server's signal URL is read from the system property hydrus.room.signal.
            Socket socket = IO.socket(System.getProperty("hydrus.room.signal"), options);
            final Teacher teacher = new Teacher(socket, peerId);
            // Registered before connecting, so no leave event can be missed.
            socket.on("participantLeft", args -> teacher.left.add(String.valueOf(args[0])));
            final List<Object> ack = new CopyOnWriteArrayList<>();
            // joinRoom is sent from the connect handler, because emitting before the connection is
            // up would queue it on an unconnected socket.
            socket.on(Socket.EVENT_CONNECT, args -> {
                try {
                    JSONObject properties = new JSONObject()
                            .put("role", 0).put("nickname", nickname).put("publishstate", 0)
                            .put("hasaudio", false).put("hasvideo", false).put("devicetype", "WindowsPC");
                    JSONObject join = new JSONObject().put("userId", peerId).put("roomId", serial)
                            .put("version", 6).put("properties", properties);
                    socket.emit("joinRoom", new Object[]{join}, (Ack) reply -> ack.add(reply[0]));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            socket.connect();
            // Blocks until the joinRoom ack arrives, and the following line requires an ack code
            // of 0.
            await(() -> !ack.isEmpty());
            assertEquals(0, ((Number) ack.get(0)).intValue());
            return teacher;
        }

        /** Publishes the teacher's camera and microphone stream (its extension id is the peer id). */
        void publish() throws Exception {
            // Waits for the publish ack so the stream exists before the properties that show it
            // are set.
            final List<Object> ack = new CopyOnWriteArrayList<>();
            socket.emit("publish", new Object[]{new JSONObject().put("audio", true).put("video", true)},
                    (Ack) reply -> ack.add(reply[0]));
            await(() -> !ack.isEmpty());
        }

        void setProperty(String id, JSONObject properties) throws Exception {
            // A toID of __all sends the change to every participant in the room.
            socket.emit("setProperty", new JSONObject().put("id", id).put("toID", "__all").put("properties", properties));
        }

        void pubMsg(String name, JSONObject data) throws Exception {
            // The message id is the same as its name, so delMsg with that name removes exactly the
            // message that pubMsg put.
            socket.emit("pubMsg", new JSONObject().put("name", name).put("id", name).put("toID", "__all")
                    .put("data", data).put("version", 1));
        }

        void delMsg(String name) throws Exception {
            socket.emit("delMsg", new JSONObject().put("name", name).put("id", name).put("toID", "__all")
                    .put("data", new JSONObject()));
        }

        void leave() {
            // disconnect ends the session with the room server and close releases the client;
            // because reconnection is off, it does not come back.
            socket.disconnect();
            socket.close();
        }
    }
}
