// Stand-in for the Umeng SDK (served, but its bytecode fails verification under Robolectric and its push part needs native code and services).
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean initialized;
    public static boolean logEnabled;
    public static boolean encryptEnabled;
    public static boolean processEvent;

    /**
     * Only sets the flag: the context, device type and push secret are ignored, whereas Umeng's
     * init starts the SDK with them.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }
}
