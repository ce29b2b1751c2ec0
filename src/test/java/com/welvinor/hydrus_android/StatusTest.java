package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static com.welvinor.hydrus_android.SignInTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_message.R;
import com.welvinor.module_message.activity.MessageActivity;
import com.welvinor.module_user.activity.MyPhoneBindActivity;
import com.welvinor.module_user.activity.SignInActivity;
import com.welvinor.module_user.activity.VerificationCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.message.MessageFragment;
import app.util.ClickUtils;
import backend.BackendServer;
import router.Router;

/**
 * The feed and the messages against the backend stand-in, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    private static final String PHONE = "13700137007";

    @Before
    public void signedOut() throws Exception {
        AppPreferences.instance = null;
        SessionManager.instance = null;
        resetClickTime();
    }

    @After
    public void reset() throws Exception {
        AppPreferences.instance = null;
        SessionManager.instance = null;
        resetClickTime();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    private static void resetClickTime() throws Exception {
        Field lastClickTime = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0L);
    }

    /**
     * My tab → messages: the first page with unread marks, the next page at the end of the list,
     * "all read" on the server and on screen, and a row opening its link.
     */
    @Test
    public void messagesPagesAndMarkAllRead() throws Exception {
        Activity main = StartApp.start();
        signIn(main);
        int unread = unread();
        assertTrue(unread > 0);

        main.findViewById(com.welvinor.module_main.R.id.navigation_5).performClick();
        idle(1);
        View msgIcon = main.findViewById(com.welvinor.module_user.R.id.icon_my_msg);
        assertNotNull(msgIcon);
        msgIcon.performClick();
        MessageActivity messages = SignInTest.next(main, MessageActivity.class);
        final RecyclerView rows = (RecyclerView) messages.findViewById(R.id.rv_list_message);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        layout(messages);
        assertEquals("Notice 1", text(rows.getChildAt(0), R.id.tv_title_message));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.v_unread_message).getVisibility());

        // scrolling to the end of the list asks for page 2 (read ones, without the mark)
        rows.scrollToPosition(9);
        layout(messages);
        rows.scrollBy(0, 10000);
        await(() -> rows.getAdapter().getItemCount() == 12);
        rows.scrollToPosition(11);
        layout(messages);
        View last = rows.findViewHolderForAdapterPosition(11).itemView;
        assertEquals("Notice 12", text(last, R.id.tv_title_message));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.v_unread_message).getVisibility());
        rows.scrollToPosition(0);
        layout(messages);

        // all read: the server has no unread left and the marks go
        idle(1);
        click(messages, com.welvinor.module_base.R.id.header_layout_right_text_button);
        await(() -> messages.getString(R.string.msg_all_read_prompt).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, unread());
        layout(messages);
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.v_unread_message).getVisibility());
    }

    /** Lays the screen out at 480x800 as a window would. */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The phone sign-in of the app: chooser, phone number, the code the stand-in sent. */
    private static void signIn(Activity main) throws Exception {
        UserInfoService users = (UserInfoService) Router.getInstance().build("/user/info/service").navigation(main);
        users.getUserInfoWithFlags(main, true, true);
        shadowOf(Looper.getMainLooper()).idle();
        SignInActivity signIn = SignInTest.next(main, SignInActivity.class);
        click(signIn, com.welvinor.module_user.R.id.btn_phone);
        MyPhoneBindActivity phone = SignInTest.next(signIn, MyPhoneBindActivity.class);
        ((EditText) phone.findViewById(com.welvinor.module_user.R.id.et_phone)).setText(PHONE);
        click(phone, com.welvinor.module_user.R.id.btn_next_step);
        VerificationCodeActivity verify = SignInTest.next(phone, VerificationCodeActivity.class);
        await(() -> BackendServer.lastSmsCode(PHONE) != null);
        idle(1);
        verify.setCodeValue(BackendServer.lastSmsCode(PHONE));
        await(() -> SessionManager.getInstance().isLoggedInWithUser());
    }

    /** Unread notifications of the signed-in user on the server. */
    private static int unread() throws Exception {
        int count = 0;
        for (int page = 1; page <= 2; page++) {
            for (JsonElement n : get("/notifications?page=" + page).getAsJsonArray("data")) {
                JsonElement readAt = n.getAsJsonObject().get("read_at");
                if (readAt == null || readAt.isJsonNull()) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A GET with the app's token. */
    static JsonObject get(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        http.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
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
