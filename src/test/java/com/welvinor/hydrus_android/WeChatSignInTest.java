/*
 * Drives WeChat sign-in end to end under Robolectric. A test starts the app, reaches the sign-in
 * chooser through the user-info service route, then feeds a WeChat auth response into
 * WXEntryActivity and follows each screen the app starts. Started intents are taken from the
 * application's shadow queue and built into real activities by open, which records each controller
 * in opened so teardown can destroy whatever is still alive. freshStatics must run before every
 * test, and profile-update events on a fresh EventBus are how a test learns that sign-in has
 * completed.
 */
package com.welvinor.hydrus_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welvinor.hydrus_android.wxapi.WXEntryActivity;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_common.utils.ModuleApplication;
import com.welvinor.module_user.R;
import com.welvinor.module_user.activity.MyPhoneBindActivity;
import com.welvinor.module_user.activity.SignInActivity;
import com.welvinor.module_user.activity.VerificationCodeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.enums.LoginMode;
import app.types.ProfileUpdateType;
import backend.BackendServer;
import mode.PhoneBindMode;
import router.Router;

/**
 * WeChat sign-in from the main screen against the backend stand-in. WeChat is not installed, so
 * its answer is sent the way WeChat sends it: a SendAuth.Resp through the SDK's MMessageActV2 to
 * the app's wxapi.WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {

    /** Seeded in backend/seed-wechat.json: a WeChat auth code of the WeChat user bound to user 1. */
    private static final String BOUND_CODE = "021Lily7Mom3Wx0Code9Seeded01";
    /**
     * Number typed on the binding screen; the signed-in profile is later expected to report it
     * masked, keeping the first three and last four digits.
     */
    private static final String PHONE = "13566660321";

    /**
     * Every controller built by open, in creation order; reset and destroyFinished walk only this
     * list, so an activity built any other way is never torn down here.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void freshStatics() throws Exception {
        // activities earlier tests left created stay subscribed to the process-wide bus, and the
        // preferences object of an earlier application would hold its session
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        // Nulling the static default instance makes the next EventBus.getDefault() build a new
        // bus, so no subscriber left from an earlier test receives this test's events.
        instance.set(null, null);
        StartApp.freshStatics();
        // the click debounce remembers the last click on an earlier test's clock
    }

    @After
    public void reset() {
        // destroyFinished may already have destroyed some screens, so only those still alive are
        // driven through pause, stop and destroy.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        StartApp.freshStatics();
        // ARouter only tears down its state in debug mode, so debug is switched on first and the
        // next test's app initialises routing anew.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    /** The next started intent for one of the app's screens (permission requests are dropped), or null. */
    private static Intent peekStarted() {
        Intent intent;
        // Peeking leaves a component intent in the queue for nextStarted to take; only intents
        // without a component are consumed by this loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                && intent.getComponent() == null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    private static Intent nextStarted() throws Exception {
        // Screens may be started only after background work, so this polls through
        // SignInTest.await until a component intent is queued and then removes that same intent.
        await(() -> peekStarted() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the next started screen, which must be of that type, as the system would. */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        return open(nextStarted(), type);
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        assertNotNull("no activity started", intent);
        // The intent must name exactly the expected class; a mismatch fails here, before any
        // activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        // setup runs the activity through create, start, resume and visible, so callers get a
        // screen ready for clicks and input.
        return controller.setup().get();
    }

    /** Destroys the finished screens, as the system does after finish(). */
    private void destroyFinished() {
        for (ActivityController<?> controller : opened) {
            // Screens that called finish() but are not yet destroyed are the only ones handled;
            // live screens are left open.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The sign-in chooser, opened the way a screen needing a signed-in user opens it. */
    private SignInActivity openSignIn(Activity main) throws Exception {
        // The chooser is reached through the routed service rather than built directly, so the
        // app's own path to it is exercised.
        UserInfoService users = (UserInfoService) Router.getInstance().build("/user/info/service").navigation(main);
        users.getUserInfoWithFlags(main, true, true);
        // Running the main looper's pending work lets the start request reach the queue before
        // next reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return next(SignInActivity.class);
    }

    /**
     * WeChat's answer to the app's SendAuth.Req after the user approved: the response bundle sent
     * by WeChat (package com.tencent.mm) through the SDK's channel, which starts WXEntryActivity.
     */
    private void weChatApproves(String code) throws Exception {
        // A successful authorization as WeChat would fill it; toBundle writes the fields under the
        // SDK's keys.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "hydrus_android_wechat_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=" + ModuleApplication.wxAppID;
        args.bundle = bundle;
        // The wrapper reports WeChat's package name, so the SDK sends the message as coming from
        // WeChat while still using the test application's resources.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send must report the intent to the target package's entry activity as started, and that
        // activity must have finished itself after passing the response on.
        assertTrue(MMessageActV2.send(weChat, args));
        assertTrue(next(WXEntryActivity.class).isFinishing());
    }

    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Shared polling helper from SignInTest, so both test classes wait the same way.
        SignInTest.await(condition);
    }

    @Test
    public void unboundWeChatUserBindsAPhoneThenSignsInDirectly() throws Exception {
        Activity main = StartApp.start();
        final SignInActivity signIn = openSignIn(main);

        // WeChat is not installed here: the button is hidden and, if reached, says so
        assertEquals(View.INVISIBLE, signIn.findViewById(R.id.btn_wechat).getVisibility());
        String notInstalled = signIn.getString(R.string.common_wechat_none_client_prompt);
        assertFalse(ShadowToast.showedToast(notInstalled));
        SignInTest.click(signIn, R.id.btn_wechat);
        assertTrue(ShadowToast.showedToast(notInstalled));

        // a WeChat user the server has never seen: not bound → phone binding
        String code = "0" + UUID.randomUUID().toString().replace("-", "").substring(0, 31);
        weChatApproves(code);
        await(() -> peekStarted() != null);
        Intent started = nextStarted();
        // openMode selects the binding flow on the phone screen, and param must be carried along
        // for the server call after verification.
        assertEquals(PhoneBindMode.WECHAT_BIND_PHONE.getCode(), started.getIntExtra("openMode", -1));
        assertNotNull(started.getStringExtra("param"));
        // An unbound answer must not create a session.
        assertFalse(SessionManager.getInstance().hasCredentials());
        MyPhoneBindActivity phone = open(started, MyPhoneBindActivity.class);

        ((EditText) phone.findViewById(R.id.et_phone)).setText(PHONE);
        SignInTest.click(phone, R.id.btn_next_step);
        VerificationCodeActivity verify = next(VerificationCodeActivity.class);
        assertEquals(PhoneBindMode.WECHAT_BIND_PHONE.getCode(), verify.getIntent().getIntExtra("openMode", -1));

        // The server records the SMS code it sent, which is then typed in as the user would.
        await(() -> BackendServer.lastSmsCode(PHONE) != null);
        SignInTest.Updates subscriber = new SignInTest.Updates();
        final List<ProfileUpdateType> updates = subscriber.received;
        EventBus.getDefault().register(subscriber);
        // One second of fake time runs any delayed work the verification screen posted before the
        // code is entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify.setCodeValue(BackendServer.lastSmsCode(PHONE));
        // A single profile update marks the bind-and-sign-in as completed.
        await(() -> updates.size() == 1);
        assertTrue(SessionManager.getInstance().isLoggedInWithUser());
        assertEquals("135****0321", SessionManager.getInstance().getUserInfo().getTelephone());
        // The stored login mode is WeChat even though a phone code completed the flow.
        assertEquals(LoginMode.WECHAT.getValue(), AppPreferences.getInstance().getLoginMode());
        assertTrue(verify.isFinishing());
        assertTrue(phone.isFinishing());
        assertTrue(signIn.isFinishing());
        long userId = SessionManager.getInstance().getUserInfo().getId();
        // The finished chain is destroyed as the system would, so only the new chooser is live for
        // the second round.
        destroyFinished();

        // signed out, the same WeChat user now signs in at once: the server kept the binding
        SessionManager.getInstance().clearSession();
        final SignInActivity again = openSignIn(main);
        weChatApproves(code);
        // The subscriber stays registered, so the count is cumulative: a second event means the
        // second sign-in completed.
        await(() -> updates.size() == 2);
        assertTrue(SessionManager.getInstance().isLoggedInWithUser());
        // The same account id shows the server resolved the code to the user created by the
        // binding.
        assertEquals(userId, SessionManager.getInstance().getUserInfo().getId());
        assertTrue(again.isFinishing());
        // No phone screen is started this time, because the binding already exists.
        assertNull(peekStarted());
        EventBus.getDefault().unregister(subscriber);
    }

    @Test
    public void boundWeChatUserSignsInDirectly() throws Exception {
        Activity main = StartApp.start();
        SignInActivity signIn = openSignIn(main);
        SignInTest.Updates subscriber = new SignInTest.Updates();
        final List<ProfileUpdateType> updates = subscriber.received;
        EventBus.getDefault().register(subscriber);

        weChatApproves(BOUND_CODE);
        await(() -> updates.size() == 1);
        assertTrue(SessionManager.getInstance().isLoggedInWithUser());
        // The seeded code belongs to the WeChat user bound to user 1, so that account is signed in
        // without a binding step.
        assertEquals(1L, SessionManager.getInstance().getUserInfo().getId());
        assertEquals(LoginMode.WECHAT.getValue(), AppPreferences.getInstance().getLoginMode());
        assertTrue(signIn.isFinishing());
        // Signing in finishes the chooser and starts no further screen.
        assertNull(peekStarted());
        EventBus.getDefault().unregister(subscriber);
    }
}
