/*
 * Drives the phone sign-in flow end to end under Robolectric against the local BackendServer, and
 * provides the waiting, screen-hopping and clicking helpers that StatusTest also uses. Each screen
 * comes from the one before it: awaitStarted pulls the intent the previous activity started, and
 * next builds that activity. await keeps turning the main looper while sleeping in real time, so
 * work on network threads can finish. App statics and ARouter are reset after each test, and
 * signIn repeats the same path using the code the server recorded for a phone.
 */
package com.welvinor.hydrus_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_user.R;
import com.welvinor.module_user.activity.MyPhoneBindActivity;
import com.welvinor.module_user.activity.SignInActivity;
import com.welvinor.module_user.activity.VerificationCodeActivity;
import com.welvinor.module_user.view.VerificationCodeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.types.ProfileUpdateType;
import backend.BackendServer;
import router.Router;

/**
 * Phone sign-in from the main screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The assertions below expect this number's masked form 138****5678 in the stored user info
     * and the nickname User 5678, both built from its first three and last four digits.
     */
    private static final String PHONE = "13812345678";

    /**
     * Runs after every test because sessions, preferences and routing are static and would
     * otherwise carry into the next test's StartApp.start.
     */
    @After
    public void reset() {
        StartApp.freshStatics();
        // ARouter's destroy only takes effect in debug mode, so debug is switched on first;
        // otherwise the next test would find routing already set up.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    /** Runs the main looper (and the clock) until the condition holds or 10 s of real time pass. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper's clock by 100 ms and then sleeps 20 ms of real time
        // so background threads can progress. The limit is 500 rounds, about 10 s real and 50 s
        // simulated.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition that first holds in
        // the last round still passes.
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Waits for the next start of an activity of this type (ARouter starts routes after its
     * interceptors ran on its own threads), skipping other starts such as permission requests,
     * and creates it.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // setup takes the activity through create, start and resume with the found intent, so its
        // extras reach the new screen as they would on a real start.
        return Robolectric.buildActivity(type, awaitStarted(from, type)).setup().get();
    }

    static Intent awaitStarted(Activity from, Class<? extends Activity> type) throws Exception {
        // A one-element array holds the result because the lambda can only capture effectively
        // final locals.
        final Intent[] found = new Intent[1];
        await(() -> {
            // Each poll drains the started-activity queue until a match is found. Non-matching
            // starts are consumed and lost to later callers, while starts queued after the match
            // stay for the next call.
            for (Intent intent; found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                // Implicit intents such as permission requests have no component and are skipped.
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void click(Activity activity, int id) {
        // Advances the main looper one second and runs whatever became due, so work posted by the
        // previous step has finished before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    /** EventBus calls its subscribers reflectively, so the class must be public. */
    public static class Updates {
        /**
         * The list is copy-on-write because onUpdate can run on the network thread while the test
         * thread polls its size.
         */
        final List<ProfileUpdateType> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onUpdate(ProfileUpdateType type) {
            received.add(type);
        }
    }

    @Test
    public void phoneSignInWithTheSentCode() throws Exception {
        Activity main = StartApp.start();
        // The service is looked up by its route path through Router, then asked for the user info;
        // with no session, this call leads to SignInActivity.
        UserInfoService users = (UserInfoService) Router.getInstance().build("/user/info/service").navigation(main);
        users.getUserInfoWithFlags(main, true, true);
        // Runs the posted work so the sign-in start is queued before next looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        SignInActivity signIn = next(main, SignInActivity.class);

        click(signIn, R.id.btn_phone);
        MyPhoneBindActivity phone = next(signIn, MyPhoneBindActivity.class);
        ((EditText) phone.findViewById(R.id.et_phone)).setText("1234");
        // A four-digit number must be refused with the falseness toast before any code is sent.
        click(phone, R.id.btn_next_step);
        assertEquals(phone.getString(R.string.user_phone_falseness), ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.et_phone)).setText(PHONE);
        click(phone, R.id.btn_next_step);
        final VerificationCodeActivity verify = next(phone, VerificationCodeActivity.class);

        // The code only exists on the server once the send request, made off the main thread, has
        // completed.
        await(() -> BackendServer.lastSmsCode(PHONE) != null);
        String code = BackendServer.lastSmsCode(PHONE);
        // This always differs from the real code: if the code is 0000 it uses 1111, otherwise
        // 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";
        final VerificationCodeView codeView = (VerificationCodeView) verify.findViewById(R.id.icv_code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify.setCodeValue(wrong);
        await(() -> "The verification code is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the input is cleared and no credentials are stored.
        assertEquals("", codeView.getInputContent());
        assertFalse(SessionManager.getInstance().hasCredentials());

        // the user fetch ends by posting its ProfileUpdateType (on the network thread)
        Updates subscriber = new Updates();
        final List<ProfileUpdateType> updates = subscriber.received;
        // The subscriber is registered before the right code is entered, so the single post at the
        // end of the user fetch is counted.
        EventBus.getDefault().register(subscriber);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify.setCodeValue(code);
        await(() -> updates.size() == 1);
        assertTrue(SessionManager.getInstance().isLoggedInWithUser());
        assertTrue(AppPreferences.getInstance().getUserInfo().contains("138****5678"));
        // A successful sign-in closes the code screen.
        assertTrue(verify.isFinishing());

        // a new process keeps only the preferences: the splash restores the session, and the
        // network coming up refreshes the stored user from the server
        SessionManager.instance = null;
        // With SessionManager dropped but AppPreferences kept, this start must rebuild the session
        // from preferences alone.
        Activity restarted = StartApp.start();
        assertTrue(SessionManager.getInstance().isLoggedInWithUser());
        // The local nickname is made wrong on purpose, so the later check can only pass if the
        // server's copy overwrote it.
        SessionManager.getInstance().getUserInfo().setNickname("stale");
        restarted.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // At least two updates, because the first came from the sign-in; this one comes from the
        // connectivity refresh.
        await(() -> updates.size() >= 2);
        assertEquals("User 5678", SessionManager.getInstance().getUserInfo().getNickname());
        // The subscriber is unregistered so the default EventBus does not keep it for later tests.
        EventBus.getDefault().unregister(subscriber);
    }

    /** The app's phone sign-in from main's user-info call, with the code the stand-in sends. */
    public static void signIn(Activity main, String phone) throws Exception {
        UserInfoService users = (UserInfoService) Router.getInstance().build("/user/info/service").navigation(main);
        users.getUserInfoWithFlags(main, true, true);
        shadowOf(Looper.getMainLooper()).idle();
        SignInActivity signIn = next(main, SignInActivity.class);
        click(signIn, R.id.btn_phone);
        MyPhoneBindActivity bind = next(signIn, MyPhoneBindActivity.class);
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        // Removes the backend.smsCode property for this phone before the code is requested; the
        // code entered is whatever lastSmsCode reports afterwards.
        System.clearProperty("backend.smsCode." + phone);
        click(bind, R.id.btn_next_step);
        VerificationCodeActivity verify = next(bind, VerificationCodeActivity.class);
        await(() -> BackendServer.lastSmsCode(phone) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify.setCodeValue(BackendServer.lastSmsCode(phone));
        // Returns only once the session holds both credentials and a user, so callers can use the
        // access token straight away.
        await(() -> SessionManager.getInstance().isLoggedInWithUser());
    }
}
