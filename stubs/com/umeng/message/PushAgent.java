// Stand-in for the Umeng SDK (served, but its bytecode fails verification under Robolectric and its push part needs native code and services).
package com.umeng.message;

import com.umeng.message.entity.UMessage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** No push server here: keeps the settings, handlers and aliases the app gives it. */
public class PushAgent {

    private static PushAgent instance;

    public final String registrationId = UUID.randomUUID().toString();
    public final Map<String, String> aliases = new HashMap<>();
    public UmengMessageHandler messageHandler;
    public UmengNotificationClickHandler clickHandler;
    public boolean enabled;
    public int displayNotificationNumber;
    public int muteDurationSeconds;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /**
     * The hours given are ignored, so nothing is held back, whereas Umeng's PushAgent keeps
     * notifications quiet in that window.
     */
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setMuteDurationSeconds(int seconds) {
        muteDurationSeconds = seconds;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * What the push service does when a message for this device arrives: hands it to the
     * registered message handler on a worker thread, as the SDK's callback IntentService does
     * (dropped while push is disabled).
     */
    public void deliver(final Context context, final UMessage msg) {
        if (!enabled || messageHandler == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                messageHandler.handleMessage(context, msg);
            }
        }, "UmengMessageCallbackHandlerService").start();
    }

    /**
     * What the push service does when the user taps the notification of a message: hands it to
     * the registered click handler on the main thread.
     */
    public void clickNotification(final Context context, final UMessage msg) {
        if (clickHandler == null) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                clickHandler.handleMessage(context, msg);
            }
        });
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void onAppStart() {
    }

    /**
     * The callback hears success at once on the calling thread; Umeng's PushAgent answers after
     * the push service has replied.
     */
    public void enable(IUmengCallback callback) {
        enabled = true;
        if (callback != null) callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        if (callback != null) callback.onSuccess();
    }

    public synchronized void addAlias(String alias, String type, UTrack.ICallBack callback) {
        aliases.put(type, alias);
        if (callback != null) callback.onMessage(true, alias);
    }

    public synchronized void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean removed = alias.equals(aliases.get(type));
        if (removed) aliases.remove(type);
        if (callback != null) callback.onMessage(removed, alias);
    }
}
