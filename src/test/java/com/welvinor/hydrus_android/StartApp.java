/*
 * Starts the app under Robolectric the way a launcher would and returns the screen the splash
 * hands over to. start brings up BackendServer, builds the launcher activity from the package's
 * launch intent, advances the clock 2 s so the splash can move on, then builds the activity it
 * started. freshStatics must run between tests, because Robolectric keeps the app's static state.
 * tree renders a view hierarchy as indented text for start_and_print.
 */
package com.welvinor.hydrus_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import app.common.ui.AppPreferences;
import app.common.ui.SessionManager;
import app.util.ClickUtils;

import backend.BackendServer;

/**
 * Starts the app as a launcher would, under Robolectric, against the backend stand-in (started on
 * a free local port, the app pointed at it through the system property hydrus.api.base): the
 * manifest's launcher activity (the splash), 2 s of its clock, then the screen it hands over to,
 * whose view tree is printed.
 * Run with: mvn -q test -Dtest=StartApp (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Launches the launcher activity and returns the activity it opens after the splash delay.
     */
    public static Activity start() throws Exception {
        // The value start returns is printed here, and StatusTest uses it as the base URL for its
        // own HTTP requests.
        System.out.println("Backend stand-in: " + BackendServer.start());
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the splash class is never
        // named in the test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name from the intent's component and narrowed to Activity; setup
        // then creates and resumes it.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Two seconds of looper time let the splash's delayed handover run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first activity the splash started is taken as the next screen; if it started none,
        // this is null and the following line fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Lets the main screen's posted startup work run before tests touch it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Robolectric keeps the app's statics from one test to the next: drops the session, the
     * preferences object (bound to an earlier application) and the click debounce's last click
     * time (read on an earlier test's clock, so the next clicks would count as repeats).
     */
    public static void freshStatics() {
        AppPreferences.instance = null;
        SessionManager.instance = null;
        try {
            // The field is private to ClickUtils, so it is reached by reflection; setLong with a
            // null target works because it is static, and 0 means no earlier click.
            Field lastClickTime = ClickUtils.class.getDeclaredField("lastClickTime");
            lastClickTime.setAccessible(true);
            lastClickTime.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            // Fails loudly if the field is renamed, instead of letting later clicks be ignored
            // without a clear cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * One line per view, indented two spaces per depth: class name, id, quoted text and a
     * visibility flag. For example, a visible TextView with id title under the root gives the
     * line: two spaces, android.widget.TextView id/title "Hi".
     */
    public static String tree(View view, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry, such as ones generated at runtime, make
                // getResourceEntryName throw, and the number is printed instead.
                sb.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                sb.append(" id=").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            // Any visibility other than VISIBLE or GONE is written as INVISIBLE.
            sb.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are rendered recursively with two more spaces of indent.
                sb.append(tree(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }

    @Test
    public void start_and_print() throws Exception {
        Activity activity = start();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.print(tree(activity.getWindow().getDecorView(), ""));
    }
}
