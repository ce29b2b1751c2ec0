package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.welvinor.module_common.activity.WebActivity;
import com.welvinor.module_user.activity.MyPhoneBindActivity;
import com.welvinor.module_user.activity.SignInActivity;
import com.welvinor.module_user.activity.VerificationCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.common.ui.AppPreferences;
import app.course.entry.DemoRoomEntry;
import app.common.ui.SessionManager;
import app.common.ui.NetworkClient;
import app.config6.AppConstants;
import app.util.ActivityUtils;
import app.webbridge.CacheManager;
import backend.BackendServer;
import router.Router;

/**
 * Push messages as the push service delivers them to the app started from the launcher: silent
 * debug commands, a prompt, and notification taps that open the web page or a named screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String PHONE = "13600136006";

    @Before
    public void clean() throws Exception {
        StartApp.freshStatics();
        // an earlier test's demo bubble would stand in for this test's
        DemoRoomEntry.getInstance().release();
        resetCachePaths();
    }

    @After
    public void reset() throws Exception {
        StartApp.freshStatics();
        resetCachePaths();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }


    private static UMessage message(String displayType, String custom, String... extras) {
        UMessage msg = new UMessage();
        msg.display_type = displayType;
        msg.custom = custom;
        for (int i = 0; i < extras.length; i += 2) {
            msg.extra.put(extras[i], extras[i + 1]);
        }
        return msg;
    }

    @Test
    public void pushCommandsPromptsAndNotificationTaps() throws Exception {
        Activity main = StartApp.start();
        Application app = RuntimeEnvironment.getApplication();
        final PushAgent agent = PushAgent.getInstance(main);
        await(() -> agent.enabled);

        // silent commands switch debug mode on and off
        assertFalse(AppPreferences.getInstance().isDebugMode());
        agent.deliver(app, message("custom", "silent", "debug", "open"));
        await(() -> AppPreferences.getInstance().isDebugMode());
        agent.deliver(app, message("custom", "silent", "debug", "close"));
        await(() -> !AppPreferences.getInstance().isDebugMode());

        // a prompt shows its content
        agent.deliver(app, message("custom", "prompt", "content", "Class starts in 5 minutes"));
        await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() instanceof TextView
                && "Class starts in 5 minutes".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));

        // tapping a showWebView notification opens the web page
        String url = AppConstants.appBaseUrl + "/about";
        UMessage web = message("notification", "{\"action\":\"showWebView\",\"url\":\"" + url + "\"}");
        web.after_open = "go_custom";
        agent.clickNotification(app, web);
        Intent opened = awaitStarted(app, WebActivity.class);
        assertEquals(url, opened.getStringExtra("url"));

        // tapping a notification naming a screen opens it with the message's extras
        UMessage screen = message("notification", null, "url", AppConstants.termsUrl);
        screen.after_open = "go_activity";
        screen.activity = WebActivity.class.getName();
        agent.clickNotification(app, screen);
        opened = awaitStarted(app, WebActivity.class);
        assertEquals(AppConstants.termsUrl, opened.getStringExtra("url"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * A screen that a tap opened with no app screen below it (the extra PushClickHandler adds)
     * brings up the main screen once it closes, and not when it is only recreated by a rotation.
     */
    @Test
    public void tappedScreenOpensTheMainScreenWhenItCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        Intent tap = new Intent(app, WebActivity.class).putExtra("url", AppConstants.termsUrl)
                .putExtra("flag_activity_bottom", 623212376);
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, tap).setup();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        web.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        web.get().finish();
        web.pause().stop().destroy();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityUtils.BOTTOM_ACTIVITY_CLASS, main.getComponent().getClassName());
    }

    /**
     * Silent commands: "clear" empties the folders of the cache type it names and no others (and
     * does nothing without the storage permission, while the message's other commands still run);
     * "user=logout" signs the user out as the app's own sign-out does.
     */
    @Test
    public void silentClearCacheAndLogout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = StartApp.start();
        signIn(main);
        final PushAgent agent = PushAgent.getInstance(main);
        await(() -> agent.enabled);
        File logger = cached(CacheManager.getLoggerPath());

        // no storage permission: nothing is cleared, the debug command of the same message runs
        agent.deliver(app, message("custom", "silent", "clear", "logger", "debug", "open"));
        await(() -> AppPreferences.getInstance().isDebugMode());
        assertTrue(logger.exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File web = cached(CacheManager.getDatabasePath(app));
        File webDb = cached(app.getDatabasePath("webview.db").getParent(), "webview.db");
        File res = cached(CacheManager.getResourcePath());
        File avatar = cached(CacheManager.getAvatarPath());
        File status = cached(CacheManager.getStatusPath());
        File http = cached(NetworkClient.createClient(app).cache().directory().getPath());
        File update = cached(CacheManager.getUpdatePath());
        File[] all = {logger, web, webDb, res, avatar, status, http, update};

        clear(agent, app, "logger", all, logger);
        clear(agent, app, "web", all, logger, web, webDb);
        clear(agent, app, "res", all, logger, web, webDb, res);
        assertTrue(new File(CacheManager.getResourcePath(), CacheManager.noMediaFileName).exists());
        clear(agent, app, "img", all, logger, web, webDb, res, avatar, status);
        clear(agent, app, "http", all, logger, web, webDb, res, avatar, status, http);
        clear(agent, app, "update", all, all);

        // "all" empties every one of them again
        for (File file : all) {
            cached(file.getParent(), file.getName());
        }
        File temp = cached(CacheManager.getTempPath());
        agent.deliver(app, message("custom", "silent", "clear", "all"));
        await(() -> !temp.exists());
        for (File file : all) {
            await(() -> !file.exists());
        }

        // logout: the session is dropped, the push alias goes back to the signed-out "0", the main
        // screen's demo bubble is removed and the message is tracked as clicked
        String userId = String.valueOf(SessionManager.getInstance().getUserInfo().getId());
        assertEquals(userId, agent.aliases.get("app_user"));
        await(() -> main.findViewById(R.id.course_demo_image_view) != null);
        UMessage logout = message("custom", "silent", "user", "logout");
        agent.deliver(app, logout);
        await(() -> !SessionManager.getInstance().isLoggedInWithUser());
        assertEquals("null", AppPreferences.getInstance().getAccessToken());
        await(() -> "0".equals(agent.aliases.get("app_user")));
        await(() -> main.findViewById(R.id.course_demo_image_view) == null);
        await(() -> UTrack.getInstance(app).clicked.contains(logout));
        assertFalse(UTrack.getInstance(app).dismissed.contains(logout));
    }

    /**
     * Delivers clear=type, waits until the expected files are gone and checks that the other files
     * are still there.
     */
    private static void clear(PushAgent agent, Application app, String type, File[] all, File... gone) throws Exception {
        agent.deliver(app, message("custom", "silent", "clear", type));
        java.util.List<File> expected = java.util.Arrays.asList(gone);
        for (File file : expected) {
            await(() -> !file.exists());
        }
        for (File file : all) {
            assertEquals(type + ": " + file, expected.contains(file), !file.exists());
        }
    }

    /** A 1 KiB file named "cached.bin" in that folder. */
    private static File cached(String dir) throws Exception {
        return cached(dir, "cached.bin");
    }

    private static File cached(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    /** The cache folders of an earlier test's data directory. */
    private static void resetCachePaths() {
        CacheManager.instance = null;
        CacheManager.rootPath = null;
        CacheManager.filesPath = null;
        CacheManager.cachePath = null;
    }

    /** The app's phone sign-in with the code the stand-in sent. */
    private static void signIn(Activity main) throws Exception {
        SignInTest.signIn(main, PHONE);
    }

    /** The next start of this type from the application context (push taps start from there). */
    private static Intent awaitStarted(Application app, Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
