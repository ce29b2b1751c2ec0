// Stand-in for the Umeng SDK (served, but its bytecode fails verification under Robolectric and its push part needs native code and services).
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Context;

/** No in-app message server: there is never a card to show, so the callback is told at once. */
public class InAppMessageManager {

    private static final InAppMessageManager instance = new InAppMessageManager();
    public boolean debugMode;

    public static InAppMessageManager getInstance(Context context) {
        return instance;
    }

    public void setInAppMsgDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void showCardMessage(Activity activity, String label, IUmengInAppMsgCloseCallback callback) {
        if (callback != null) callback.onClose();
    }
}
