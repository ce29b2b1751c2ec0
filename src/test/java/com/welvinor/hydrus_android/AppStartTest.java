/*
 * Checks the app's start under Robolectric. StartApp.start() must land on the main screen with its
 * bottom navigation. A deep link to an unknown route must fall back to the main screen with a
 * toast. Two quick back presses must move the task back, a tap must select a tab, and ten taps on
 * the fifth tab must open a developer dialog. The tests drive the main looper by hand, and the
 * @After step tears down the ARouter singleton so each test routes from a fresh start.
 */
package com.welvinor.hydrus_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvinor.module_main.R;
import com.welvinor.module_main.activity.MainActivity;
import com.welvinor.module_main.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void resetRouter() {
        // ARouter's destroy only takes effect in debug mode, so debug is switched on first; this
        // lets the next test's start initialise the router again.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    @Test
    public void launcherOpensMainScreenWithFiveTabs() throws Exception {
        Activity activity = StartApp.start();
        assertTrue(activity instanceof MainActivity);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Five menu items, with the first one selected when the main screen opens.
        assertEquals(5, navigation.getMenu().size());
        assertEquals(R.id.navigation_1, navigation.getSelectedItemId());
    }

    @Test
    public void deepLinkToAnUnknownPageFallsBackToTheMainScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hydrus://app/nowhere/page"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Advances the paused main looper's clock by two seconds so that work the splash posts
        // with a delay up to that long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The unknown path must end on MainActivity. The latest toast must be the degrade
        // service's prompt, and the splash must be finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(splash.getString(com.welvinor.module_common.R.string.common_arouter_degrade_service_lost_prompt),
                ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsMovesTheTaskBack() throws Exception {
        MainActivity activity = (MainActivity) StartApp.start();
        activity.onBackPressed();
        // The first press alone must not move the task back.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // The clock has not moved since the first press, so this press falls inside the window
        // that the test name gives.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void tappingAnItemSelectsIt() throws Exception {
        MainActivity activity = (MainActivity) StartApp.start();
        activity.findViewById(R.id.navigation_3).performClick();
        // Runs the selection work the click posted before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_3, activity.navigation.getSelectedItemId());
        // mIndex is zero-based, so the third item gives 2.
        assertEquals(2, activity.mIndex);
    }

    @Test
    public void tenTapsOnTheFifthItemOpenTheDeveloperPrompt() throws Exception {
        MainActivity activity = (MainActivity) StartApp.start();
        // a device has been up for more than the 5 s window; Robolectric's clock starts near 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Nine clicks with no clock movement between them, so all fall in one window and no dialog
        // may show yet.
        for (int i = 0; i < 9; i++) {
            activity.findViewById(R.id.navigation_5).performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        // The tenth click is the one that opens the dialog; idle lets its posted show run.
        activity.findViewById(R.id.navigation_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.main_alert_dialog_developer_prompt_title), title.getText().toString());
    }
}
