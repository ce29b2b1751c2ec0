/*
 * Exercises the lesson and course screens end to end under Robolectric, checking both what the
 * screens show and what the backend then stores. Each test starts the app, signs in through
 * SignInTest and taps through the main screen's tabs. Server state is read and changed with direct
 * HTTP requests, made with the app's token or with another user's token obtained from token(). The
 * class room itself is never opened: registerJoinService replaces ARouter's join service with a
 * recorder, so a test reads the arguments a room entry would have passed. App statics, the demo
 * and tourist bubbles and ARouter are reset before and after each test.
 */
package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static com.welvinor.hydrus_android.SignInTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvinor.module_common.route.service.interfaces.DialogRatingService;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_common.route.service.interfaces.JoinRoomService;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_course.activity.LessonHistoryActivity;
import com.welvinor.module_course.activity.LessonScheduleActivity;
import com.welvinor.module_course.activity.MyCourseActivity;
import com.welvinor.module_user.R;
import com.welvinor.module_user.activity.MyPhoneBindActivity;
import com.welvinor.module_user.activity.SignInActivity;
import com.welvinor.module_user.activity.VerificationCodeActivity;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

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
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;

import app.common.ui.SessionManager;
import app.course.entry.DemoRoomEntry;
import app.course.entry.TouristRoomEntry;
import backend.BackendServer;
import course.lesson2.UserLessonFragment;
import router.Router;

