/*
 * Callbacks that receive the broadcast Intent when the network connects, disconnects or turns
 * slow.
 */
package network;

import android.content.Intent;

/**
 * Told by ConnectionNetworkReceiver when the network connects, drops or is slow.
 */
public interface NetworkConnectionListener {

    void conn(Intent intent);

    void dissConn(Intent intent);

    void connSlow(Intent intent);
}
