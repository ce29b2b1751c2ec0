// Stand-in for the room SDK's wrapper of Tencent Mars xlog (native, not served): logs go to android.util.Log.
package com.quavero.utils;

import android.util.Log;

import com.quavero.room.bean.LogInfo;

/** Sets up the SDK's log output. */
public class XlogUtil {

    private static final String TAG = "XlogUtil";

    /** Log lines go to logcat; the folder and level are only reported. */
    public static void initXlog(LogInfo logInfo) {
        if (logInfo == null) {
            return;
        }
        Log.i(TAG, "log level " + logInfo.filter + ", folder " + logInfo.logFilePath + ", logcat " + logInfo.isOutPutLogcat);
    }
}
