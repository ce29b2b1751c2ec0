package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.welvinor.module_common.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.config6.AppConstants;

/**
 * Push messages as the push service delivers them to the app started from the launcher: silent
 * debug commands, a prompt, and notification taps that open the web page or a named screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void clean() throws Exception {
        StartApp.freshStatics();
    }

    @After
    public void reset() throws Exception {
        StartApp.freshStatics();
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