/**
 * Lessons and courses from the main screen against the backend stand-in: the lesson tab, the
 * schedule (reserve, a full session, cancel after the confirm), the class room hand-over from a
 * lesson row, lesson history with its rating dialog and long-press cancel, my courses with the
 * course rating and a pushed sign-out, the demo and tourist class bubbles, and load more on the
 * lesson tab and history.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    @Before
    public void signedOut() throws Exception {
        // Releasing both bubble singletons keeps a bubble from an earlier test off this test's
        // first tab.
        StartApp.freshStatics();
        DemoRoomEntry.getInstance().release();
        TouristRoomEntry.getInstance().release();
    }

    @After
    public void reset() throws Exception {
        DemoRoomEntry.getInstance().release();
        TouristRoomEntry.getInstance().release();
        StartApp.freshStatics();
        // Debug mode is needed for destroy to take effect, so the next test's start registers
        // routes again, including the real join service.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }


    @Test
    public void lessonTabScheduleClassRoomAndHistory() throws Exception {
        final Activity main = StartApp.start();
        // signed out, the Lessons and Me tabs' requests are answered 401 and show no message
        ShadowToast.reset();
        tap(main.findViewById(R.id.navigation_2));
        tap(main.findViewById(R.id.navigation_5));
        // Waits until the HTTP client has no call in flight, so both 401 answers have been handled
        // before the toast check.
        await(() -> app.common.ui.NetworkClient.client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        signIn(main, "13800138101");
        // The recorder is registered after sign-in; its calls list is read once the enter button
        // has been tapped.
        Joins joins = registerJoinService();

        // lesson tab: today's reserved session
        tap(main.findViewById(R.id.navigation_2));
        await(() -> UserLessonFragment.instance != null && UserLessonFragment.instance.getView() != null);
        final View tab = UserLessonFragment.instance.getView();
        final RecyclerView lessons = (RecyclerView) tab.findViewById(R.id.rv_list_user_lesson);
        await(() -> row(lessons, "Piano 1: the keys") != null);
        // Only today's reservation is listed, as a single row.
        assertEquals(1, lessons.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.course_lesson_item_btn_4), button(row(lessons, "Piano 1: the keys")));

        // the class room entry: the room lookup, then the join service with the room's data
        tap(row(lessons, "Piano 1: the keys").findViewById(R.id.btn_go_lesson));
        await(() -> !joins.calls.isEmpty());
        // The first argument of assertTrue is the failure message, so a failure prints the whole
        // recorded call.
        assertTrue(joins.calls.get(0), joins.calls.get(0).contains("R-1001"));
        assertTrue(joins.calls.get(0), joins.calls.get(0).contains("pw1001"));

        // schedule: today has the reserved session; tomorrow a free one and a full one
        tap(tab.findViewById(R.id.header_layout_right_text_button));
        LessonScheduleActivity schedule = next(main, LessonScheduleActivity.class);
        final RecyclerView sessions = (RecyclerView) schedule.findViewById(R.id.rv_list);
        await(() -> row(sessions, "Piano 1: the keys") != null);
        assertEquals(schedule.getString(R.string.course_lesson_item_btn_14), button(row(sessions, "Piano 1: the keys")));
        RecyclerView days = (RecyclerView) schedule.findViewById(R.id.rv_list_toolbar);
        // The day toolbar has 14 entries, and its second child is tomorrow.
        assertEquals(14, days.getAdapter().getItemCount());
        // Picking tomorrow replaces the list, so today's session must no longer be there.
        tap(days.getChildAt(1));
        await(() -> row(sessions, "Piano 2: rhythm") != null && row(sessions, "Drawing 1: lines") != null);
        assertNull(row(sessions, "Piano 1: the keys"));
        assertEquals(schedule.getString(R.string.course_lesson_item_btn_3), button(row(sessions, "Drawing 1: lines")));
        assertEquals(schedule.getString(R.string.course_lesson_item_btn_1), button(row(sessions, "Piano 2: rhythm")));
        // 24-hour times with the part of the day in words
        assertEquals("morning 10:00 - 10:50", ((TextView) row(sessions, "Piano 2: rhythm").findViewById(R.id.tv_time_lesson)).getText().toString());
        assertEquals("afternoon 15:00 - 15:50", ((TextView) row(sessions, "Drawing 1: lines").findViewById(R.id.tv_time_lesson)).getText().toString());

        // a full session can't be reserved
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicked directly after the guard has passed: performClick returns false because the full
        // session's button has no click listener.
        assertFalse(row(sessions, "Drawing 1: lines").findViewById(R.id.btn_go_lesson).performClick());
        // Two more seconds let any request the click might have sent finish, before checking that
        // there is still no reservation and the count is still 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(userLesson(3));
        assertEquals(1, get("/lesson/schedules/3").getAsJsonObject("data").get("user_count").getAsInt());

        // another parent has just taken the last place: the server's message, the row keeps "Reserve"
        String other = token("13800138191");
        // Another user reserves schedule 2 through the API, so the app's next reserve is refused
        // as full; theirs keeps that reservation's id so it can be deleted afterwards.
        long theirs = new JsonParser().parse(send("POST", "/user/lessons", "lesson_schedule_id=2", other))
                .getAsJsonObject().getAsJsonObject("data").get("id").getAsLong();
        tap(row(sessions, "Piano 2: rhythm").findViewById(R.id.btn_go_lesson));
        // The toast shows the server's own message text.
        await(() -> "The lesson is full.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(schedule.getString(R.string.course_lesson_item_btn_1), button(row(sessions, "Piano 2: rhythm")));
        // Deleting the other user's reservation frees the place for the reserve below.
        send("DELETE", "/user/lessons/" + theirs, null, other);

        // reserve: the server records it, the count changes and the lesson tab reloads
        tap(row(sessions, "Piano 2: rhythm").findViewById(R.id.btn_go_lesson));
        await(() -> schedule.getString(R.string.course_lesson_item_btn_14).equals(button(row(sessions, "Piano 2: rhythm"))));
        assertEquals(schedule.getString(R.string.course_reserve_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(userLesson(2));
        assertEquals(1, get("/lesson/schedules/2").getAsJsonObject("data").get("user_count").getAsInt());
        // The lesson tab's list, captured earlier, reloads and now holds the new reservation.
        await(() -> row(lessons, "Piano 2: rhythm") != null);

        // cancel: the dialog's cancel button keeps it, its confirm button cancels
        tap(row(sessions, "Piano 2: rhythm").findViewById(R.id.btn_go_lesson));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // In this confirm dialog, positiveButton keeps the reservation and negativeButton cancels
        // it.
        confirm.findViewById(R.id.positiveButton).performClick();
        // After two seconds, the reservation must still be on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(userLesson(2));
        tap(row(sessions, "Piano 2: rhythm").findViewById(R.id.btn_go_lesson));
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        await(() -> schedule.getString(R.string.course_lesson_item_btn_1).equals(button(row(sessions, "Piano 2: rhythm"))));
        assertEquals(schedule.getString(R.string.course_cancel_reserve_success), ShadowToast.getTextOfLatestToast());
        assertNull(userLesson(2));
        assertEquals(0, get("/lesson/schedules/2").getAsJsonObject("data").get("user_count").getAsInt());
        await(() -> row(lessons, "Piano 2: rhythm") == null);

        // the after-class rating the class room opens: refusals first, then a stored rating
        DialogRatingService ratings = (DialogRatingService) Router.getInstance().build("/course/dialog/rating/service").navigation(main);
        final long todays = userLessonOfSchedule(1);
        // The dialog is given today's user lesson id as its last argument, and the rating is read
        // back under that id.
        Dialog afterClass = ratings.showRatingDialogWithRange(main, true, 1L, todays);
        assertTrue(afterClass.isShowing());
        tap(afterClass.findViewById(R.id.icon_star_3));
        tap(afterClass.findViewById(R.id.btn_submit));
        // A score without a label is refused with the select prompt, before any request is sent.
        assertEquals(main.getString(R.string.course_dialog_comment_content_select_prompt), ShadowToast.getTextOfLatestToast());
        tap(afterClass.findViewById(R.id.tv_label_2));
        tap(afterClass.findViewById(R.id.btn_submit));
        await(() -> main.getString(R.string.course_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(afterClass.isShowing());
        // The stored score equals the three stars tapped.
        assertEquals(3, comments(todays).get(0).getAsJsonObject().get("score").getAsInt());

        // history from the My tab: every lesson, newest first; the finished one can be rated
        tap(main.findViewById(R.id.navigation_5));
        tap(main.findViewById(R.id.ll_subscribe_course_record));
        LessonHistoryActivity history = next(main, LessonHistoryActivity.class);
        final RecyclerView all = (RecyclerView) history.findViewById(R.id.rv_list);
        // Two rows: the finished lesson at index 0 and today's lesson below it, whose button is
        // hidden.
        await(() -> all.getChildCount() == 2);
        View finished = all.getChildAt(0);
        assertEquals(history.getString(R.string.course_lesson_item_btn_8), button(finished));
        assertEquals(View.GONE, all.getChildAt(1).findViewById(R.id.btn_go_lesson).getVisibility());

        // the rating dialog refuses no score and no label before any request
        tap(finished.findViewById(R.id.btn_go_lesson));
        Dialog rating = ShadowDialog.getLatestDialog();
        tap(rating.findViewById(R.id.btn_submit));
        assertEquals(history.getString(R.string.course_dialog_comment_score_prompt), ShadowToast.getTextOfLatestToast());
        tap(rating.findViewById(R.id.icon_star_5));
        tap(rating.findViewById(R.id.btn_submit));
        assertEquals(history.getString(R.string.course_dialog_comment_content_select_prompt), ShadowToast.getTextOfLatestToast());
        // No refused submit reached the server, so schedule 4 still has no comment.
        assertEquals(0, comments(userLessonOfSchedule(4)).size());
        tap(rating.findViewById(R.id.tv_label_1));
        tap(rating.findViewById(R.id.tv_label_3));
        tap(rating.findViewById(R.id.btn_submit));
        await(() -> history.getString(R.string.course_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonArray stored = comments(userLessonOfSchedule(4));
        assertEquals(1, stored.size());
        assertEquals(5, stored.get(0).getAsJsonObject().get("score").getAsInt());
        // Labels are stored joined by a comma in tap order; labels showing A and C are stored as
        // A,C.
        assertEquals(((TextView) rating.findViewById(R.id.tv_label_1)).getText() + ","
                + ((TextView) rating.findViewById(R.id.tv_label_3)).getText(),
                stored.get(0).getAsJsonObject().get("content").getAsString());
        // Once rated, the finished row's button is hidden.
        await(() -> all.getChildAt(0).findViewById(R.id.btn_go_lesson).getVisibility() == View.GONE);

        // cancel by long press
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A long press on today's row opens the cancel dialog, and negativeButton confirms the
        // cancel.
        assertTrue(all.getChildAt(1).performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        await(() -> all.getChildCount() == 1);
        // Schedule 1's reservation is gone on the server, not only from the list.
        assertNull(userLesson(1));
    }

    @Test
    public void myCoursesRatingAndDemoBubble() throws Exception {
        final Activity main = StartApp.start();
        signIn(main, "13800138102");
        Joins joins = registerJoinService();

        // the demo bubble: MainActivity's handler asks for it on the first tab
        tap(main.findViewById(R.id.navigation_1));
        await(() -> main.findViewById(R.id.course_demo_image_view) != null);
        View bubble = (View) main.findViewById(R.id.course_demo_image_view).getParent();
        tap(bubble);
        // The demo has not begun yet, so the tap only shows the before-time prompt and records no
        // join.
        assertEquals(main.getString(R.string.course_lesson_enter_room_prompt_before), ShadowToast.getTextOfLatestToast());

        // the tourist bubble: in its time window a tap hands over to the class room as observer (4)
        await(() -> main.findViewById(R.id.course_tourist_image_view) != null);
        View tourist = (View) main.findViewById(R.id.course_tourist_image_view).getParent();
        tap(tourist);
        await(() -> !joins.calls.isEmpty());
        // Recorded fields are space-separated in parameter order, so this suffix checks nickname,
        // serial, password, user id, type and role; for example, user id 9 ends in user_9 1 4.
        assertTrue(joins.calls.get(0), joins.calls.get(0).startsWith("joinRoom ") && joins.calls.get(0).endsWith(" "
                + SessionManager.getInstance().getUserInfo().getNickname() + " T-1 tpw1 user_"
                + SessionManager.getInstance().getUserInfo().getId() + " 1 4"));

        // 5 minutes after its end a tap refuses and asks again: the server's 204 removes the bubble
        long closes = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .parse(TouristRoomEntry.getInstance().touristCourse.getData().getEndAt()).getTime() + 5 * 60 * 1000;
        // Waits in real time, since closes is measured on System.currentTimeMillis; the extra
        // second puts the tap past the window, and Math.max avoids a negative sleep once that
        // moment has passed.
        Thread.sleep(Math.max(0, closes + 1000 - System.currentTimeMillis()));
        tap(tourist);
        assertEquals(main.getString(R.string.course_lesson_enter_room_prompt_finish), ShadowToast.getTextOfLatestToast());
        await(() -> main.findViewById(R.id.course_tourist_image_view) == null);
        // Still one call, because the refused tap joined nothing.
        assertEquals(1, joins.calls.size());

        // my courses: underway and finished tabs; the finished one can be rated
        tap(main.findViewById(R.id.navigation_5));
        tap(main.findViewById(R.id.ll_my_course));
        final MyCourseActivity courses = next(main, MyCourseActivity.class);
        final RecyclerView underway = (RecyclerView) courses.findViewById(R.id.rv_list_underway);
        await(() -> underway.getChildCount() == 1);
        assertEquals("Piano for beginners", ((TextView) underway.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The description is the formatted resource for 2 of 10 used.
        assertEquals(courses.getString(R.string.course_already_use_param, 2, 10),
                ((TextView) underway.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
        ((android.support.v4.view.ViewPager) courses.findViewById(R.id.vp)).setCurrentItem(1);
        await(() -> courses.findViewById(R.id.rv_list_already) != null
                && ((RecyclerView) courses.findViewById(R.id.rv_list_already)).getChildCount() == 1);
        final RecyclerView already = (RecyclerView) courses.findViewById(R.id.rv_list_already);
        View row = already.getChildAt(0);
        assertEquals("Drawing basics", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_comment).getVisibility());

        tap(row.findViewById(R.id.btn_comment));
        Dialog rating = ShadowDialog.getLatestDialog();
        tap(rating.findViewById(R.id.btn_submit));
        assertEquals(courses.getString(R.string.course_dialog_comment_score_prompt), ShadowToast.getTextOfLatestToast());
        tap(rating.findViewById(R.id.icon_star_4));
        tap(rating.findViewById(R.id.btn_submit));
        // Course ratings need typed content instead of labels, so a score alone is refused with
        // the input prompt.
        assertEquals(courses.getString(R.string.course_dialog_comment_content_input_prompt), ShadowToast.getTextOfLatestToast());
        ((EditText) rating.findViewById(R.id.et_content)).setText("Lovely lessons");
        tap(rating.findViewById(R.id.btn_submit));
        await(() -> courses.getString(R.string.course_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> already.getChildAt(0).findViewById(R.id.btn_comment).getVisibility() != View.VISIBLE);
        // finishedCourse reads the first course with status 2 from the server, the same course the
        // rating was given to.
        JsonObject course = finishedCourse();
        JsonObject comment = course.getAsJsonObject("comments").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(4, comment.get("score").getAsInt());
        assertEquals("Lovely lessons", comment.get("content").getAsString());

        // a sign-out pushed by the server empties both lists
        UMessage logout = new UMessage();
        logout.display_type = "custom";
        logout.custom = "silent";
        logout.extra.put("user", "logout");
        PushAgent.getInstance(main).deliver(main.getApplicationContext(), logout);
        await(() -> !SessionManager.getInstance().isLoggedInWithUser());
        // Both pagers' adapters are emptied, not merely hidden.
        await(() -> already.getAdapter().getItemCount() == 0 && underway.getAdapter().getItemCount() == 0);
    }

    /**
     * Signed out the lesson tab shows its empty view; signed in it lists the lesson, a pull down
     * at the list's top reloads it, and the lesson tab and history forwarders reload their lists.
     */
    @Test
    public void lessonTabRefreshAndForwarders() throws Exception {
        final Activity main = StartApp.start();
        tap(main.findViewById(R.id.navigation_2));
        await(() -> UserLessonFragment.instance != null && UserLessonFragment.instance.getView() != null);
        final UserLessonFragment fragment = UserLessonFragment.instance;
        // While signed out, the lesson list is empty and the empty view shows the no-data text.
        await(() -> fragment.emptyView.getVisibility() == View.VISIBLE
                && hasText(fragment.emptyView, main.getString(R.string.course_lesson_list_no_data)));
        assertEquals(0, fragment.recyclerView.getAdapter().getItemCount());

        // signing in reloads the tab: this user has 11 coming lessons, a page holds 10
        signIn(main, "13800138103");
        final RecyclerView lessons = fragment.recyclerView;
        await(() -> row(lessons, "Piano 1: the keys") != null);
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        // One page holds 10 of this user's 11 lessons.
        assertEquals(10, lessons.getAdapter().getItemCount());

        // load more at the list's end appends page 2; the empty page 3 sets "no more data"
        loadToEnd(lessons, fragment.refreshLayout, 11);
        assertNotNull(row(lessons, "Singing 10"));

        // a lesson reserved elsewhere (the newest, so last) is there after a pull down at the top
        long reserved = new JsonParser().parse(send("POST", "/user/lessons", "lesson_schedule_id=2"))
                .getAsJsonObject().getAsJsonObject("data").get("id").getAsLong();
        // Two seconds later the list still has 11 rows, since nothing reloads without a pull down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(11, lessons.getAdapter().getItemCount());
        // Scrolled to the top first, because the pull down refreshes only from the list's top.
        lessons.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown((View) fragment.refreshLayout);
        // A pull reloads page 1 only, so the count drops to 10 before loading more brings it to
        // 12.
        await(() -> lessons.getAdapter().getItemCount() == 10);
        loadToEnd(lessons, fragment.refreshLayout, 12);
        assertNotNull(row(lessons, "Piano 2: rhythm"));

        // the forwarder's message 1 reloads the tab
        send("DELETE", "/user/lessons/" + reserved, null);
        lessons.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        HandlerMessageService tabService = (HandlerMessageService) Router.getInstance()
                .build("/course/user/lesson/fragment/service").navigation(main);
        // sendMessage must accept message 1, after which the tab reloads from page 1.
        assertTrue(tabService.sendMessage(1));
        await(() -> lessons.getAdapter().getItemCount() == 10);
        loadToEnd(lessons, fragment.refreshLayout, 11);
        // After the reload, the deleted reservation is no longer listed.
        assertNull(row(lessons, "Piano 2: rhythm"));

        // history, newest first: page 2 is appended, then no more data; its forwarder reloads it
        tap(main.findViewById(R.id.navigation_5));
        tap(main.findViewById(R.id.ll_subscribe_course_record));
        LessonHistoryActivity history = next(main, LessonHistoryActivity.class);
        final RecyclerView all = (RecyclerView) history.findViewById(R.id.rv_list);
        await(() -> all.getAdapter().getItemCount() == 10);
        // The newest lesson heads the history list.
        assertEquals("Singing 10", ((TextView) all.getChildAt(0).findViewById(R.id.tv_title_lesson)).getText().toString());
        // Twelve rows: today's, the finished one and the ten others.
        loadToEnd(all, history.refreshLayout, 12);
        // Deleting schedule 1's reservation makes the next reload one row shorter, 11.
        send("DELETE", "/user/lessons/" + userLessonOfSchedule(1), null);
        all.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        HandlerMessageService historyService = (HandlerMessageService) Router.getInstance()
                .build("/course/lesson/history/activity/service").navigation(main);
        assertTrue(historyService.sendMessage(1));
        await(() -> all.getAdapter().getItemCount() == 10);
        loadToEnd(all, history.refreshLayout, 11);
    }

    /**
     * Scrolls the list from its top to its end until the layout's load more has run out ("no more
     * data"); the list then holds count rows.
     */
    private static void loadToEnd(final RecyclerView list, final Object layout, int count) throws Exception {
        // noMoreData is a private field of the refresh layout, read by reflection since the layout
        // is passed as Object.
        final Field noMoreData = layout.getClass().getDeclaredField("noMoreData");
        noMoreData.setAccessible(true);
        // Each round scrolls to the top and then to the last item, so the end is reached anew and
        // can trigger another load; the loop stops when the layout marks no more data.
        await(() -> {
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            return (boolean) noMoreData.get(layout);
        });
        // The final count shows that every page was appended once.
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /** A finger pulling the layout's content down by 400 px and letting go. */
    private static void pullDown(View layout) {
        // All events share one down time and are 20 ms apart; y runs from 10 to 410, a 400 px
        // drag, and the finger lifts at 100 ms.
        long t = android.os.SystemClock.uptimeMillis();
        float[] ys = {10, 40, 200, 410};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 50, 410, 0));
        // Idles the looper so the refresh that the release started can run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a TextView inside this view shows this text. */
    private static boolean hasText(View view, String text) {
        // Checks the view itself first, then searches every child depth-first; a view that is
        // neither a TextView nor a group gives false.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A request of the stand-in with the app's token and a form (or none); the answer's body. */
    private static String send(String method, String path, String form) throws Exception {
        // Uses the app's current token; the four-argument form takes any token, including null.
        return send(method, path, form, SessionManager.getInstance().getAccessToken());
    }

    private static String send(String method, String path, String form, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writing the form before getResponseCode means the request is sent with its body.
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status of 300 or above fails the test; a 204 has no body, so the empty string is
        // returned.
        assertTrue(http.getResponseCode() < 300);
        if (http.getResponseCode() == 204) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Another parent's token: an SMS login of that phone on the stand-in. */
    private static String token(String phone) throws Exception {
        // Sent with a null token, which becomes the header Bearer null; these login routes are
        // called without a user.
        send("POST", "/auth/sms_codes", "telephone=" + phone + "&device=test", null);
        // BackendServer.lastSmsCode returns the code the server issued for the phone, so the login
        // completes without an SMS.
        return new JsonParser().parse(send("POST", "/auth/sms/login", "telephone=" + phone + "&sms_code="
                + BackendServer.lastSmsCode(phone) + "&device=test&origin=120&channel=test", null))
                .getAsJsonObject().get("access_token").getAsString();
    }

    /** The calls the class room's join service received. */
    public static class Joins {
        /**
         * Copy-on-write, so the await condition can read the list while a join is being recorded.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
    }

    /** Stands for the class room's join service (another issue): records each join. */
    public static class RecordingJoinService implements JoinRoomService {
        /**
         * Static because ARouter creates the provider itself; registerJoinService sets it before
         * any join can happen.
         */
        static Joins joins;

        /**
         * Nothing to set up, because the recorder only stores strings.
         */
        @Override
        public void init(Context context) {
        }

        @Override
        public void joinRoom(Activity context, long lessonId, long userLessonId, long lessonScheduleId, long lessonEndTime, String nickname,
                             String serial, String password, String userId, int type, int role) {
            // Fields are joined with single spaces in parameter order, which the tourist check
            // relies on.
            joins.calls.add("joinRoom " + lessonId + " " + userLessonId + " " + lessonScheduleId + " " + lessonEndTime + " " + nickname
                    + " " + serial + " " + password + " " + userId + " " + type + " " + role);
        }

        @Override
        public void joinRoomWithTimes(Activity context, long lessonId, long userLessonId, long lessonScheduleId, long lessonEndTime, String nickname,
                                      String serial, String password, String userId, long roomDemoId, boolean isTemp,
                                      int type, int role) {
            // Only the method name and nickname are recorded for the other entry points.
            joins.calls.add("joinRoomWithTimes " + nickname);
        }

        @Override
        public void joinRoomWithFlag(Activity context, long lessonId, long userLessonId, long lessonScheduleId, long lessonEndTime, String nickname,
                                     String serial, String password, String userId, boolean isTemp, int type,
                                     int role) {
            joins.calls.add("joinRoomWithFlag " + nickname);
        }

        @Override
        public void joinRoomByCode(Activity context, long lessonId, long lessonEndTime, String nickname, String serial,
                                   String password, String userId, long roomDemoId, int type, int role) {
            joins.calls.add("joinRoomByCode " + nickname + " " + serial + " " + password + " " + userId);
        }
    }

    /**
     * Puts the recording join service at /room/join/service in ARouter's route table, after the
     * "room" group (where the class room's own provider is) has been loaded, so it stays there.
     */
    private static Joins registerJoinService() throws Exception {
        RecordingJoinService.joins = new Joins();
        // Adding the group dynamically puts this provider into the route table under the room
        // group.
        LogisticsCenter.addRouteGroupDynamic("room", new IRouteGroup() {
            @Override
            public void loadInto(Map<String, RouteMeta> atlas) {
                // The PROVIDER type makes navigation to this path return an instance of the
                // recorder class.
                atlas.put("/room/join/service", RouteMeta.build(RouteType.PROVIDER, RecordingJoinService.class,
                        "/room/join/service", "room", null, -1, Integer.MIN_VALUE));
            }
        });
        // The same Joins object is returned, and the recorder keeps it, so the test sees every
        // call.
        return RecordingJoinService.joins;
    }

    private static void signIn(Activity main, String phone) throws Exception {
        SignInTest.signIn(main, phone);
    }

    /** A finger tap after the app's double-tap guard has passed. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Unlike a plain performClick, a tap fails the test when no click listener ran.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row whose lesson title is this, or null. */
    private static View row(RecyclerView rows, String title) {
        // Only attached children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_title_lesson);
            if (name != null && title.equals(name.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String button(View row) {
        // A missing row gives null instead of throwing.
        return row == null ? null : ((TextView) row.findViewById(R.id.btn_go_lesson)).getText().toString();
    }

    /** The user's reservation of this lesson schedule on the server, or null. */
    private static JsonObject userLesson(long scheduleId) throws Exception {
        // Only page 1 of the list, ordered by ascending id, is searched.
        for (JsonElement e : get("/user/lessons?page=1&order=id_asc").getAsJsonArray("data")) {
            JsonObject u = e.getAsJsonObject();
            if (u.getAsJsonObject("lessonSchedule").getAsJsonObject("data").get("id").getAsLong() == scheduleId) {
                return u;
            }
        }
        return null;
    }

    private static long userLessonOfSchedule(long scheduleId) throws Exception {
        // Requires an existing reservation, since userLesson returns null when none matches.
        return userLesson(scheduleId).get("id").getAsLong();
    }

    private static JsonArray comments(long userLessonId) throws Exception {
        return get("/user/lessons/" + userLessonId).getAsJsonObject("data").getAsJsonObject("comments").getAsJsonArray("data");
    }

    private static JsonObject finishedCourse() throws Exception {
        // Status 2 selects finished courses, and the first one is taken.
        return get("/user/courses?page=1&status=2").getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** A GET of the stand-in with the app's token. */
    private static JsonObject get(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        http.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
        // Any answer other than 200 fails the test, and the body is parsed as a JSON object.
        assertEquals(200, http.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        return new JsonParser().parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
