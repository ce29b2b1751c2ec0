/*
 * Tests the feed (its web page, the post-type chooser, the send screen and a post's detail page)
 * and the messages screen against the local BackendServer, each starting from app launch and phone
 * sign-in. Screens are driven through Robolectric activities, while the server's state is read
 * back over HTTP with the signed-in user's bearer token through get, post, status and unread.
 * Statics, including StatusFragment.current, are cleared before and after each test, and
 * openFeedTab relies on that field. layout and layoutDialog measure views at 480 px wide so
 * RecyclerView rows exist to inspect.
 */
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

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.welvinor.module_status.activity.StatusDetailWebActivity;
import com.welvinor.module_status.activity.StatusSendActivity;
import com.welvinor.module_common.tools.JsTools;

import android.app.Dialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.config6.AppConstants;
import app.webbridge.JsBridgeHandler;

import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import constants.ShareConstants;
import module.status.StatusFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.message.MessageFragment;
import backend.BackendServer;
import router.Router;

/**
 * The feed and the messages against the backend stand-in, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    /**
     * The default account; messagesPromptRowLinkAndForwarder signs in with another number so it
     * works on a different user's notifications.
     */
    private static final String PHONE = "13700137007";

    @Before
    public void signedOut() throws Exception {
        StartApp.freshStatics();
        // Cleared so that openFeedTab waits for this test's feed fragment, not one left from an
        // earlier test.
        StatusFragment.current = null;
    }

    @After
    public void reset() throws Exception {
        // Same teardown as in SignInTest: app statics dropped and ARouter destroyed after debug
        // mode is switched on.
        StartApp.freshStatics();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }


    /**
     * My tab → messages: the first page with unread marks, the next page at the end of the list,
     * "all read" on the server and on screen, and a row opening its link.
     */
    @Test
    public void messagesPagesAndMarkAllRead() throws Exception {
        Activity main = StartApp.start();
        signIn(main);
        // The unread count is read from the server before the screen opens, so the later zero
        // proves the all-read action reached the server.
        int unread = unread();
        assertTrue(unread > 0);

        // navigation_5 is the My tab; idle lets its fragment attach before the message icon is
        // looked up.
        main.findViewById(com.welvinor.module_main.R.id.navigation_5).performClick();
        idle(1);
        View msgIcon = main.findViewById(com.welvinor.module_user.R.id.icon_my_msg);
        assertNotNull(msgIcon);
        msgIcon.performClick();
        MessageActivity messages = SignInTest.next(main, MessageActivity.class);
        final RecyclerView rows = (RecyclerView) messages.findViewById(R.id.rv_list_message);
        // The first page holds ten rows, and the wait covers the network load on another thread.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        // Without measuring and laying out, the RecyclerView has no child views and getChildAt
        // returns null.
        layout(messages);
        assertEquals("Notice 1", text(rows.getChildAt(0), R.id.tv_title_message));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.v_unread_message).getVisibility());

        // scrolling to the end of the list asks for page 2 (read ones, without the mark)
        rows.scrollToPosition(9);
        layout(messages);
        rows.scrollBy(0, 10000);
        // Twelve rows means page 2 added two to the first page's ten.
        await(() -> rows.getAdapter().getItemCount() == 12);
        rows.scrollToPosition(11);
        layout(messages);
        // Asks by adapter position, because getChildAt indexes only the visible children.
        View last = rows.findViewHolderForAdapterPosition(11).itemView;
        assertEquals("Notice 12", text(last, R.id.tv_title_message));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.v_unread_message).getVisibility());
        rows.scrollToPosition(0);
        layout(messages);

        // all read: the server has no unread left and the marks go
        idle(1);
        // The header's right text button marks everything read; click idles first so the list's
        // earlier work is done.
        click(messages, com.welvinor.module_base.R.id.header_layout_right_text_button);
        await(() -> messages.getString(R.string.msg_all_read_prompt).equals(ShadowToast.getTextOfLatestToast()));
        // The server has no unread notifications left in the two pages that unread checks.
        assertEquals(0, unread());
        layout(messages);
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.v_unread_message).getVisibility());
    }

    /**
     * Messages with notifications switched off: the permission prompt, its "open" going to the
     * notification settings; a row opening its link in the web screen; /msg/fragment/service
     * reloading the list from the server.
     */
    @Test
    public void messagesPromptRowLinkAndForwarder() throws Exception {
        Activity main = StartApp.start();
        signIn(main, "13700137008");
        // Notifications are switched off before the messages screen opens, so the screen shows its
        // permission prompt.
        shadowOf((android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        main.findViewById(com.welvinor.module_main.R.id.navigation_5).performClick();
        idle(1);
        main.findViewById(com.welvinor.module_user.R.id.icon_my_msg).performClick();
        MessageActivity messages = SignInTest.next(main, MessageActivity.class);

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(messages.getString(R.string.alert_dialog_permission_prompt_content_Notification),
                ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        // The negative button of this prompt is the one that opens settings.
        prompt.findViewById(R.id.negativeButton).performClick();
        idle(1);
        android.content.Intent settings;
        // Skips any other started activities until the notification-settings intent; if the queue
        // runs out first, assertNotNull fails.
        do {
            settings = shadowOf(messages).getNextStartedActivity();
            assertNotNull(settings);
        } while (!android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(settings.getAction()));
        // back from the settings with notifications allowed: push is turned on
        AppPreferences.getInstance().setPushEnabled(false);
        shadowOf((android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(true);
        // The result code is RESULT_CANCELED, as a settings screen would return, so only the
        // current notification state can turn push on.
        shadowOf(messages).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(AppPreferences.getInstance().isPushEnabled());

        final RecyclerView rows = (RecyclerView) messages.findViewById(R.id.rv_list_message);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        layout(messages);
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.v_unread_message).getVisibility());

        // the forwarder reloads: notice 2 read elsewhere loses its mark
        String second = get("/notifications?page=1").getAsJsonArray("data").get(1).getAsJsonObject().get("id").getAsString();
        HttpURLConnection read = (HttpURLConnection) new URL(BackendServer.start() + "/notifications/" + second + "/read").openConnection();
        read.setRequestMethod("POST");
        read.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
        assertTrue(read.getResponseCode() < 300);
        com.welvinor.module_common.route.service.interfaces.HandlerMessageService service =
                (com.welvinor.module_common.route.service.interfaces.HandlerMessageService) Router.getInstance()
                        .build("/msg/fragment/service").navigation(messages);
        // sendMessage(1) through the /msg/fragment/service route must be accepted and make the
        // list reload from the server.
        assertTrue(service.sendMessage(1));
        await(() -> {
            // Layout runs inside each poll so rows bound after the reload are measured before they
            // are inspected.
            layout(messages);
            return rows.getChildAt(1).findViewById(R.id.v_unread_message).getVisibility() == View.INVISIBLE;
        });
        // Row 0 keeps its mark, showing that the reload reflects only the server's change.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.v_unread_message).getVisibility());

        // a row opens its link
        idle(1);
        rows.getChildAt(0).performClick();
        com.welvinor.module_common.activity.WebActivity web =
                SignInTest.next(messages, com.welvinor.module_common.activity.WebActivity.class);
        // The row's link is passed to WebActivity in its url extra.
        assertEquals("https://app.example/notices/1", web.getIntent().getStringExtra("url"));
    }

    /**
     * The chooser's link: an empty clipboard and a non-link are refused with the code's messages; a
     * link opens the send screen in link mode. Leaving that screen with typed text asks first.
     */
    @Test
    public void chooserLinkRuleAndLeavingAsks() throws Exception {
        Activity main = StartApp.start();
        signIn(main);
        StatusFragment feed = openFeedTab(main);
        android.support.v4.app.DialogFragment chooser = openChooser(main, feed);
        View link = chooser.getDialog().findViewById(com.welvinor.module_status.R.id.tv_link);
        // With an empty clipboard the link option only shows the empty prompt.
        link.performClick();
        assertEquals(main.getString(com.welvinor.module_status.R.string.status_send_select_clipboard_empty_prompt),
                ShadowToast.getTextOfLatestToast());

        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", "hello there"));
        // Lets the clipboard change settle before the next click reads it.
        idle(1);
        link.performClick();
        assertEquals(main.getString(com.welvinor.module_status.R.string.status_send_select_clipboard_not_link_prompt),
                ShadowToast.getTextOfLatestToast());
        // After a refused clipboard the chooser stays open for another choice.
        assertTrue(chooser.getDialog().isShowing());

        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", "https://app.example/stories/9"));
        idle(1);
        link.performClick();
        // Only the start is awaited, not the screen, so its extras can be checked before the
        // activity is built.
        android.content.Intent started = SignInTest.awaitStarted(main, StatusSendActivity.class);
        // The sign extra carries the post type, here the LINK value, and link_url carries the
        // copied link.
        assertEquals(post.PostType.LINK.getValue(), started.getIntExtra("sign", -1));
        assertEquals("https://app.example/stories/9", started.getStringExtra("link_url"));
        StatusSendActivity send = org.robolectric.Robolectric.buildActivity(StatusSendActivity.class, started).setup().get();

        // typed text: back asks; "cancel" stays, "abandon" leaves
        ((EditText) send.findViewById(com.welvinor.module_status.R.id.et_content)).setText("Look at this");
        send.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(send.getString(com.welvinor.module_status.R.string.status_alert_dialog_status_send_prompt_content),
                ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // The positive button here cancels leaving, so the screen must still be open.
        ask.findViewById(R.id.positiveButton).performClick();
        idle(1);
        assertTrue(!send.isFinishing());
        send.onBackPressed();
        // The negative button abandons the text and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        idle(1);
        assertTrue(send.isFinishing());
    }

    /**
     * The chooser's video: the picker offers only clips of 1 to 16 seconds (their length read from
     * the files), and a clip picked there opens the send screen in video mode with it. A recording
     * longer than the camera was asked for (15 s) is refused by the send screen with the code's
     * message.
     */
    @Test
    public void chooserVideoLengthRule() throws Exception {
        Activity main = StartApp.start();
        signIn(main);
        StatusFragment feed = openFeedTab(main);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // 500 ms and 16500 ms fall outside the 1 to 16 s range, while 10000 ms falls inside, so
        // only clip.mp4 should be listed.
        video(new File(dcim, "short.mp4"), 500);
        video(new File(dcim, "long.mp4"), 16500);
        File clip = video(new File(dcim, "clip.mp4"), 10000);

        // only the clip of an allowed length is offered; picking it opens the send screen
        IntentForResult pick = chooseVideo(main, feed);
        // The picker is built from the very intent the chooser asked for, so its settings, such as
        // the length range, apply.
        PictureSelectorActivity picker = org.robolectric.Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        ListView rows = findList(picker.getWindow().getDecorView());
        // Two rows: the camera row first, then the single clip of allowed length.
        assertEquals(2, rows.getCount());
        assertEquals("Record a video", rows.getItemAtPosition(0));
        assertEquals("clip.mp4", rows.getItemAtPosition(1));
        // Position 1 is clip.mp4; picking it finishes the picker with a result.
        rows.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to main as if the picker had returned, which leads
        // main to start the send screen.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        android.content.Intent started = SignInTest.awaitStarted(main, StatusSendActivity.class);
        assertEquals(post.PostType.VIDEO.getValue(), started.getIntExtra("sign", -1));
        @SuppressWarnings("unchecked")
        List<LocalMedia> media = (List<LocalMedia>) started.getSerializableExtra("list_media_data");
        assertEquals(1, media.size());
        assertEquals(clip.getPath(), media.get(0).getPath());
        // The duration comes from the metadata registered in video, not from the file's bytes.
        assertEquals(10000, media.get(0).getDuration());
        assertEquals("video/mp4", media.get(0).getPictureType());
        // Toasts are cleared so the null check below shows that the send screen raised none for
        // this clip.
        ShadowToast.reset();
        StatusSendActivity send = org.robolectric.Robolectric.buildActivity(StatusSendActivity.class, started).setup().get();
        assertEquals(1, send.mediaList.size());
        assertNull(ShadowToast.getTextOfLatestToast());
        send.finish();

        // a 20 s recording: picked from the camera row, refused by the send screen
        pick = chooseVideo(main, feed);
        picker = org.robolectric.Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        // Row 0 is the camera row; the picker then starts a video capture for result.
        findList(picker.getWindow().getDecorView()).performItemClick(null, 0, 0);
        IntentForResult record = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        // The camera is asked for at most 15 s, and the send screen's prompt below uses the same
        // number.
        assertEquals(15, record.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // the camera app writes a 20 s video to the file behind the content URI it was given
        android.net.Uri output = record.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        video(new File(Environment.getExternalStorageDirectory() + app.util.StoragePaths.getCameraRelativePath(),
                output.getLastPathSegment()), 20000);
        // RESULT_OK with an empty intent, because the recording is at the output the picker chose.
        shadowOf(picker).receiveResult(record.intent, Activity.RESULT_OK, new android.content.Intent());
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        started = SignInTest.awaitStarted(main, StatusSendActivity.class);
        send = org.robolectric.Robolectric.buildActivity(StatusSendActivity.class, started).setup().get();
        assertEquals(send.getString(com.welvinor.module_status.R.string.status_video_duration_prompt_param, 15),
                ShadowToast.getTextOfLatestToast());
        // The over-long recording is dropped, leaving the send screen with no media.
        assertEquals(0, send.mediaList.size());
    }

    /** Feed header "+": the post-type chooser. */
    private static android.support.v4.app.DialogFragment openChooser(Activity main, StatusFragment feed) {
        // Idles before and after the click so the header is ready and the dialog fragment is
        // committed.
        idle(1);
        feed.headerLayout.getRightTxtButton().performClick();
        idle(1);
        // Looked up by its fragment tag; null if the chooser was not shown.
        android.support.v4.app.DialogFragment chooser = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                        .findFragmentByTag("StatusSendSelectDialogFragment");
        return chooser;
    }

    /** Feed header "+", then "video" in the chooser: the picker's start. */
    private static IntentForResult chooseVideo(Activity main, StatusFragment feed) throws Exception {
        android.support.v4.app.DialogFragment chooser = openChooser(main, feed);
        chooser.getDialog().findViewById(com.welvinor.module_status.R.id.tv_video).performClick();
        // Drains starts for result, discarding others, until the picker's; throws if none was
        // started.
        for (IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null
                    && PictureSelectorActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("no picker started");
    }

    /** A video file whose metadata gives that length (the shadowed MediaMetadataRetriever reads it). */
    private static File video(File file, long millis) throws Exception {
        // The 4096 zero bytes only make the file exist, because ShadowMediaMetadataRetriever
        // answers the duration by path from the added metadata.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return file;
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Feed tab → "+" → text: the send screen wants text without media and stops at 180
     * characters; two big photos picked, compressed, uploaded to the object store, the post created
     * on the server, the screen closed and the feed page refreshed.
     */
    @Test
    public void feedTabAndSendImagePost() throws Exception {
        Activity main = StartApp.start();
        signIn(main);
        StatusFragment feed = openFeedTab(main);
        final WebView page = feed.webView;
        // The feed tab's web view must have loaded the status page URL.
        assertEquals(ShareConstants.STATUS_PAGE_URL, shadowOf(page).getLastLoadedUrl());
        // The server's post count before sending; after a send it must be exactly one higher.
        int posts = get("/statuses").getAsJsonArray("data").size();

        // the history button: the user's own posts in the web screen
        idle(1);
        // The left header button opens the user's history page in WebActivity.
        feed.headerLayout.getLeftTxtButton().performClick();
        android.content.Intent history = SignInTest.awaitStarted(main, com.welvinor.module_common.activity.WebActivity.class);
        assertEquals(ShareConstants.STATUS_HISTORY_URL, history.getStringExtra("url"));

        // "+" in the header: the post-type chooser, then "text"
        android.support.v4.app.DialogFragment chooser = openChooser(main, feed);
        assertNotNull(chooser);
        chooser.getDialog().findViewById(com.welvinor.module_status.R.id.tv_post).performClick();
        StatusSendActivity send = SignInTest.next(main, StatusSendActivity.class);

        // no text and no media: nothing is sent
        idle(1);
        // With no text and no media the send button only shows the empty prompt, and the server's
        // count stays the same.
        click(send, com.welvinor.module_base.R.id.header_layout_right_text_button);
        assertEquals(send.getString(com.welvinor.module_status.R.string.status_send_content_empty_prompt),
                ShadowToast.getTextOfLatestToast());
        assertEquals(posts, get("/statuses").getAsJsonArray("data").size());

        // at most 180 characters
        EditText content = (EditText) send.findViewById(com.welvinor.module_status.R.id.et_content);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 180; i++) {
            longText.append('a');
        }
        // The field is filled to 180 characters, then one more is inserted at the end; the length
        // staying 180 shows the input refuses it.
        content.setText(longText);
        content.setSelection(180);
        content.getText().insert(180, "b");
        assertEquals(180, content.getText().length());
        // The counter reads length over limit, here 180/180.
        assertEquals("180/180", text(send.getWindow().getDecorView(), com.welvinor.module_status.R.id.tv_number));
        // Text that will be checked on the server after sending.
        content.setText("Two pictures");

        // the "+" cell opens the picker; it hands back two big photos, a JPEG and a PNG
        File first = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "one.jpg");
        File second = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "two.png");
        // 3000x2000 and 2000x3000 images, each of which writeNoiseImage asserts is over 100 KB.
        writeNoiseImage(first, 3000, 2000, Bitmap.CompressFormat.JPEG);
        writeNoiseImage(second, 2000, 3000, Bitmap.CompressFormat.PNG);
        RecyclerView grid = (RecyclerView) send.findViewById(com.welvinor.module_status.R.id.rv_imgs);
        layout(send);
        // The grid's only cell before picking is the add cell, which opens the picker for result.
        grid.getChildAt(0).performClick();
        IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        List<LocalMedia> chosen = new ArrayList<>();
        chosen.add(new LocalMedia(first.getPath(), 0, 1, "image/jpeg"));
        chosen.add(new LocalMedia(second.getPath(), 0, 1, "image/png"));
        // The picker's answer is built with PictureSelector.putIntentResult, so the send screen
        // reads it as a real pick.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen));
        layout(send);
        // Three cells: the two photos plus the add cell.
        assertEquals(3, grid.getAdapter().getItemCount());

        // send: compressed, uploaded, created, closed, the feed refreshed
        idle(1);
        click(send, com.welvinor.module_base.R.id.header_layout_right_text_button);
        // The screen closes only after compressing, uploading and creating the post.
        await(send::isFinishing);
        // The test takes the first entry of the list as the new post.
        JsonObject post = get("/statuses").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(posts + 1, get("/statuses").getAsJsonArray("data").size());
        assertEquals("Two pictures", post.get("content").getAsString());
        JsonArray images = post.getAsJsonObject("images").getAsJsonArray("data");
        assertEquals(2, images.size());
        for (int i = 0; i < 2; i++) {
            String key = images.get(i).getAsJsonObject().get("url").getAsString();
            // Images keep their order and file type: .jpg first, .png second.
            assertTrue(key, key.endsWith(i == 0 ? ".jpg" : ".png"));
            // Each image key is fetched from the server's /hydrus-public/ path, where the upload
            // was stored.
            HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + "/hydrus-public/" + key).openConnection();
            assertEquals(200, http.getResponseCode());
            byte[] bytes = readAll(http.getInputStream());
            Bitmap uploaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The upload is scaled so its longer side is 1280; for example, 3000x2000 becomes
            // about 1280x853.
            assertEquals(1280, Math.max(uploaded.getWidth(), uploaded.getHeight()));
            // Each upload must be smaller than its source file.
            assertTrue(bytes.length < (i == 0 ? first : second).length());
        }
        // After the send, the feed page is refreshed by loading a javascript URL.
        await(() -> "javascript:statusRefresh()".equals(shadowOf(page).getLastLoadedUrl()));
    }

    /**
     * A post's detail page (a feed link to /statuses/{id}): a comment from the editor reaches the
     * server and the page is called back (an empty one sends nothing); "more" offers delete to the
     * owner, which deletes the post on the server, closes the page and refreshes the feed.
     */
    @Test
    public void postDetailCommentAndDelete() throws Exception {
        Activity main = StartApp.start();
        signIn(main);
        StatusFragment feed = openFeedTab(main);
        // The post is created over HTTP, not through the UI, so the detail page has a known id
        // owned by this user.
        long id = post("content=Mine").getAsJsonObject("data").get("id").getAsLong();
        // This user's id is sent in the showStatus call below so the page marks the post as the
        // user's own.
        long userId = SessionManager.getInstance().getUserInfo().getId();

        // a link to a post opens the post's own screen
        Router.getInstance().build("/common/web/activity")
                .withString("url", AppConstants.appBaseUrl + "/statuses/" + id).navigation(main);
        final StatusDetailWebActivity detail = SignInTest.next(main, StatusDetailWebActivity.class);
        assertEquals(AppConstants.appBaseUrl + "/statuses/" + id, shadowOf(detail.webView).getLastLoadedUrl());

        // the page asks for the comment editor; an empty comment sends nothing
        JsTools page = new JsTools(detail, detail.webView);
        // The callback name set here comes back later as javascript:commentDone() once a comment
        // is saved.
        String openComment = "{\"function\":\"openComment\",\"args\":{\"status_id\":" + id + "},\"callback\":\"commentDone\"}";
        page.async(openComment);
        await(StatusTest::editorShown);
        Dialog editor = ShadowDialog.getLatestDialog();
        // Sending an empty editor closes it without any request, and the comment count stays at 0.
        editor.findViewById(com.welvinor.module_status.R.id.btn_send).performClick();
        idle(1);
        assertTrue(!editor.isShowing());
        assertEquals(0, get("/statuses/" + id).getAsJsonObject("data").get("comment_count").getAsInt());

        // a blank comment: the server refuses it; its message, and the callback's own failure text
        page.async(openComment);
        await(StatusTest::editorShown);
        editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(com.welvinor.module_status.R.id.et_content)).setText("   ");
        editor.findViewById(com.welvinor.module_status.R.id.btn_send).performClick();
        // showedToast looks at every toast shown so far, so both the server's message and the
        // failure text must have appeared, in any order.
        await(() -> ShadowToast.showedToast("The content field is required.")
                && ShadowToast.showedToast(detail.getString(com.welvinor.module_status.R.string.common_btn_failure)));
        assertEquals(0, get("/statuses/" + id).getAsJsonObject("data").get("comment_count").getAsInt());

        // a comment: on the server, then the page's callback
        page.async(openComment);
        await(StatusTest::editorShown);
        editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(com.welvinor.module_status.R.id.et_content)).setText("Nice one");
        editor.findViewById(com.welvinor.module_status.R.id.btn_send).performClick();
        // The callback runs only after the server has accepted the comment, so the count is 1 when
        // it does.
        await(() -> "javascript:commentDone()".equals(shadowOf(detail.webView).getLastLoadedUrl()));
        assertEquals(1, get("/statuses/" + id).getAsJsonObject("data").get("comment_count").getAsInt());

        // "more": no WeChat here, so e-mail and SMS; e-mail goes to the mail app with the link
        idle(1);
        // Before the page says whose post it is, more opens the share dialog.
        click(detail, com.welvinor.module_base.R.id.header_layout_right_text_button);
        Dialog sharing = ShadowDialog.getLatestDialog();
        RecyclerView targets = (RecyclerView) sharing.findViewById(com.welvinor.module_status.R.id.rv_share);
        layoutDialog(sharing);
        // Two share targets, with e-mail first.
        assertEquals(2, targets.getAdapter().getItemCount());
        assertEquals(detail.getString(com.welvinor.module_status.R.string.status_share_item_email),
                text(targets.getChildAt(0), com.welvinor.module_status.R.id.tv_title));
        targets.getChildAt(0).performClick();
        // E-mail sends a SENDTO intent with a mailto address and the share URL in its text.
        android.content.Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(android.content.Intent.EXTRA_TEXT).contains(ShareConstants.DEFAULT_SHARE_URL));
        idle(1);
        assertTrue(!sharing.isShowing());

        // the page tells whose post it is; "more" then offers delete
        JsBridgeHandler.handleJsPrompt(detail, "{\"type\":\"JSbridge\",\"function\":\"showStatus\",\"args\":{\"id\":"
                + id + ",\"user\":{\"id\":" + userId + "}}}", new JsPromptResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult result) {
                    }
                }));
        idle(1);
        click(detail, com.welvinor.module_base.R.id.header_layout_right_text_button);
        Dialog operations = ShadowDialog.getLatestDialog();
        assertTrue(operations.isShowing());
        assertNotNull(operations.findViewById(com.welvinor.module_status.R.id.rv_operation));
        RecyclerView rows = (RecyclerView) operations.findViewById(com.welvinor.module_status.R.id.rv_operation);
        layoutDialog(operations);
        // Two operations, delete first and report second, as checked below.
        assertEquals(2, rows.getAdapter().getItemCount());

        // report: the post's report page in the web screen
        assertEquals(detail.getString(com.welvinor.module_status.R.string.status_dialog_status_operation_item_title_report),
                text(rows.getChildAt(1), com.welvinor.module_status.R.id.tv_title));
        rows.getChildAt(1).performClick();
        android.content.Intent report = SignInTest.awaitStarted(detail, com.welvinor.module_common.activity.WebActivity.class);
        // Report opens the post's report page in WebActivity.
        assertEquals(AppConstants.appBaseUrl + "/report/status/" + id, report.getStringExtra("url"));
        idle(1);
        click(detail, com.welvinor.module_base.R.id.header_layout_right_text_button);
        operations = ShadowDialog.getLatestDialog();
        rows = (RecyclerView) operations.findViewById(com.welvinor.module_status.R.id.rv_operation);
        layoutDialog(operations);
        View delete = rows.getChildAt(0);
        assertEquals(detail.getString(com.welvinor.module_status.R.string.status_dialog_status_operation_item_title_delete),
                text(delete, com.welvinor.module_status.R.id.tv_title));
        // Delete asks for confirmation; in that dialog the negative button confirms.
        delete.performClick();
        idle(1);
        ShadowDialog.getLatestDialog().findViewById(com.welvinor.module_status.R.id.negativeButton).performClick();
        await(detail::isFinishing);
        // Once deleted, the post returns 404 from the server.
        assertEquals(404, status("/statuses/" + id));
        await(() -> "javascript:statusRefresh()".equals(shadowOf(feed.webView).getLastLoadedUrl()));
    }

    /** The comment editor is the dialog on top. */
    private static boolean editorShown() {
        // True only when the top dialog is showing and contains the send button, which marks it as
        // the comment editor.
        Dialog top = ShadowDialog.getLatestDialog();
        return top != null && top.isShowing() && top.findViewById(com.welvinor.module_status.R.id.btn_send) != null;
    }

    private static void layoutDialog(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        // The width is exactly 480 and the height at most 800, so the dialog keeps its own height,
        // which the layout call then uses.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
    }

    /** A POST of a form with the app's token. */
    private static JsonObject post(String form) throws Exception {
        // Posts the form to /statuses; the test fails unless the server answers 201, and the JSON
        // body is returned.
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + "/statuses").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(201, http.getResponseCode());
        return new JsonParser().parse(new String(readAll(http.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The HTTP status of a GET with the app's token. */
    private static int status(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        http.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
        // Unlike get, nothing is asserted here, so error codes such as 404 can be returned and
        // checked.
        return http.getResponseCode();
    }

    /** Bottom tab 3, the feed: its fragment once its page is loading. */
    private static StatusFragment openFeedTab(Activity main) throws Exception {
        // navigation_3 is the feed tab; the wait ends once the fragment, its web view and a loaded
        // URL all exist.
        main.findViewById(com.welvinor.module_main.R.id.navigation_3).performClick();
        await(() -> StatusFragment.current != null && StatusFragment.current.webView != null
                && shadowOf(StatusFragment.current.webView).getLastLoadedUrl() != null);
        return StatusFragment.current;
    }

    /** A JPEG of random pixels (so it stays big) of that size. */
    private static void writeNoiseImage(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        int[] pixels = new int[width * height];
        // Seeded with the width, so each size always gets the same pixels.
        Random random = new Random(width);
        for (int i = 0; i < pixels.length; i++) {
            // Opaque alpha plus a random 24-bit colour; such noise compresses poorly, so the file
            // stays above the 100 KB checked below.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            assertTrue(bitmap.compress(format, 90, out));
        }
        assertTrue(file.length() > 100 * 1024);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            // Reads until read returns 0 or less, and the try block closes the stream.
            for (int n; (n = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    /** Lays the screen out at 480x800 as a window would. */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exactly 480x800, so a RecyclerView creates the rows that fit and getChildAt has
        // something to return.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs what became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The phone sign-in of the app: chooser, phone number, the code the stand-in sent. */
    private static void signIn(Activity main) throws Exception {
        signIn(main, PHONE);
    }

    /** The same sign-in with another phone number (another user on the server). */
    private static void signIn(Activity main, String phone) throws Exception {
        // The same flow as SignInTest.signIn; it returns once the session has a user and a token.
        SignInTest.signIn(main, phone);
    }

    /** Unread notifications of the signed-in user on the server. */
    private static int unread() throws Exception {
        // Only pages 1 and 2 are read, which covers the twelve notifications
        // messagesPagesAndMarkAllRead expects.
        int count = 0;
        for (int page = 1; page <= 2; page++) {
            for (JsonElement n : get("/notifications?page=" + page).getAsJsonArray("data")) {
                JsonElement readAt = n.getAsJsonObject().get("read_at");
                // A notification counts as unread when read_at is missing or JSON null.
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
        // Any status other than 200 fails the test; the body is read byte by byte and parsed as a
        // JSON object.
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
