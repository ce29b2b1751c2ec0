/*
 * Signs in a new phone user through the My tab, then walks the profile end to end against the
 * local BackendServer. After each save, the test reads the user back over HTTP with the app's own
 * token. The single test is one sequence: each step relies on the session, MyFragment and screens
 * left by the step before. Screens that join EventBus are collected and unregistered in the
 * teardown, together with the static picker instances, ARouter and the app's statics. Helpers
 * provide taps that wait out the click guard, activity starts through SignInTest.next, view
 * lookup, a generated JPEG and the server's user record.
 */
package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static com.welvinor.hydrus_android.SignInTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.welvinor.module_main.activity.MainActivity;
import com.welvinor.module_user.R;
import com.welvinor.module_user.activity.MyPhoneBindActivity;
import com.welvinor.module_user.activity.MyUserProfileActivity;
import com.welvinor.module_user.activity.SignInActivity;
import com.welvinor.module_user.activity.VerificationCodeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.types.LoginAction;
import app.user.ui.MyFragment;
import app.userpicker.GenderPickerDialog;
import app.userpicker.PhotoPickerDialog;
import backend.BackendServer;

/**
 * The My tab and the profile against the backend stand-in: signed out, the login entry; signed
 * in, the user's header and its entries; the profile's checks and save chain, the avatar from
 * the gallery through the OSS upload, the phone change, and the sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** A new user of this test only: other tests use the seed users. */
    private static final String PHONE = "13600006666";
    /**
     * The second number, used by the phone change; it must differ from PHONE, and the server later
     * shows it back masked.
     */
    private static final String NEW_PHONE = "13600007777";

    /** EventBus calls its subscribers reflectively, so the class must be public. */
    public static class Logouts {
        /**
         * A thread-safe list, so an action added during a bus delivery is visible to the
         * assertions that read it.
         */
        final List<LoginAction> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onAction(LoginAction action) {
            received.add(action);
        }
    }

    /**
     * Screens of this test that subscribe to the event bus; unregistered afterwards, so that the
     * events of later tests do not reach them (the My tab would fetch the user on each one).
     */
    private final List<Object> screens = new ArrayList<>();

    @Before
    public void signedOut() throws Exception {
        StartApp.freshStatics();
        // a lost route shows a toast naming its path
        ARouter.openDebug();
    }

    @After
    public void reset() throws Exception {
        // Only screens still registered are removed, since a collected screen may already have
        // left the bus.
        for (Object screen : screens) {
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
        // The pickers keep their last instance in static fields; clearing them keeps a later wait
        // on instance != null from finding this test's dialog.
        GenderPickerDialog.instance = null;
        StartApp.freshStatics();
        PhotoPickerDialog.instance = null;
        ARouter.openDebug();
        // ARouter's destroy only works with debug on, and it makes the next test's start set up
        // routing again.
        ARouter.getInstance().destroy();
    }


    @Test
    public void myTabProfileAvatarPhoneAndSignOut() throws Exception {
        MainActivity main = (MainActivity) StartApp.start();
        // Index 4 is the My tab; its fragment is read from tabFragments at the same index once the
        // looper has run.
        main.setTabSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        final MyFragment my = (MyFragment) main.tabFragments.get(4);
        screens.add(my);

        // signed out: the login entry; the profile is guarded and opens the sign-in instead
        assertEquals(View.VISIBLE, my.loginHeaderLayout.getVisibility());
        assertEquals(View.GONE, my.headerLayout.getVisibility());
        tap(my.avatarView);
        // The avatar is a guarded entry: signed out, the route ends at the sign-in screen instead
        // of the profile.
        awaitStart(main, SignInActivity.class);
        Intent more = shadowOf(main).peekNextStartedActivity();
        // No further start follows the sign-in, so the profile was not opened behind it.
        assertTrue(more == null || more.getComponent() == null);

        // the login entry: phone sign-in of a new user
        tap(my.loginButton);
        // The login button leads to sign-in, and from there the phone button, number and next step
        // lead to the code screen.
        SignInActivity signIn = next(main, SignInActivity.class);
        click(signIn, R.id.btn_phone);
        MyPhoneBindActivity phone = next(signIn, MyPhoneBindActivity.class);
        ((EditText) phone.findViewById(R.id.et_phone)).setText(PHONE);
        click(phone, R.id.btn_next_step);
        VerificationCodeActivity verify = next(phone, VerificationCodeActivity.class);
        // The code is sent off the main thread, so the test waits until the server has recorded
        // one for this phone.
        await(() -> BackendServer.lastSmsCode(PHONE) != null);
        // Advances the main looper clock by a second so that delayed work on the code screen has
        // run before the code is entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify.setCodeValue(BackendServer.lastSmsCode(PHONE));
        // Entering the code completes sign-in and updates the My tab by itself; the visible header
        // is the sign that the round trip has finished.
        await(() -> my.headerLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, my.loginHeaderLayout.getVisibility());
        // A new user has a nickname ending in the phone's last four digits, an empty intro and the
        // unknown gender icon.
        assertEquals("User 6666", my.nicknameView.getText().toString());
        assertEquals("", my.introView.getText().toString());
        assertEquals(main.getString(R.string.icon_gender_unknown), my.genderView.getText().toString());

        // the entries open their routes (the screens of other modules are not built yet)
        assertOpens(main, my, R.id.ll_setting, "/main/setting/activity");
        // assertOpens looks each path up in ARouter's table, so every line passes whether that
        // route is registered or missing.
        assertOpens(main, my, R.id.icon_my_msg, "/msg/activity");
        assertOpens(main, my, R.id.ll_my_baby, "/user/my/baby/activity");
        assertOpens(main, my, R.id.ll_my_course, "/course/my/activity");
        assertOpens(main, my, R.id.ll_my_order, "/shop/my/order/activity");
        assertOpens(main, my, R.id.ll_subscribe_course_record, "/course/lesson/history/activity");
        assertOpens(main, my, R.id.tv_collect, "/common/web/activity");

        // the profile: the nickname checks come before any request
        tap(my.headerLayout);
        // Tapping the header while signed in opens the profile, tracked for teardown because it
        // joins the bus.
        MyUserProfileActivity profile = awaitStart(main, MyUserProfileActivity.class);
        screens.add(profile);
        final EditText nickname = (EditText) profile.findViewById(R.id.et_nickname);
        EditText intro = (EditText) profile.findViewById(R.id.et_intro);
        final EditText gender = (EditText) profile.findViewById(R.id.et_gender);
        assertEquals("User 6666", nickname.getText().toString());
        assertEquals(profile.getString(R.string.user_gender_0), gender.getText().toString());
        // An empty nickname gives the hint toast, a one-letter nickname gives the rule toast, and
        // the server still has the old nickname, so neither attempt sent a request.
        nickname.setText("");
        click(profile, R.id.header_layout_right_text_button);
        assertEquals(profile.getString(R.string.user_update_nickname_hint), ShadowToast.getTextOfLatestToast());
        nickname.setText("A");
        click(profile, R.id.header_layout_right_text_button);
        assertEquals(profile.getString(R.string.user_update_nickname_rule), ShadowToast.getTextOfLatestToast());
        assertEquals("User 6666", user().get("nickname").getAsString());

        // leaving with unsaved changes asks first
        nickname.setText("Ann_2");
        // With an unsaved nickname, back shows a confirmation dialog; its negative button keeps
        // the profile open.
        profile.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.user_alert_dialog_user_info_update_prompt_content),
                ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.negativeButton).performClick();
        assertFalse(profile.isFinishing());

        // nickname, gender (picker) and intro are saved and shown on the My tab
        intro.setText("Reads with her kids");
        // The gender field opens a PopupWindow held by the static GenderPickerDialog.instance,
        // which appears only after a delay, hence the wait on the instance and the popup.
        click(profile, R.id.et_gender);
        await(() -> GenderPickerDialog.instance != null && GenderPickerDialog.instance.genderPicker != null
                && GenderPickerDialog.instance.genderPicker.isShowing());
        PopupWindow genderPopup = GenderPickerDialog.instance.genderPicker;
        // Wheel value 2 shows as user_gender_2 in the field, is saved as gender 2 on the server,
        // and shows as the girl icon on the My tab.
        wheel(genderPopup.getContentView()).setValue(2);
        genderPopup.getContentView().findViewWithTag("submit").performClick();
        await(() -> profile.getString(R.string.user_gender_2).equals(gender.getText().toString()));
        // Saving runs the update requests and finishes the profile when they are done, so the
        // server is only read after isFinishing turns true.
        click(profile, R.id.header_layout_right_text_button);
        await(profile::isFinishing);
        JsonObject saved = user();
        assertEquals("Ann_2", saved.get("nickname").getAsString());
        // Intro and gender sit under profile.data of the user record, which the server includes
        // because of include=profile.
        assertEquals("Reads with her kids", saved.getAsJsonObject("profile").getAsJsonObject("data").get("intro").getAsString());
        assertEquals(2, saved.getAsJsonObject("profile").getAsJsonObject("data").get("gender").getAsInt());
        // The My tab fetches the user again on bus events, so its texts are awaited rather than
        // checked once.
        await(() -> "Ann_2".equals(my.nicknameView.getText().toString())
                && "Reads with her kids".equals(my.introView.getText().toString())
                && main.getString(R.string.icon_gender_girl).equals(my.genderView.getText().toString()));

        // avatar: a picture from the gallery, cropped, uploaded to the object store, set on the user
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg");
        // An 800 by 600 JPEG in public Pictures storage, where the gallery will list it.
        writeJpeg(picture, 800, 600);
        // The gallery needs write access to external storage, which is granted to the application
        // before it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(my.avatarView);
        // Signed in, the avatar now opens a second profile screen, which is also tracked for
        // teardown.
        final MyUserProfileActivity avatarProfile = awaitStart(main, MyUserProfileActivity.class);
        screens.add(avatarProfile);
        click(avatarProfile, R.id.iv_avatar);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(avatarProfile.getString(R.string.user_photo_choose_dialog_title_change_avatar),
                ((TextView) chooser.findViewById(R.id.tv_title)).getText().toString());
        // ll_center01 is the chooser row that starts the gallery for a result.
        chooser.findViewById(R.id.ll_center01).performClick();
        IntentForResult pick = shadowOf(avatarProfile).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Robolectric does not run a started activity by itself, so the gallery is built from the
        // captured intent and set up here.
        PictureSelectorActivity gallery = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        ListView files = find(gallery.getWindow().getDecorView(), ListView.class);
        // The index stays -1 if beach.jpg is not listed; if it were listed twice, the last match
        // would be used.
        int row = -1;
        for (int i = 0; i < files.getCount(); i++) {
            if ("beach.jpg".equals(files.getItemAtPosition(i))) {
                row = i;
            }
        }
        assertTrue("beach.jpg not offered", row >= 0);
        // A single row click picks and crops at once: the gallery finishes with RESULT_OK and one
        // LocalMedia for the file, marked as cut.
        files.performItemClick(null, row, row);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        List<LocalMedia> chosen = PictureSelector.obtainMultipleResult(shadowOf(gallery).getResultIntent());
        assertEquals(picture.getPath(), chosen.get(0).getPath());
        assertTrue(chosen.get(0).isCut());
        // The crop output is 500 pixels wide although the source is 800 wide.
        assertEquals(500, BitmapFactory.decodeFile(chosen.get(0).getCutPath()).getWidth());
        // The gallery's result is handed to the profile by hand, which starts the upload and the
        // avatar update.
        shadowOf(avatarProfile).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        final String base = BackendServer.start();
        await(() -> user().has("avatar")
                && user().get("avatar").getAsString().startsWith(base + "/hydrus-public/users/"));
        String avatarUrl = user().get("avatar").getAsString();
        HttpURLConnection http = (HttpURLConnection) new URL(avatarUrl).openConnection();
        // Fetching the URL shows that the object store kept the upload: a 500 by 500 JPEG, the
        // square crop.
        assertEquals(200, http.getResponseCode());
        assertEquals("image/jpeg", http.getContentType());
        // decodeByteArray is given the header's content length, which must match the number of
        // bytes read.
        Bitmap uploaded = BitmapFactory.decodeByteArray(read(http.getInputStream()), 0, http.getContentLength());
        assertEquals(500, uploaded.getWidth());
        assertEquals(500, uploaded.getHeight());
        // The My tab keeps the loaded URL as the avatar view's tag, which is how the test sees the
        // new avatar arrive.
        await(() -> avatarUrl.equals(my.avatarView.getTag()));

        // the bound phone: the new number, then the code sent to it
        click(avatarProfile, R.id.et_phone);
        // From the profile the phone field opens the same bind screen as sign-in, this time with
        // tv_title shown.
        MyPhoneBindActivity change = next(avatarProfile, MyPhoneBindActivity.class);
        assertEquals(View.VISIBLE, change.findViewById(R.id.tv_title).getVisibility());
        ((EditText) change.findViewById(R.id.et_phone)).setText(NEW_PHONE);
        click(change, R.id.btn_next_step);
        VerificationCodeActivity code = next(change, VerificationCodeActivity.class);
        // As at sign-in, the code for the new number is awaited on the server and the clock is
        // advanced before it is entered.
        await(() -> BackendServer.lastSmsCode(NEW_PHONE) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        code.setCodeValue(BackendServer.lastSmsCode(NEW_PHONE));
        // The server returns the new number with its middle four digits masked, and the profile
        // field shows the same form.
        await(() -> "136****7777".equals(user().get("telephone").getAsString()));
        await(() -> "136****7777".equals(((EditText) avatarProfile.findViewById(R.id.et_phone)).getText().toString()));
        // The code screen closes itself once the change is accepted.
        assertTrue(code.isFinishing());

        // sign out, as the settings screen does
        Logouts logouts = new Logouts();
        // A public subscriber joins the bus only around the logout, so it catches exactly the
        // actions that logout posts.
        EventBus.getDefault().register(logouts);
        SessionManager.getInstance().logout(main);
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(logouts);
        assertEquals(1, logouts.received.size());
        assertEquals(LoginAction.LOGOUT, logouts.received.get(0));
        // The stored token and login tag become the text "null" rather than being removed.
        assertEquals("null", AppPreferences.getInstance().getAccessToken());
        assertEquals("null", AppPreferences.getInstance().getLoginTag());
        assertFalse(SessionManager.getInstance().hasCredentials());
        // Signed out, the My tab shows the login entry again.
        assertEquals(View.VISIBLE, my.loginHeaderLayout.getVisibility());
        assertEquals(View.GONE, my.headerLayout.getVisibility());
        // Sign-out also finishes the profile screen that was still open.
        assertTrue(avatarProfile.isFinishing());
    }

    /** A tap on the entry opens its route: its screen, or (not built yet) ARouter's lost-route toast. */
    private static void assertOpens(MainActivity main, MyFragment my, int id, String path) throws Exception {
        // completion fills in the postcard's destination from ARouter's table, and throws
        // NoRouteFoundException when the path has no route.
        Postcard postcard = ARouter.getInstance().build(path);
        try {
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException e) {
            // the degrade service tells the user the page is missing
            ShadowToast.reset();
            tap(my.rootView.findViewById(id));
            await(() -> main.getString(com.welvinor.module_common.R.string.common_arouter_degrade_service_lost_prompt)
                    .equals(ShadowToast.getTextOfLatestToast()));
            return;
        }
        tap(my.rootView.findViewById(id));
        // The destination is the activity class registered for the path.
        awaitStart(main, postcard.getDestination().asSubclass(Activity.class));
    }

    /** A finger tap after the app's double-tap guard has passed. */
    private static void tap(View view) {
        // A second on the main looper clock passes the previous tap's click guard; the idle
        // afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the start of an activity of this type (ARouter starts guarded routes after its
     * interceptors ran on its own threads), skipping other starts, and creates it.
     */
    private static <T extends Activity> T awaitStart(Activity from, Class<T> type) throws Exception {
        // SignInTest.next polls the started intents, so starts that ARouter makes from its own
        // threads after the interceptors are still caught.
        return SignInTest.next(from, type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Same as awaitStart; it reads better where one screen leads to the next in a chain.
        return awaitStart(from, type);
    }

    /** The first view of this type in the tree. */
    private static <V extends View> V find(View view, Class<V> type) {
        // Depth-first, a parent before its children, returning the first match, or null when none
        // is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static NumberPicker wheel(View view) {
        NumberPicker picker = find(view, NumberPicker.class);
        // The picker popup must contain a NumberPicker; failing here is clearer than a null
        // pointer later.
        assertNotNull(picker);
        return picker;
    }

    /** A real JPEG photo of that size: two coloured halves. */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        // The Pictures folder may not exist yet in Robolectric's storage, so it is created first.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // Clipping to the lower half limits the second fill to it, giving a blue top and a yellow
        // bottom.
        canvas.clipRect(0, height / 2, width, height);
        canvas.drawColor(Color.YELLOW);
        try (OutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // Decoding only the bounds shows the file is a readable JPEG of the requested width,
        // without loading its pixels.
        assertEquals(width, bounds.outWidth);
    }

    /** The signed-in user on the server ("data" of GET user?include=profile), asked with the app's token. */
    private static JsonObject user() throws Exception {
        // Each call asks the server anew, so awaits on user() see a save as soon as it lands.
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + "/user?include=profile").openConnection();
        // The session's token is sent as a Bearer token, so the record is that of the user the app
        // signed in.
        http.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
        assertEquals(200, http.getResponseCode());
        return new JsonParser().parse(new String(read(http.getInputStream()), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] buffer = new byte[4096];
            // Copies chunks until read reports no more bytes.
            for (int n; (n = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
