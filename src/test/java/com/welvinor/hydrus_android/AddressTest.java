/*
 * Runs the address screens under Robolectric against the backend, signed in as a user of its own.
 * Each step is checked both on screen and on the server through direct HTTP calls. The list starts
 * the save screen for a result, and Robolectric neither starts that screen nor delivers its result
 * by itself. Helpers therefore build the save screen from the captured intent and pass its result
 * back to the list under the original request code. SignInTest's await, next and click do the
 * waiting and tapping, and reset clears static state so the next test starts signed out.
 */
package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static com.welvinor.hydrus_android.SignInTest.click;
import static com.welvinor.hydrus_android.SignInTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_user.R;
import com.welvinor.module_user.activity.AddressAreaActivity;
import com.welvinor.module_user.activity.MyAddressActivity;
import com.welvinor.module_user.activity.MyAddressSaveActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.model.Address;
import backend.BackendServer;
import router.Router;

/**
 * The signed-in user's addresses against the backend stand-in: list, add through the area picker,
 * edit, delete after confirming, pull to refresh, the next page, and pick mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * The test expects this number to have no addresses at the start, as the first wait for the
     * empty view shows.
     */
    private static final String PHONE = "13700001111";

    /**
     * signIn sets this token; call sends it as a bearer token, and requests made before sign-in go
     * without Authorization.
     */
    private String token;

    @After
    public void reset() throws Exception {
        // the preferences object would keep this test's sign-in for the next test, and the click
        // debounce its clock reading (the next test's clock starts over)
        StartApp.freshStatics();
        // ARouter's destroy only works in debug mode, so debug mode is switched on first; the next
        // test can then initialise the router again.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    @Test
    public void addEditDeleteRefreshPageAndPick() throws Exception {
        Activity main = StartApp.start();
        signIn(main);

        Router.getInstance().build("/user/my/address/activity").navigation(main);
        MyAddressActivity list = next(main, MyAddressActivity.class);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
        final View empty = list.findViewById(R.id.ev_empty);
        // The no-data text in the empty view shows that the first load came back with nothing.
        await(() -> text(empty).contains(list.getString(R.string.common_list_no_data)));

        // add: an invalid phone is refused before any request
        click(list, R.id.header_layout_right_text_button);
        // started captures the intent and the request code the list used, so the save screen can
        // be built from that intent and its result returned under the same code.
        IntentForResult add = started(list);
        ActivityController<MyAddressSaveActivity> saving = Robolectric.buildActivity(MyAddressSaveActivity.class, add.intent).setup();
        MyAddressSaveActivity save = saving.get();
        // In add mode the delete row is hidden.
        assertEquals(View.GONE, save.findViewById(R.id.ll_delete).getVisibility());
        ((EditText) save.findViewById(R.id.et_recipients)).setText("Ann Lee");
        ((EditText) save.findViewById(R.id.et_telephone)).setText("1391111");
        // "1391111" has only seven digits. The refusal is proven three ways: the phone toast, no
        // dialog, and still zero addresses on the server.
        click(save, R.id.header_layout_right_text_button);
        assertEquals(save.getString(R.string.user_my_address_save_phone_falseness), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, addresses().size());
        ((EditText) save.findViewById(R.id.et_telephone)).setText("13911112222");

        // the area picker: province → city → district, back to the single-task save screen
        click(save, R.id.ll_location);
        AddressAreaActivity provinces = next(save, AddressAreaActivity.class);
        // tapRow returns the area class so each tap feeds straight into next, which yields the
        // screen the tap opened: provinces, then cities, then districts.
        AddressAreaActivity cities = next(provinces, tapRow(provinces, R.id.rv_view, "Guangdong"));
        AddressAreaActivity districts = next(cities, tapRow(cities, R.id.rv_view, "Shenzhen"));
        tapRow(districts, R.id.rv_view, "Nanshan");
        // Picking a district starts the save screen again instead of returning a result; the
        // caught intent is delivered to the existing save screen through newIntent.
        Intent picked = SignInTest.awaitStarted(districts, MyAddressSaveActivity.class);
        assertEquals(MyAddressSaveActivity.class.getName(), picked.getComponent().getClassName());
        // The three picker screens are finished by hand, in the reverse order of opening.
        districts.finish();
        cities.finish();
        provinces.finish();
        saving.newIntent(picked).resume();
        // The picked names are joined by spaces and followed by " >".
        assertEquals("Guangdong Shenzhen Nanshan >", ((TextView) save.findViewById(R.id.icon_right)).getText().toString());
        ((EditText) save.findViewById(R.id.et_detail)).setText("1 Keyuan Road");
        // Tapping the default row marks this address as the default, which is checked below
        // through the row's tag and is_default on the server.
        click(save, R.id.ll_default);
        click(save, R.id.header_layout_right_text_button);
        // returnTo waits for the save screen to finish and then hands its result to the list,
        // which reloads.
        returnTo(list, add, save);
        // Each line from text ends in "\n", so "Ann Lee\n" requires a line that ends right after
        // the name.
        await(() -> count(rows) == 1 && text(rows).contains("Ann Lee\n")
                && text(rows).contains("Guangdong Shenzhen Nanshan 1 Keyuan Road"));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_tag).getVisibility());
        JsonObject stored = addresses().get(0).getAsJsonObject();
        assertEquals("13911112222", stored.get("telephone").getAsString());
        assertEquals(440305, stored.getAsJsonObject("district").getAsJsonObject("data").get("id").getAsLong());
        assertTrue(stored.get("is_default").getAsBoolean());

        // edit: the area stays, the address changes
        IntentForResult edit = edit(list, "Ann Lee");
        save = Robolectric.buildActivity(MyAddressSaveActivity.class, edit.intent).setup().get();
        assertEquals("Ann Lee", ((EditText) save.findViewById(R.id.et_recipients)).getText().toString());
        ((EditText) save.findViewById(R.id.et_detail)).setText("88 Keyuan Road");
        click(save, R.id.header_layout_right_text_button);
        returnTo(list, edit, save);
        await(() -> text(rows).contains("Guangdong Shenzhen Nanshan 88 Keyuan Road"));
        stored = addresses().get(0).getAsJsonObject();
        assertEquals("88 Keyuan Road", stored.get("address").getAsString());
        assertEquals(440305, stored.getAsJsonObject("district").getAsJsonObject("data").get("id").getAsLong());

        // delete: cancelling keeps it, confirming removes it
        edit = edit(list, "Ann Lee");
        save = Robolectric.buildActivity(MyAddressSaveActivity.class, edit.intent).setup().get();
        click(save, R.id.ll_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // In this dialog the positive button keeps the address: after a second of idle time for
        // any request it may have started, the server still holds one.
        confirm.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, addresses().size());
        click(save, R.id.ll_delete);
        // The negative button deletes the address, and the save screen then closes with RESULT_OK,
        // which returnTo checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        returnTo(list, edit, save);
        await(() -> count(rows) == 0 && empty.getVisibility() == View.VISIBLE);
        assertEquals(0, addresses().size());

        // pull to refresh shows what was added elsewhere; the end of page 1 loads page 2
        for (int i = 1; i <= 11; i++) {
            call("POST", "/user/addresses", "district_id=110108&name=Bob+" + i + "&telephone=13911113333"
                    + "&address=" + i + "+Zhongguancun+Street&is_default=0");
        }
        // pullDown drags 400 px down over the refresh layout, which reloads the first page.
        pullDown(list.findViewById(R.id.srl_view));
        await(() -> count(rows) == 10 && text(rows).contains("Bob 1\n"));
        // The scroll waits until the list's parent is back at translation 0, so it starts from the
        // list's resting position.
        await(() -> ((View) rows.getParent()).getTranslationY() == 0);
        // Scrolling far past the end reaches the last row, which makes the list load page 2 and
        // brings the count to 11.
        rows.scrollBy(0, 100000);
        await(() -> count(rows) == 11);

        // pick mode hands the tapped address to the web page's callback
        Router.getInstance().build("/user/my/address/activity")
                .withBoolean("isClickReturn", true).withString("jsCallback", "onPick").navigation(main);
        MyAddressActivity picker = next(main, MyAddressActivity.class);
        // tapRow's return value is not needed here; only the tap counts.
        tapRow(picker, R.id.rv_list, "Bob 2");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Bob 2", ((Address) result.getSerializableExtra("activity_result_entity_UserAddress")).getName());
        // The callback name goes into a javascript: template that leaves %s for the address data.
        assertEquals("javascript:onPick(%s)", result.getStringExtra("activity_result_string_callback"));
    }

    /** Signs in as the app does after an SMS login: the token, then the user fetch. */
    private void signIn(Activity main) throws Exception {
        // The code used in the login is read back from the server through lastSmsCode.
        call("POST", "/auth/sms_codes", "telephone=" + PHONE + "&device=test");
        JsonObject login = call("POST", "/auth/sms/login", "telephone=" + PHONE + "&sms_code="
                + BackendServer.lastSmsCode(PHONE) + "&device=test&origin=120&channel=test");
        token = login.get("access_token").getAsString();
        // The token is stored in the app's preferences and also kept in token for this test's own
        // calls.
        AppPreferences.getInstance().setAccessToken(token);
        UserInfoService users = (UserInfoService) Router.getInstance().build("/user/info/service").navigation(main);
        users.refreshUserInfo(main, true);
        // The wait ends when SessionManager reports a signed-in user, meaning refreshUserInfo has
        // finished its fetch.
        await(() -> SessionManager.getInstance().isLoggedInWithUser());
    }

    /** Waits for a row showing the text and taps it; returns the area screen class for next(). */
    private static Class<AddressAreaActivity> tapRow(Activity activity, int listId, String text) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        await(() -> row(list, text) != null);
        // Advancing the main looper by a second moves the clock past the click debounce of an
        // earlier tap, so this tap counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, text).performClick();
        // idle runs what the click posted, such as the start of the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        return AddressAreaActivity.class;
    }

    /** Taps the row's edit button and returns the start of the save screen it opened. */
    private static IntentForResult edit(Activity list, String text) throws Exception {
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
        await(() -> row(rows, text) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(rows, text).findViewById(R.id.tv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return started(list);
    }

    /**
     * The last activity started, with its request code (Robolectric's receiveResult looks the code
     * up by component, which the area picker's start of the same save screen overwrites).
     */
    private static IntentForResult started(Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        // The started intent is popped here, so a later call to started sees only starts made
        // after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        IntentForResult started;
        // Requests for a result are popped until the one whose intent is this same object, so the
        // request code belongs to this start and not an earlier one. If none matches, the loop
        // reaches null and fails with a NullPointerException.
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (started.intent != intent);
        return started;
    }

    /** Waits for the save screen to close and hands its result to the list, as the system does. */
    private static void returnTo(Activity list, IntentForResult request, Activity save) throws Exception {
        await(save::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // The list gets the save screen's result code and intent under the original request code,
        // as the system would deliver them.
        shadowOf(list).callOnActivityResult(request.requestCode, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
    }

    /** A finger dragging 400 px down over the view, in steps, then lifted. */
    private static void pullDown(View view) {
        long down = SystemClock.uptimeMillis();
        // The finger goes down at y=10 and then moves in 20 px steps from 30 to 410, twenty moves
        // in all, ending 400 px lower. Each event time grows with y.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger is lifted at y=410, half a second after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, 410, 0));
    }

    private static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row scrolled out of view is not found. The
        // first child whose text contains the string wins, so "Bob 1" would also match rows for
        // Bob 10 and Bob 11.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int count(RecyclerView list) {
        // Counts the adapter's items rather than the children on screen, so the 11 after page 2
        // includes rows that are not laid out.
        return list.getAdapter().getItemCount();
    }

    /** The texts of the view and its descendants, one per line. */
    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        // isShown skips hidden text views, so a hidden tag or empty view adds no text.
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(text(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The signed-in user's addresses on the server (page 1). */
    private JsonArray addresses() throws Exception {
        // Only the first page is read; every check made through it runs while at most one address
        // exists.
        return call("GET", "/user/addresses?include=district", null).getAsJsonArray("data");
    }

    /** A request to the backend stand-in with the form body (or none), as the signed-in user. */
    private JsonObject call(String method, String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        http.setRequestMethod(method);
        if (token != null) {
            http.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = http.getResponseCode();
        // Any status of 300 or more fails the test with the method, path and status in the
        // message, for example "POST /user/addresses: 422".
        assertTrue(method + " " + path + ": " + status, status < 300);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        // An empty body, as from a 204, gives an empty JsonObject, so callers can still treat the
        // result as an object.
        return body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
    }
}
