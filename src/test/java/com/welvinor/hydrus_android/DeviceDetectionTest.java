/*
 * Drives DeviceDetectionActivity under Robolectric through one long scenario, starting it from the
 * main screen with the ARouter route and checking each fragment's fields and the activity's
 * resultList after every step. device() gives the emulated hardware two cameras and half-second
 * sounds, and reset() clears that state and ARouter afterwards. Every route opening goes through
 * open(), which only captures the intent, so the test itself creates the activity once and later
 * hands further intents to the same instance with controller.newIntent. Permission prompts are
 * answered by grant(), and the main looper is idled around each action so posted work has run
 * before assertions.
 */
package com.welvinor.hydrus_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvinor.module_class_room.R;
import com.welvinor.module_class_room.activity.DeviceDetectionActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.devicedetection2.LoudspeakerDetectionFragment;
import app.devicedetection2.MicrophoneDetectionFragment;
import app.util.ClickUtils;
import devicedetection.CameraDetectionFragment;
import permission.PermissionHelper;

/**
 * Device detection opened from the main screen as the settings screen does: the pages answered
 * out of order (speaker, camera, microphone), the result dialog, "fix" and "complete".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDetectionTest.LoudMicrophone.class)
public class DeviceDetectionTest {

    /**
     * Path that ARouter must resolve to DeviceDetectionActivity; open() appends the "index" extra
     * that picks the starting page (0 camera, 1 speaker, 2 microphone).
     */
    private static final String ROUTE = "/room/device/detection/activity";

    /** The device's microphone hears a sound of peak amplitude 1000 (60 dB: six bars). */
    @Implements(MediaRecorder.class)
    public static class LoudMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            // The same value comes back on every poll, so the level stays steady and the test can
            // expect exactly six lit bars at any moment while recording.
            return 1000;
        }
    }

    /**
     * ClickUtils keeps the time of the last accepted click in a static; a value left by an earlier
     * test (on another clock) would drop the first taps here.
     */

    @Before
    public void device() throws Exception {
        StartApp.freshStatics();
        // a back camera 0 and a front camera 1; sounds play for half a second
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Ids 0 and 1 are the indices the camera page can open; the test later expects id 1 to be
        // the one opened, so the front camera is chosen by its facing.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // With this sensor orientation the test expects a preview display orientation of 90 on the
        // unrotated test screen.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // MediaInfo(500, 0) gives any data source a 500 ms duration and no preparation delay, so
        // the tone can be prepared and started without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void reset() throws Exception {
        StartApp.freshStatics();
        ShadowCamera.clearCameraInfo();
        // ARouter's destroy only acts in debug mode, so debug is switched on first; destroying it
        // lets the next test initialise the router again.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    private static void idle() {
        // The main looper is paused in this mode, so queued and delayed messages due within one
        // second run only here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(View view) {
        idle();
        // performClick returns false when the view has no click listener, so this assertion also
        // proves the button is wired.
        assertTrue(view.performClick());
        idle();
    }

    /** Opens the route with the index from the given activity and returns the intent started. */
    private static Intent open(Activity from, int index) throws Exception {
        ARouter.getInstance().build(ROUTE).withInt("index", index).navigation(from);
        // Navigating under Robolectric only records the started intent; the caller must build or
        // update the activity with it.
        return SignInTest.awaitStarted(from, DeviceDetectionActivity.class);
    }

    private static void grant(DeviceDetectionActivity activity, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Checks that the page really asked for this permission before answering it.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(permission));
        // Granting in the shadow application makes later permission checks pass; Robolectric never
        // calls back on its own, so the result is delivered by hand with the helper's request
        // code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, new String[]{permission},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView, which fails the test rather
        // than comparing against nothing.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesAnsweredOutOfOrderThenCompleted() throws Exception {
        Activity main = StartApp.start();
        // The flag starts false so the final assertion shows that "complete" is what sets it.
        assertFalse(AppPreferences.getInstance().isDeviceDetection());

        ActivityController<DeviceDetectionActivity> controller =
                Robolectric.buildActivity(DeviceDetectionActivity.class, open(main, 0)).setup();
        DeviceDetectionActivity detection = controller.get();
        idle();
        assertEquals(0, detection.viewPager.getCurrentItem());
        MagicIndicator tabs = (MagicIndicator) detection.findViewById(R.id.magic_indicator);
        assertEquals(Arrays.asList("Camera", "Speaker", "Microphone"), titles(tabs, false));
        // Index 0 highlights only the first tab, proving the extra selected the camera page.
        assertEquals(Arrays.asList("Camera"), titles(tabs, true));
        CameraDetectionFragment camera = (CameraDetectionFragment) detection.cameraFragment;
        LoudspeakerDetectionFragment speaker = (LoudspeakerDetectionFragment) detection.loudspeakerFragment;
        MicrophoneDetectionFragment microphone = (MicrophoneDetectionFragment) detection.microphoneFragment;

        // camera page: CAMERA is asked for; once granted the front camera opens and the preview
        // starts when the device has made the surface
        grant(detection, Manifest.permission.CAMERA);
        assertNotNull(camera.camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) shadowOf(camera.surfaceView)).getFakeSurfaceHolder();
        // The fake holder never reports surface creation itself, so each registered callback is
        // told directly; only then may the preview start.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowCamera shadowCamera = shadowOf(camera.camera);
        assertTrue(shadowCamera.isPreviewing());
        assertSame(holder, shadowCamera.getPreviewDisplay());
        assertEquals(90, shadowCamera.getDisplayOrientation());

        // opened again on the speaker page: the camera is given back
        controller.newIntent(open(detection, 1));
        idle();
        assertEquals(1, detection.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("Speaker"), titles(tabs, true));
        assertTrue(shadowCamera.isReleased());
        assertNull(camera.camera);

        // speaker page: the tone plays on the voice-call stream; slider and volume keys set it
        tap(speaker.btnPlay);
        assertTrue(speaker.mediaPlayer.isPlaying());
        // The tone must use STREAM_VOICE_CALL, the same stream the slider and volume keys act on
        // below.
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(speaker.mediaPlayer).getTheAudioStreamType());
        assertEquals(detection.getString(R.string.cr_device_detection_loudspeaker_btn_pause), speaker.btnPlay.getText().toString());
        AudioManager audio = (AudioManager) detection.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = speaker.volumeSeekBar;
        // The slider's range is the stream's maximum, so progress maps one to one onto volume
        // steps.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), volume.getMax());
        // A programmatic setProgress still reaches the listener, which writes the stream volume: 2
        // here reads back as 2.
        volume.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // true means the activity consumed the key; one step up takes the volume from 2 to 3, and
        // the slider follows it.
        assertTrue(detection.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(3, volume.getProgress());
        assertTrue(detection.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        idle();
        assertEquals(2, volume.getProgress());
        tap(speaker.rootView.findViewById(R.id.btn_yes));
        // resultList is indexed like the tabs (camera, speaker, microphone); the "yes" on the
        // speaker page sets only index 1.
        assertEquals(Arrays.asList(false, true, false), detection.resultList);

        // on to the microphone page, which asks for RECORD_AUDIO and then shows the level
        assertEquals(2, detection.viewPager.getCurrentItem());
        assertFalse(speaker.mediaPlayer.isPlaying());
        grant(detection, Manifest.permission.RECORD_AUDIO);
        assertTrue(microphone.isRecording);
        assertEquals(6, litBars(microphone));

        // opened again on the camera page: the preview comes back, the answer is "yes"
        controller.newIntent(open(detection, 0));
        idle();
        assertEquals(0, detection.viewPager.getCurrentItem());
        // Leaving the microphone page stops recording and unlights every bar: 6 before, 0 after.
        assertFalse(microphone.isRecording);
        assertEquals(0, litBars(microphone));
        assertTrue(shadowOf(camera.camera).isPreviewing());
        tap(camera.rootView.findViewById(R.id.btn_yes));
        // "yes" on the camera page advances to page 1 even though the speaker was already
        // answered, and sets index 0.
        assertEquals(1, detection.viewPager.getCurrentItem());
        assertEquals(Arrays.asList(true, true, false), detection.resultList);

        // and on the microphone page last: the answer "no" opens the result dialog
        controller.newIntent(open(detection, 2));
        idle();
        assertTrue(microphone.isRecording);
        tap(microphone.rootView.findViewById(R.id.btn_no));
        // "no" leaves index 2 false; all three answers now exist and the result dialog is found by
        // its tag.
        assertEquals(Arrays.asList(true, true, false), detection.resultList);
        DialogFragment dialog = (DialogFragment) detection.getSupportFragmentManager()
                .findFragmentByTag("DialogDeviceDetectionResultFragment");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        View result = dialog.getView();
        // The camera and speaker rows show their plain texts while the microphone row uses its
        // "_no" text, matching the stored answers true, true, false.
        assertEquals(detection.getString(R.string.cr_dialog_device_detection_result_camera), text(result, R.id.icon_camera));
        assertEquals(detection.getString(R.string.cr_dialog_device_detection_result_loudspeaker), text(result, R.id.icon_loudspeaker));
        assertEquals(detection.getString(R.string.cr_dialog_device_detection_result_microphone_no), text(result, R.id.icon_microphone));

        // "fix" opens the app's page of the system settings
        tap(result.findViewById(R.id.btn_fix));
        Intent settings = shadowOf(detection).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app by a "package:" URI built from the activity's
        // package name.
        assertEquals("package:" + detection.getPackageName(), settings.getDataString());

        // "complete" stores the flag and finishes
        tap(result.findViewById(R.id.btn_complete));
        assertTrue(detection.isFinishing());
        // The flag is checked both through AppPreferences and directly in the shared preferences
        // file, so it is known to be persisted and not only cached.
        assertTrue(AppPreferences.getInstance().isDeviceDetection());
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("hydrus_shared_info_application", Context.MODE_PRIVATE)
                .getBoolean("DEVICE_DETECTION_TAG", false));
    }

    /** The tab titles, or only the one drawn in the selected (theme) colour. */
    private static List<String> titles(View view, boolean selectedOnly) {
        List<String> titles = new ArrayList<>();
        // Title views are matched by type and reached depth-first, so the list follows the order
        // the tabs are laid out in.
        if (view instanceof SimplePagerTitleView) {
            TextView title = (TextView) view;
            int selected = ContextCompat.getColor(view.getContext(), R.color.theme_color);
            // Selection is read from the text colour: a title counts as selected only when it is
            // drawn in theme_color.
            if (!selectedOnly || title.getCurrentTextColor() == selected) {
                titles.add(title.getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles.addAll(titles(((ViewGroup) view).getChildAt(i), selectedOnly));
            }
        }
        // Views that are neither titles nor groups add nothing, so an indicator with no titles
        // gives an empty list.
        return titles;
    }

    private static int litBars(MicrophoneDetectionFragment microphone) {
        int lit = 0;
        // Each checked box is one lit level bar; amplitude 1000 gives 6.
        for (CheckBox bar : microphone.decibelBoxes) {
            if (bar.isChecked()) lit++;
        }
        return lit;
    }
}
