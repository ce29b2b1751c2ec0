// Stand-in for the Umeng SDK (served, but its bytecode fails verification under Robolectric and its push part needs native code and services).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Records page and session events in memory; nothing is sent anywhere. */
public class MobclickAgent {

    public enum PageMode { AUTO, MANUAL }

    public static PageMode pageMode = PageMode.AUTO;
    public static final List<String> events = new ArrayList<>();

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static synchronized void onPageStart(String page) {
        events.add("pageStart:" + page);
    }

    public static synchronized void onPageEnd(String page) {
        events.add("pageEnd:" + page);
    }

    public static synchronized void onResume(Context context) {
        events.add("resume:" + context.getClass().getSimpleName());
    }

    public static synchronized void onPause(Context context) {
        events.add("pause:" + context.getClass().getSimpleName());
    }

    public static void onProfileSignIn(String userId) {
        onProfileSignIn("_adhoc", userId);
    }

    public static synchronized void onProfileSignIn(String provider, String userId) {
        events.add("signIn:" + provider + ":" + userId);
    }

    public static synchronized void onProfileSignOff() {
        events.add("signOff");
    }
}
