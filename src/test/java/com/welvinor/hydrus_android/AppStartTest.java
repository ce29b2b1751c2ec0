package com.welvinor.hydrus_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvinor.module_main.R;
import com.welvinor.module_main.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void resetRouter() {
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    @Test
    public void launcherOpensMainScreenWithFiveTabs() throws Exception {
        Activity activity = StartApp.start();
        assertTrue(activity instanceof MainActivity);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(5, navigation.getMenu().size());
        assertEquals(R.id.navigation_1, navigation.getSelectedItemId());
    }

    @Test
    public void tappingAnItemSelectsIt() throws Exception {
        MainActivity activity = (MainActivity) StartApp.start();
        activity.findViewById(R.id.navigation_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_3, activity.navigation.getSelectedItemId());
        assertEquals(2, activity.mIndex);
    }

    @Test
    public void tenTapsOnTheFifthItemOpenTheDeveloperPrompt() throws Exception {
        MainActivity activity = (MainActivity) StartApp.start();
        // a device has been up for more than the 5 s window; Robolectric's clock starts near 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 9; i++) {
            activity.findViewById(R.id.navigation_5).performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.navigation_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.main_alert_dialog_developer_prompt_title), title.getText().toString());
    }
}
