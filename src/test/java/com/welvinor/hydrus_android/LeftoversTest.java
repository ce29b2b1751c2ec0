/*
 * Drives two small parts of the app under Robolectric: the main screen's HandlerMessageService,
 * fetched through the Router by its path, and FileLogger with LogCleaner writing into a temporary
 * folder. Every test starts and ends with StartApp.freshStatics, and the teardown also empties
 * FileLogger's static settings and destroys ARouter. The logger test depends on call order.
 * Logging before configure writes nothing. Configure fixes the folder, file name and tag. Two
 * cleanup runs, first with a failing reporter and then with a succeeding one, show which old logs
 * LogCleaner deletes and when.
 */
package com.welvinor.hydrus_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_main.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.common.ui.SessionManager;
import app.logging.FileLogger;
import app.logging.LogCleaner;
import report.LogReporter;
import router.Router;

/**
 * The classes brought in last: the main screen's message service that other screens reach by
 * route, and the file logger with its cleaner.
 */
@RunWith(RobolectricTestRunner.class)
public class LeftoversTest {

    /**
     * JUnit gives each test a new folder and deletes it afterwards, so log files from one run
     * never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void clean() throws Exception {
        StartApp.freshStatics();
    }

    @After
    public void reset() throws Exception {
        StartApp.freshStatics();
        // FileLogger keeps its folder, file and tag statically, so they are emptied here;
        // otherwise later tests would keep pointing at this test's deleted temporary folder.
        FileLogger.configure("", "", "");
        // ARouter's destroy only acts in debug mode, so debug is switched on first; destroying
        // lets the next test's start initialise routing again.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }


    @Test
    public void mainScreenServiceSwitchesTheMainScreensTab() throws Exception {
        // StartApp.start returns the launched screen, which must be the main activity for the
        // casts below.
        Activity main = StartApp.start();
        assertTrue(main instanceof MainActivity);
        ((MainActivity) main).setTabSelection(2);
        // Runs the work queued on the main looper by the selection before mIndex is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((MainActivity) main).mIndex);

        // This route resolves to a service object rather than a screen; navigation with the main
        // activity as context returns it, bound to that same activity.
        HandlerMessageService service = (HandlerMessageService) Router.getInstance().build("/main/activity/service").navigation(main);
        assertNotNull(service);
        assertSame(main, service.getFragmentActivity());
        // message 1 selects the first tab
        assertTrue(service.sendMessage(1));
        // The index moves from 2 back to 0 only after the looper runs, which shows that message 1
        // acted rather than an earlier state remaining.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((MainActivity) main).mIndex);
    }

    @Test
    public void fileLoggerWritesLinesAndTheCleanerReportsTheNewestOldLog() throws Exception {
        File dir = new File(tmp.getRoot(), "logs");
        // Before configure, log writes nothing and does not even create the folder.
        FileLogger.log("dropped before configure");
        assertFalse(dir.exists());

        FileLogger.configure(dir.getPath(), "20200102.log", "hydrus");
        FileLogger.log("first");
        FileLogger.logThrowable(new IllegalStateException("boom"));
        String written = new String(Files.readAllBytes(new File(dir, "20200102.log").toPath()), StandardCharsets.UTF_8);
        // Each line is the tag, a comma and a space, then the text; a throwable is written as its
        // toString, so the second line begins with the class name and message, and startsWith
        // allows more after it.
        assertTrue(written, written.startsWith("hydrus, first\nhydrus, java.lang.IllegalStateException: boom"));

        // Today's name uses the same yyyyMMdd pattern as the configured files, so the cleaner
        // treats it as the current log and leaves it.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
        assertTrue(new File(dir, "20200101.log").createNewFile());
        assertTrue(new File(dir, today).createNewFile());

        // a failed report keeps the newest old log, the older ones go; today's log is never touched
        final List<String> reports = new ArrayList<>();
        // runCleanup is called directly, and the assertions follow at once, so the reports are
        // already in the list when it returns.
        LogCleaner.runCleanup(new LogCleaner(dir.getPath(), new LogReporter() {
            @Override
            public boolean report(String json) {
                reports.add(json);
                return false;
            }
        }));
        // Of the two old logs only the newer, 20200102.log, is reported, with its absolute path as
        // the "error" field; 20200101.log is deleted without a report.
        assertEquals(1, reports.size());
        JSONObject report = new JSONObject(reports.get(0));
        assertEquals(new File(dir, "20200102.log").getAbsolutePath(), report.getString("error"));
        assertEquals(Arrays.asList("20200102.log", today), sorted(dir.list()));

        // once delivered it goes too
        LogCleaner.runCleanup(new LogCleaner(dir.getPath(), new LogReporter() {
            @Override
            public boolean report(String json) {
                reports.add(json);
                // Returning true counts as delivered, so the reported log is deleted on this
                // second run and only today's remains.
                return true;
            }
        }));
        assertEquals(2, reports.size());
        assertEquals(Arrays.asList(today), sorted(dir.list()));
    }

    /**
     * File.list gives no order, so the names are copied and sorted before they are compared with a
     * fixed list.
     */
    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        java.util.Collections.sort(list);
        return list;
    }
}
