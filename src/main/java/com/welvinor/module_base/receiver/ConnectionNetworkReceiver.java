/*
 * Listens for system connectivity-change broadcasts and reports each one to a
 * NetworkConnectionListener. register and unregister attach and detach the receiver through the
 * stored context, and onReceive does the work for every broadcast. onReceive scans the network
 * list for a connected entry and notes any slow mobile entry along the way. It then calls conn or
 * dissConn, and afterwards connSlow with a toast when a slow entry was seen.
 */
package com.welvinor.module_base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.welvinor.module_base.R;
import com.welvinor.module_base.utils.MyApplication;

import network.NetworkConnectionListener;

import toast.ToastUtils;

public class ConnectionNetworkReceiver extends BroadcastReceiver {

    /**
     * Only register and unregister use this context; onReceive uses the context the system passes
     * in.
     */
    public Context context;
    public NetworkConnectionListener listener;
    public boolean updateChecked;

    public ConnectionNetworkReceiver(Context context,NetworkConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null context means the receiver is never registered, so no callbacks arrive.
     */
    public void register() {

        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, intentFilter);
        }
    }

    /**
     * Android rejects unregistering a receiver that is not registered, so call this only after a
     * register that had a non-null context.
     */
    public void unregister() {

        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isSlow = false;
        boolean connected = false;
        // Without a ConnectivityManager no listener method is called for this broadcast.
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    NetworkInfo networkInfo = info[i];
                    // The slow check runs before the connected check, so a connected GPRS entry is
                    // still flagged. The loop stops at the first connected entry, so later entries
                    // are never checked for slowness.
                    if (networkInfo != null) {
                        // A mobile connection on GPRS, CDMA or EDGE counts as slow
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
                                    || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
                                    || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                                isSlow = true;
                            }
                        }
                        if (networkInfo.isConnected()) {
                            connected = true;
                            break;
                        }
                    }

                }
            }
            // Exactly one of conn or dissConn runs per broadcast, and each receives the original
            // intent.
            if (connected) {
                listener.conn(intent);
            } else {
                listener.dissConn(intent);
            }
            // connSlow is reported in addition to conn or dissConn and after it, so a listener may
            // see both for one broadcast.
            if (isSlow) {
                ToastUtils.make(MyApplication.getInstance().getApplicationContext(),
                        MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.response_code_network_available_slow)).show();
                listener.connSlow(intent);
            }
        }
    }


}
