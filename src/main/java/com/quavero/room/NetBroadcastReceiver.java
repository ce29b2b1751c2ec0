/*
 * Acts only on CONNECTIVITY_ACTION broadcasts. It computes the state from the active network and
 * hands it to the listener in the static YSRoomInterfaceImpl.evevt; when no listener is set, the
 * broadcast is dropped.
 */
package com.quavero.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Hears connectivity changes and tells the room: -1 no network, 0 mobile, 1 Wi-Fi. */
public class NetBroadcastReceiver extends BroadcastReceiver {

    /** Hears the network state. */
    public interface NetEvevt {
        void onNetChange(int netMobile);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // Read once into a local, so the field changing between check and call cannot cause a null
        // call.
        NetEvevt listener = YSRoomInterfaceImpl.evevt;
        if (listener != null) {
            listener.onNetChange(netState(context));
        }
    }

    private static int netState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service, no active network or a network not yet connected all give -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected type other than Wi-Fi, not only mobile, gives 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
