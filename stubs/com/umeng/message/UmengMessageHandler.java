// Stand-in for the Umeng SDK (served, but its bytecode fails verification under Robolectric and its push part needs native code and services).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Receives push messages: custom ones and ones shown as notifications. */
public class UmengMessageHandler {

    /**
     * Entry point the push service calls for each arrived message: "custom" messages go to
     * dealWithCustomMessage, the others (shown as notifications) to dealWithNotificationMessage.
     */
    public void handleMessage(Context context, UMessage msg) {
        if ("custom".equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            dealWithNotificationMessage(context, msg);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /**
     * Posts no notification, whereas Umeng's default handler builds and shows one for the message.
     */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }
}
