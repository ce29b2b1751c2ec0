// Stand-in for the Umeng SDK (served, but its bytecode fails verification under Robolectric and its push part needs native code and services).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

/** Counts clicked and dismissed messages in memory. */
public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    private static final UTrack instance = new UTrack();
    public final List<UMessage> clicked = new ArrayList<>();
    public final List<UMessage> dismissed = new ArrayList<>();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clicked.add(msg);
    }

    public synchronized void trackMsgDismissed(UMessage msg) {
        dismissed.add(msg);
    }
}
