// Stand-in for Tencent X5's QbSdk (com.tencent.smtt, not served): no X5 kernel here, the system WebView is used.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * X5 kernel set-up: initX5Environment tells the callback the core is ready and that the X5 view
 * was not loaded (false), which makes web views fall back to the system kernel.
 */
public class QbSdk {

    private static boolean downloadWithoutWifi;

    /** Told when the kernel set-up ends. */
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /**
     * Calls both callbacks at once on the calling thread, where X5's QbSdk reports them after its
     * kernel set-up has run in the background.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static void setDownloadWithoutWifi(boolean enabled) {
        downloadWithoutWifi = enabled;
    }
}
