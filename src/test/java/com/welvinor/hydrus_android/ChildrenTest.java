/*
 * Tests the signed-in user's children screens end to end. Every step is checked twice: against
 * what the list shows, and against the backend's /user/children answer, read with the session's
 * own token. Robolectric records a start-for-result but does not launch it. So the test builds
 * each save screen from the captured intent with Robolectric.buildActivity and passes its result
 * back to the list by hand in returnTo. Waiting goes through SignInTest.await. Taps first move the
 * clock on a second, so the app's repeat-click guard lets them through.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_user.R;
import com.welvinor.module_user.activity.MyBabyActivity;
import com.welvinor.module_user.activity.MyBabySaveActivity;
import com.welvinor.module_user.activity.MyPhoneBindActivity;
import com.welvinor.module_user.activity.SignInActivity;
import com.welvinor.module_user.activity.VerificationCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.ui.SessionManager;
import app.userpicker.DatePickerDialog;
import app.userpicker.GenderPickerDialog;
import backend.BackendServer;
import router.Router;

/**
 * The signed-in user's children against the backend stand-in: the list, adding one through the
 * save screen and its pickers, the checks before any request, an edit, and deleting by long press.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {

    /** The seed user who already has children (Lily and 小明). */
    private static final String PHONE = "13800138000";

    /**
     * A test before this one may have left its signed-in preferences object and its last click
     * time (of a clock that starts again in each test, so later clicks would count as repeats).
     */
    @Before
    public void signedOut() throws Exception {
        StartApp.freshStatics();
    }

    @After
    public void reset() throws Exception {
        // Cleared again after the test as well, so a class that runs next without its own @Before
        // reset still starts signed out.
        StartApp.freshStatics();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }


    @Test
    public void listAddEditAndDeleteChildren() throws Exception {
        Activity main = StartApp.start();
        signIn(main);

        // Routed from the main screen; next() then finds the started intent and builds the list
        // screen from it.
        Router.getInstance().build("/user/my/baby/activity").navigation(main);
        MyBabyActivity list = next(main, MyBabyActivity.class);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
        // The rows fill in after the list's request answers, so the test waits until both seeded
        // names are bound.
        await(() -> row(rows, "Lily") != null && row(rows, "小明") != null);
        assertEquals("Girl", text(row(rows, "Lily"), R.id.tv_gender_value));
        assertEquals("2016-05-20", text(row(rows, "Lily"), R.id.tv_birthday_value));
        // The server's count is read before anything is added, so later checks are relative to it.
        int seeded = children().size();
        // The adapter holds one item more than the server's children, the add row. For example,
        // two seeded children give three items.
        assertEquals(seeded + 1, rows.getAdapter().getItemCount());

        // add: the last row opens the empty save screen; an empty name is refused before any request
        tap(rows.getChildAt(rows.getChildCount() - 1));
        // The list started the save screen for a result. started() finds that intent so the screen
        // can be built from it with the same extras.
        IntentForResult add = started(list, MyBabySaveActivity.class);
        final MyBabySaveActivity save = Robolectric.buildActivity(MyBabySaveActivity.class, add.intent).setup().get();
        assertEquals(save.getString(R.string.user_title_my_baby_add),
                ((TextView) save.findViewById(R.id.header_layout_title)).getText().toString());
        assertEquals("Not set", ((EditText) save.findViewById(R.id.et_gender)).getText().toString());
        ((EditText) save.findViewById(R.id.et_nickname)).setText("  ");
        click(save, R.id.header_layout_right_text_button);
        assertEquals(save.getString(R.string.user_my_baby_save_nickname_prompt_empty), ShadowToast.getTextOfLatestToast());
        assertNull(save.request);
        assertNull(save.progressDialog);

        // gender and birthday come from the picker popups
        ((EditText) save.findViewById(R.id.et_nickname)).setText("Max");
        click(save, R.id.et_gender);
        // The picker popup shows asynchronously, so the wait covers its singleton, its popup and
        // the popup being visible.
        await(() -> GenderPickerDialog.instance != null && GenderPickerDialog.instance.genderPicker != null
                && GenderPickerDialog.instance.genderPicker.isShowing());
        PopupWindow genderPopup = GenderPickerDialog.instance.genderPicker;
        // The gender popup has one wheel; value 1 shows as "Boy" and is stored on the server as
        // gender 1.
        wheels(genderPopup.getContentView()).get(0).setValue(1);
        genderPopup.getContentView().findViewWithTag("submit").performClick();
        await(() -> "Boy".equals(((EditText) save.findViewById(R.id.et_gender)).getText().toString()));
        assertFalse(genderPopup.isShowing());

        click(save, R.id.et_birthday);
        await(() -> DatePickerDialog.instance != null && DatePickerDialog.instance.datePicker != null
                && DatePickerDialog.instance.datePicker.isShowing());
        PopupWindow datePopup = DatePickerDialog.instance.datePicker;
        List<NumberPicker> date = wheels(datePopup.getContentView());
        // The wheels come back in view-tree order, taken here as year, month, day: 2019, 6, 15
        // becomes "2019-06-15" on screen and "2019-06-15 00:00:00" on the server.
        date.get(0).setValue(2019);
        date.get(1).setValue(6);
        date.get(2).setValue(15);
        datePopup.getContentView().findViewWithTag("submit").performClick();
        await(() -> "2019-06-15".equals(((EditText) save.findViewById(R.id.et_birthday)).getText().toString()));

        click(save, R.id.header_layout_right_text_button);
        // The save sends its request and finishes; returnTo delivers its RESULT_OK to the list,
        // which then reloads.
        returnTo(list, add, save);
        await(() -> row(rows, "Max") != null);
        assertEquals("Boy", text(row(rows, "Max"), R.id.tv_gender_value));
        assertEquals("2019-06-15", text(row(rows, "Max"), R.id.tv_birthday_value));
        JsonObject max = child("Max");
        assertNotNull(max);
        assertEquals(1, max.get("gender").getAsInt());
        assertEquals("2019-06-15 00:00:00", max.get("birth_date").getAsString());

        // edit: saving unchanged fields sends nothing; a new name is stored
        tap(row(rows, "Max"));
        IntentForResult edit = started(list, MyBabySaveActivity.class);
        MyBabySaveActivity unchanged = Robolectric.buildActivity(MyBabySaveActivity.class, edit.intent).setup().get();
        assertEquals(unchanged.getString(R.string.user_title_my_baby_edit),
                ((TextView) unchanged.findViewById(R.id.header_layout_title)).getText().toString());
        assertEquals("Max", ((EditText) unchanged.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals("Boy", ((EditText) unchanged.findViewById(R.id.et_gender)).getText().toString());
        assertEquals("2019-06-15", ((EditText) unchanged.findViewById(R.id.et_birthday)).getText().toString());
        click(unchanged, R.id.header_layout_right_text_button);
        // Saving with nothing changed closes the screen, and request stays null, so no request was
        // built.
        assertTrue(unchanged.isFinishing());
        assertNull(unchanged.request);
        // The first edit screen has finished, so a second one is built from the same intent for
        // the rename.
        MyBabySaveActivity editing = Robolectric.buildActivity(MyBabySaveActivity.class, edit.intent).setup().get();
        ((EditText) editing.findViewById(R.id.et_nickname)).setText("Maxi");
        click(editing, R.id.header_layout_right_text_button);
        returnTo(list, edit, editing);
        await(() -> row(rows, "Maxi") != null);
        assertNull(child("Max"));
        // The id is unchanged, so the rename updated the existing record rather than adding a new
        // one.
        assertEquals(max.get("id").getAsLong(), child("Maxi").get("id").getAsLong());

        // delete: a long press asks first; cancelling keeps the child, confirming removes it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(row(rows, "Maxi").performLongClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.user_alert_dialog_my_baby_delete_prompt_content),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // In this dialog the positive button is the one that keeps the child: the server still has
        // it after the click.
        confirm.findViewById(R.id.positiveButton).performClick();
        // Runs the work from the dialog's click and moves the clock on before the next long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(child("Maxi"));
        assertTrue(row(rows, "Maxi").performLongClick());
        // The negative button is the one that deletes; the row then disappears once the list
        // refreshes.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        await(() -> row(rows, "Maxi") == null);
        // Back to the seeded count plus the add row, and the server matches the count taken before
        // the add.
        assertEquals(seeded + 1, rows.getAdapter().getItemCount());
        assertNull(child("Maxi"));
        assertEquals(seeded, children().size());
    }

    /** The phone sign-in of the app: chooser, phone number, the code the stand-in sent. */
    private static void signIn(Activity main) throws Exception {
        SignInTest.signIn(main, PHONE);
    }

    /**
     * Creates the screen of the next start of this type, past the main screen's permission
     * request (whose place among the started intents depends on the tests run before).
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return SignInTest.next(from, type);
    }

    /** The next start for a result of this type. */
    private static IntentForResult started(Activity from, Class<? extends Activity> type) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand its find back.
        final IntentForResult[] found = new IntentForResult[1];
        await(() -> {
            // Each call removes one recorded start. Starts of other types are consumed and
            // dropped. The loop stops at the first match, so any later starts stay queued for the
            // next call.
            for (IntentForResult s; found[0] == null && (s = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                // Intents without a component, such as implicit ones, are skipped rather than
                // compared.
                if (s.intent.getComponent() != null && type.getName().equals(s.intent.getComponent().getClassName())) {
                    found[0] = s;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A finger tap after the app's double-tap guard has passed. */
    private static void tap(View view) {
        // Moves the clock a second past the last click before tapping, then runs whatever the
        // click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the save screen to close and hands its result to the list, as the system does. */
    private static void returnTo(Activity list, IntentForResult request, Activity save) throws Exception {
        // The save screen may finish only after its request answers, so the wait polls
        // isFinishing.
        await(save::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // Passes the request code of the original start, so the list's onActivityResult handles it
        // like a real return.
        shadowOf(list).callOnActivityResult(request.requestCode, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
    }

    /** The list row showing this name, or null. */
    private static View row(RecyclerView rows, String nickname) {
        // Only attached child views are searched, so a row scrolled out of view is reported as
        // null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_nickname_value);
            if (name != null && nickname.equals(name.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The number wheels of a picker popup, in their order on screen. */
    private static List<NumberPicker> wheels(View view) {
        // Depth-first over the children in order. The picker code depends on this order to match
        // wheels to year, month and day.
        List<NumberPicker> found = new ArrayList<>();
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(wheels(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The signed-in user's child with this name on the server, or null. */
    private static JsonObject child(String nickname) throws Exception {
        // Linear scan of page 1 only; the first child with a matching nickname wins.
        for (JsonElement child : children()) {
            if (nickname.equals(child.getAsJsonObject().get("nickname").getAsString())) {
                return child.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in user's children on the server (page 1), asked with the app's token. */
    private static JsonArray children() throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + "/user/children?page=1").openConnection();
        // The bearer token comes from the app's session, so the answer is the signed-in user's
        // list; any status but 200 fails the test.
        http.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
        assertEquals(200, http.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            // Bytes are collected first and decoded as UTF-8 in one go, so multi-byte names such
            // as 小明 are never split across reads.
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        // The children are the "data" array of the answer's top-level object.
        return new JsonParser().parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("data");
    }
}
