/*
 * Drives the app under Robolectric from its start screen into the settings screen, the debug
 * screen and the feedback screen, then checks views, toasts, dialogs, preferences, started intents
 * and what the backend server returns over HTTP. Before and after every test,
 * StartApp.freshStatics and resetCachePaths run, and afterwards the float window and ARouter are
 * torn down, so no test inherits another's singletons or data folders. Every interaction goes
 * through tap, which first advances the main looper by a second so the app's double-tap guard
 * accepts the click, then runs whatever the click posted. Work that finishes later, such as
 * measuring the cache, update checks, downloads and uploads, is waited for with SignInTest.await.
 */
package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvinor.module_common.activity.WebActivity;
import com.welvinor.module_main.R;
import com.welvinor.module_main.activity.DActivity;
import com.welvinor.module_main.activity.FeedbackActivity;
import com.welvinor.module_main.activity.MainActivity;
import com.welvinor.module_main.activity.SettingActivity;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.config6.AppConstants;
import app.floatwindow.FloatWindowManager;
import app.status.config.StatusConstants;
import app.user.ui.MyFragment;
import app.webbridge.CacheManager;
import backend.BackendServer;

/**
 * The settings screen from the My tab against the backend stand-in: cache size and clearing, the
 * push and feedback-button switches, the web pages, the hidden debug row and prompt, the manual
 * update check (dialog, download, installer) and signing out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String PHONE = "13800138000";

    @Before
    public void signedOut() throws Exception {
        // Runs freshStatics and resetCachePaths before each test, so the test starts from their
        // reset state rather than from whatever the previous test left behind.
        StartApp.freshStatics();
        resetCachePaths();
    }

    @After
    public void reset() throws Exception {
        // settingsRowsUpdateAndSignOut sets this property to change the server's latest version.
        // Clearing it here, which JUnit does even after a failed test, gives the next test the
        // default 1.4.0 offer again.
        System.clearProperty("backend.latestVersionCode");
        // The float window is held in a static instance. Destroying it and nulling the field keeps
        // its view from staying attached into the next test, which would change the visibility
        // checks.
        if (FloatWindowManager.instance != null) {
            FloatWindowManager.instance.destroy();
            FloatWindowManager.instance = null;
        }
        StartApp.freshStatics();
        resetCachePaths();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    /** The cache folders of an earlier test's data directory. */
    private static void resetCachePaths() {
        // All four static fields are cleared together, so the next call works out every path again
        // from the current test's data directory.
        CacheManager.instance = null;
        CacheManager.rootPath = null;
        CacheManager.filesPath = null;
        CacheManager.cachePath = null;
    }


    @Test
    public void settingsRowsUpdateAndSignOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the app starts, so the settings steps run with
        // storage and overlay permission. The overlay permission is withdrawn later to reach its
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = (MainActivity) StartApp.start();
        signIn(main);
        // Index 4 is the My tab, which holds the settings row. Idling lets its fragment and
        // rootView be created before tabFragments.get(4) is read.
        main.setTabSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        MyFragment my = (MyFragment) main.tabFragments.get(4);

        // some cached bytes before the screen opens
        File cached = new File(CacheManager.getLoggerPath(), "cached.log");
        // Writes 1024 × 1024 zero bytes, which is 1 MiB, into the logger folder. The shown size
        // should then start with "1.", and clearing must delete this file and show 0.00MB.
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1024 * 1024]);
        }

        tap(my.rootView.findViewById(com.welvinor.module_user.R.id.ll_setting));
        final SettingActivity setting = SignInTest.next(main, SettingActivity.class);
        assertEquals(setting.getString(R.string.main_current_version_param, "1.3.7"), text(setting, R.id.tv_version_count));

        // cache: the size is shown, a tap clears it
        await(() -> text(setting, R.id.tv_cache_count).startsWith("1."));
        // Reset first so the await cannot match an older toast that happens to have the same text.
        ShadowToast.reset();
        tap(setting.findViewById(R.id.ll_cache));
        await(() -> setting.getString(R.string.main_setting_cache_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        assertEquals("0.00MB", text(setting, R.id.tv_cache_count));

        // push switch: off, then on again
        boolean push = AppPreferences.getInstance().isPushEnabled();
        tap(setting.findViewById(R.id.ll_push));
        assertEquals(!push, AppPreferences.getInstance().isPushEnabled());
        assertEquals(!push, setting.pushSwitch.isChecked());
        await(() -> setting.getString(push ? R.string.main_setting_push_prompt_no_receive
                : R.string.main_setting_push_prompt_receive).equals(ShadowToast.getTextOfLatestToast()));
        tap(setting.findViewById(R.id.ll_push));
        assertEquals(push, AppPreferences.getInstance().isPushEnabled());

        // notifications off: turning push on asks (again after a close), then opens their settings;
        // back with them allowed, push is on
        shadowOf((android.app.NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        // With notifications disabled, push is first switched off if it is on, so the next tap is
        // an attempt to turn push on.
        if (setting.pushSwitch.isChecked()) {
            tap(setting.findViewById(R.id.ll_push));
        }
        tap(setting.findViewById(R.id.ll_push));
        // Turning push on while notifications are off leaves the switch off and shows a dialog.
        // Its positiveButton only closes it, and the next attempt must show a new dialog instance.
        assertFalse(setting.pushSwitch.isChecked());
        Dialog ask = ShadowDialog.getLatestDialog();
        tap(ask.findViewById(R.id.positiveButton));
        tap(setting.findViewById(R.id.ll_push));
        assertTrue(ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
        // The second dialog's negativeButton starts the app notification settings for a result
        // instead.
        IntentForResult notifications = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.intent.getAction());
        shadowOf((android.app.NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(true);
        // The result code is RESULT_CANCELED, yet push must end up on. The screen is expected to
        // read the notification state on return, which the line above just enabled, not the result
        // code.
        shadowOf(setting).receiveResult(notifications.intent, Activity.RESULT_CANCELED, null);
        assertTrue(setting.pushSwitch.isChecked());
        assertTrue(AppPreferences.getInstance().isPushEnabled());

        // without the overlay permission the float window switch stays off and its prompt shows;
        // its Allow opens the overlay page: back without the permission the switch stays off,
        // back with it the switch is on and the float window shows
        ShadowSettings.setCanDrawOverlays(false);
        // Two passes. In the first, the user comes back without the permission (allowed false) and
        // both switch and preference stay off. In the second, the user comes back with it and both
        // turn on, leaving the float window enabled for the checks below.
        for (boolean allowed : new boolean[]{false, true}) {
            tap(setting.findViewById(R.id.ll_feedback_float_window));
            assertFalse(AppPreferences.getInstance().isFeedbackFloatWindow());
            assertFalse(setting.feedbackFloatSwitch.isChecked());
            assertEquals(setting.getString(R.string.alert_dialog_permission_prompt_content_SYSTEM_ALERT_WINDOW),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
            // In this prompt the negativeButton is the one that opens the overlay settings page,
            // which must name this app's package in its data URI.
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
            IntentForResult overlay = shadowOf(setting).getNextStartedActivityForResult();
            assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
            assertEquals("package:" + setting.getPackageName(), overlay.intent.getDataString());
            ShadowSettings.setCanDrawOverlays(allowed);
            shadowOf(setting).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
            assertEquals(allowed, setting.feedbackFloatSwitch.isChecked());
            assertEquals(allowed, AppPreferences.getInstance().isFeedbackFloatWindow());
        }
        // After the second pass the float view must be both visible and attached to a parent,
        // which means it was actually added to the window.
        assertEquals(View.VISIBLE, FloatWindowManager.getInstance().floatView.getVisibility());
        assertNotNull(FloatWindowManager.getInstance().floatView.getParent());

        // feedback float window switch
        tap(setting.findViewById(R.id.ll_feedback_float_window));
        assertFalse(AppPreferences.getInstance().isFeedbackFloatWindow());
        assertEquals(setting.getString(R.string.main_setting_feedback_prompt_close), ShadowToast.getTextOfLatestToast());
        tap(setting.findViewById(R.id.ll_feedback_float_window));
        assertTrue(AppPreferences.getInstance().isFeedbackFloatWindow());
        assertEquals(setting.getString(R.string.main_setting_feedback_prompt_open), ShadowToast.getTextOfLatestToast());

        // web pages
        assertWebPage(setting, R.id.ll_about_us, StatusConstants.ABOUT_URL);
        assertWebPage(setting, R.id.ll_user_term, AppConstants.termsUrl);
        assertWebPage(setting, R.id.ll_privacy_policy, AppConstants.privacyUrl);

        // debug row hidden outside debug mode; ten quick taps on the hidden spot answer the prompt
        assertEquals(View.GONE, setting.findViewById(R.id.ll_debug).getVisibility());
        // Ten clicks 100 ms apart all fall within about a second. performClick is called directly
        // because tap's one-second wait would spread the clicks too far apart.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            setting.findViewById(R.id.v_debug_open).performClick();
        }
        // This toast's text is read from its view, since the prompt is shown with a custom toast
        // view.
        assertEquals(setting.getString(R.string.main_debug_prompt_not_test),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // manual update check: the stand-in offers 1.4.0, the download (again over an earlier
        // partial file) lands in the update folder and goes to the system installer
        final File apk = new File(CacheManager.getUpdatePath(), "update_v_1.4.0");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "PK-hydr".getBytes(StandardCharsets.UTF_8));
        tap(setting.findViewById(R.id.ll_version));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(com.welvinor.module_common.R.id.message))
                .getText().toString().contains("1.4.0"));
        Dialog offer = ShadowDialog.getLatestDialog();
        // In a manual check the offer hides its positiveButton, the one the automatic check uses
        // to ignore a version. negativeButton starts the download and closes the dialog.
        assertEquals(View.GONE, offer.findViewById(com.welvinor.module_common.R.id.positiveButton).getVisibility());
        tap(offer.findViewById(com.welvinor.module_common.R.id.negativeButton));
        assertFalse(offer.isShowing());
        // A one-element array, because the lambda can only capture effectively final locals. Each
        // poll takes started activities off the queue, skipping intents that are not ACTION_VIEW,
        // and stops once the installer intent is found.
        final IntentForResult[] install = new IntentForResult[1];
        await(() -> {
            for (IntentForResult started; install[0] == null
                    && (started = shadowOf(setting).getNextStartedActivityForResult()) != null; ) {
                if (Intent.ACTION_VIEW.equals(started.intent.getAction())) {
                    install[0] = started;
                }
            }
            return install[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, install[0].intent.getAction());
        assertEquals("application/vnd.android.package-archive", install[0].intent.getType());
        assertTrue(install[0].intent.getData().getPath().endsWith("update_v_1.4.0"));
        assertEquals("PK-hydrus-1.4.0-apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        // when the server's latest version is the installed one, the check says so
        System.setProperty("backend.latestVersionCode", "141");
        ShadowToast.reset();
        tap(setting.findViewById(R.id.ll_version));
        await(() -> setting.getString(R.string.common_update_latest_prompt).equals(ShadowToast.getTextOfLatestToast()));

        // sign out
        tap(setting.findViewById(R.id.ll_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(com.welvinor.module_common.R.id.positiveButton));
        assertFalse(SessionManager.getInstance().isLoggedInWithUser());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void automaticUpdateCheckOnConnect() throws Exception {
        final MainActivity main = (MainActivity) StartApp.start();
        // Clears dialogs shown while the app started, so the await below can only see a dialog
        // that appears after the broadcast.
        ShadowDialog.reset();
        // a network comes up: the main screen checks for an update and offers 1.4.0
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(com.welvinor.module_common.R.id.message)).getText().toString().contains("1.4.0"));
        // ignoring the version ends the automatic checks
        tap(offer.findViewById(com.welvinor.module_common.R.id.positiveButton));
        assertFalse(offer.isShowing());
        assertTrue(main.networkReceiver.updateChecked);
        assertTrue(org.lzh.framework.updatepluginlib.util.UpdatePreference.getIgnoreVersions().contains("150"));
        // A second connectivity broadcast, with two seconds of looper time, must not show a new
        // dialog: the latest dialog is still the old offer.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(offer == ShadowDialog.getLatestDialog());
    }

    @Test
    public void developerPromptAndDebugScreen() throws Exception {
        MainActivity main = (MainActivity) StartApp.start();

        // ten taps on the fifth tab within 5 s: the developer-options prompt
        View fifth = main.navigation.findViewById(R.id.navigation_5);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            fifth.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.main_alert_dialog_developer_prompt_title),
                ((TextView) prompt.findViewById(com.welvinor.module_common.R.id.title)).getText().toString());
        tap(prompt.findViewById(com.welvinor.module_common.R.id.positiveButton));
        assertFalse(prompt.isShowing());

        // debug mode (as the push command "debug=open" sets it): the settings show the debug row
        AppPreferences.getInstance().setDebugMode(true);
        MyFragment my = (MyFragment) main.tabFragments.get(4);
        tap(my.rootView.findViewById(com.welvinor.module_user.R.id.ll_setting));
        SettingActivity setting = SignInTest.next(main, SettingActivity.class);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_debug).getVisibility());
        // This test never signs in, and the logout row must be hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.ll_logout).getVisibility());

        // the debug screen: web debugging switch, copies to the clipboard, a URL from the clipboard
        tap(setting.findViewById(R.id.ll_debug));
        DActivity debug = SignInTest.next(setting, DActivity.class);
        assertFalse(AppPreferences.getInstance().isWebDebugMode());
        tap(debug.findViewById(R.id.rl_app_web_debug));
        assertTrue(AppPreferences.getInstance().isWebDebugMode());
        tap(debug.findViewById(R.id.rl_debug_database));
        ClipboardManager clipboard = (ClipboardManager) debug.getSystemService(Context.CLIPBOARD_SERVICE);
        // The database row copies this exact address to the clipboard and shows the copy-success
        // toast.
        assertEquals("http://0.0.0.0:8080", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(debug.getString(R.string.main_debug_prompt_information_copy_success), ShadowToast.getTextOfLatestToast());
        tap(debug.findViewById(R.id.rl_screen_info));
        String metrics = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The screen-info text must start with "[" plus the display width in pixels and ", ", so
        // it begins with the display metrics.
        assertTrue(metrics, metrics.startsWith("[" + debug.getResources().getDisplayMetrics().widthPixels + ", "));
        // The web button opens WebActivity with whatever plain text is on the clipboard as its
        // "url" extra.
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "https://example.com/page"));
        tap(debug.findViewById(R.id.btn_web_click));
        Intent web = SignInTest.awaitStarted(debug, WebActivity.class);
        assertEquals("https://example.com/page", web.getStringExtra("url"));

        // back in the settings, switching debug mode off hides the row again
        tap(setting.findViewById(R.id.sb_debug));
        assertFalse(AppPreferences.getInstance().isDebugMode());
        assertFalse(AppPreferences.getInstance().isWebDebugMode());
        assertEquals(View.GONE, setting.findViewById(R.id.ll_debug).getVisibility());
    }

    @Test
    public void floatWindowScreenshotFeedback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = (MainActivity) StartApp.start();
        signIn(main);
        main.setTabSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        MyFragment my = (MyFragment) main.tabFragments.get(4);
        tap(my.rootView.findViewById(com.welvinor.module_user.R.id.ll_setting));
        final SettingActivity setting = SignInTest.next(main, SettingActivity.class);

        // the float window's tap: a screenshot of the current screen opens feedback with it
        tap(setting.findViewById(R.id.ll_feedback_float_window));
        FloatWindowManager window = FloatWindowManager.getInstance();
        assertNotNull(window.floatView);
        assertNotNull(window.floatView.getParent());
        assertEquals(View.VISIBLE, window.floatView.getVisibility());
        // One second of looper time passes before the gesture, then GestureHandler is called
        // directly with synthetic events instead of sending touches. It is an inner class, so it
        // is built from the window instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.new GestureHandler().onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent started = null;
        // Polls up to 100 times with 100 ms of looper time each, at most 10 s. Each poll takes the
        // application's started activities off the queue and keeps only one whose component is
        // FeedbackActivity.
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next; started == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && FeedbackActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started = next;
                }
            }
        }
        assertNotNull(started);
        // Robolectric only records the intent, so the feedback screen is built from that intent by
        // hand.
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        // the feedback screen is not on the float window's list: the window hides there
        assertEquals(View.INVISIBLE, window.floatView.getVisibility());
        // The screenshot arrives as the only selected image, and its file must be non-empty. The
        // "path" extra names the screen it was taken from, here the settings screen.
        assertEquals(1, feedback.selectList.size());
        assertTrue(new File(feedback.selectList.get(0).getPath()).length() > 0);
        String from = started.getStringExtra("path");
        assertTrue(from, from.endsWith("SettingActivity"));

        // a long press on the float window opens the settings
        window.new GestureHandler().onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent settings = null;
        for (int i = 0; i < 100 && settings == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next; settings == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && SettingActivity.class.getName().equals(next.getComponent().getClassName())) {
                    settings = next;
                }
            }
        }
        assertNotNull(settings);
        // the settings screen is on the list: the window shows again there
        Robolectric.buildActivity(SettingActivity.class, settings).setup();
        assertEquals(View.VISIBLE, window.floatView.getVisibility());

        // an image alone is refused, and so is text over 1000 characters
        ShadowToast.reset();
        // With only the screenshot and no text, sending is refused with the minimum-content toast.
        tap(feedback.findViewById(com.welvinor.module_base.R.id.header_layout_right_text_button));
        assertEquals(feedback.getString(R.string.main_feedback_min), ShadowToast.getTextOfLatestToast());
        StringBuilder tooLong = new StringBuilder();
        // 1001 characters, one over the limit of 1000 the toast names. feedback() is still empty
        // afterwards, so neither refusal reached the server.
        for (int i = 0; i < 1001; i++) {
            tooLong.append('x');
        }
        ((EditText) feedback.findViewById(R.id.et_content)).setText(tooLong);
        tap(feedback.findViewById(com.welvinor.module_base.R.id.header_layout_right_text_button));
        assertEquals(feedback.getString(R.string.main_feedback_max_length_param, 1000), ShadowToast.getTextOfLatestToast());
        assertEquals(0, feedback().size());

        // text and the screenshot: the image goes to the OSS stand-in, the feedback to the server
        ((EditText) feedback.findViewById(R.id.et_content)).setText("The class room froze");
        tap(feedback.findViewById(com.welvinor.module_base.R.id.header_layout_right_text_button));
        await(() -> feedback().size() == 1);
        JsonObject sent = feedback().get(0).getAsJsonObject();
        assertEquals("The class room froze", sent.get("content").getAsString());
        assertEquals(from, sent.get("path").getAsString());
        String image = sent.get("image").getAsString();
        assertTrue(image, image.matches(".+/feedback/[0-9a-f-]{36}\\.jpg"));
        await(() -> feedback.getString(R.string.main_feedback_complete_prompt).equals(ShadowToast.getTextOfLatestToast()));
        await(feedback::isFinishing);

        // the feedback row: sending nothing just closes the screen, nothing reaches the server
        tap(setting.findViewById(R.id.ll_feedback));
        FeedbackActivity empty = SignInTest.next(setting, FeedbackActivity.class);
        tap(empty.findViewById(com.welvinor.module_base.R.id.header_layout_right_text_button));
        assertTrue(empty.isFinishing());
        assertEquals(1, feedback().size());
    }

    /** The signed-in user's feedback on the server. */
    private static JsonArray feedback() throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + "/feedback").openConnection();
        http.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("data");
        }
    }

    /**
     * Taps the row, waits until WebActivity is started, and checks the "url" extra it was given.
     */
    private static void assertWebPage(SettingActivity setting, int row, String url) throws Exception {
        tap(setting.findViewById(row));
        Intent web = SignInTest.awaitStarted(setting, WebActivity.class);
        assertEquals(url, web.getStringExtra("url"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger tap after the app's double-tap guard has passed. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(Activity main) throws Exception {
        SignInTest.signIn(main, PHONE);
    }
}
