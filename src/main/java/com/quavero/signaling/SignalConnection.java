/*
 * Wraps a socket.io client connection to a signaling server and forwards its traffic to a
 * RoomListener. connect builds the socket, optionally with the TLS OkHttpClient prepared once at
 * class load, and registers a ListenerEx for each name in methods; incoming events pass through
 * onRecMsg, which maps lifecycle events to dedicated listener callbacks. Outgoing messages carry
 * an AckEx whose room id and user argument come back through onResponse to onRoomResponse.
 * reconnect_reported is shared state that limits lost-connection reports to one per connection.
 */
package com.quavero.signaling;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import logging.YSLogger;

public class SignalConnection {
    public String m_strUrl;
    public Socket m_io, socket;
    public String[] methods;

    public RoomListener listener = null;

    public boolean reconnect_reported;
    public  boolean userScureSocket = false;

    public static final String TAG = "SignalConnection";


    public SignalConnection(String url, String[] methods, RoomListener listener, boolean userScureSocket) {
        this.m_strUrl = url;
        this.listener = listener;
        this.methods = methods;
        this.userScureSocket = userScureSocket;
    }

    public static OkHttpClient sOkHttpClient = null;

    static {
        try {
            prepareOkHttpClient();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads a JKS keystore from a path relative to the working directory and uses it both as the
     * client key source and as the trust store. Only certificates that chain to its entries are
     * accepted, and hostname checks go to the JVM's default HttpsURLConnection verifier.
     */
    public static void prepareOkHttpClient() throws GeneralSecurityException, IOException {
        KeyStore ks = KeyStore.getInstance("JKS");
        File file = new File("src/test/resources/keystore.jks");
        ks.load(new FileInputStream(file), "password".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "password".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        tmf.init(ks);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        sOkHttpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .sslSocketFactory(context.getSocketFactory(), (X509TrustManager)tmf.getTrustManagers()[0])
                .build();
    }

    public void close() {
        if (this.m_io != null)
            this.m_io.close();
    }

    /**
     * Does nothing while already connected. Otherwise it clears reconnect_reported so the next
     * loss is reported, and builds a websocket-only socket with automatic reconnection. forceNew
     * false lets socket.io reuse a manager already open for the same URL.
     */
    public void connect() {
        if (this.connected())
            return;

        this.reconnect_reported = false;

        IO.Options opt = new IO.Options();
        if (this.userScureSocket) {
            opt.callFactory = sOkHttpClient;
            opt.webSocketFactory = sOkHttpClient;
        }

        opt.transports = new String[] { "websocket" };
        opt.forceNew = false;
        opt.reconnection = true;

        try {
            this.m_io = IO.socket(m_strUrl, opt);
            YSLogger.log( "connect = url = " + m_strUrl + " opt = " + opt.toString(), TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());

        } catch (URISyntaxException e) {
            // A malformed URL surfaces as an unchecked exception and leaves m_io unchanged.
            throw new RuntimeException(e);
        }

        // Only event names listed in methods are handled, so connect, disconnect and the other
        // lifecycle events reach the listener only if they appear in that array. Handlers are
        // attached before connecting so that early events are caught.
        for (int i=0; i<this.methods.length; i++)
            m_io.on(this.methods[i], new ListenerEx(this.methods[i], this.onRecMsg));

        m_io.connect();
    }

    public boolean connected() {

        if (this.m_io != null)
            return this.m_io.connected();

        return false;
    }

    public void disconnect() {
        if (this.m_io != null)
            this.m_io.disconnect();
    }

    /**
     * Emits msg with param as its argument list and an ack that reports the reply through
     * onRoomResponse with roomid and a null user argument. Nothing is sent before connect has
     * created the socket.
     */
    public void sendMessage(String msg, Object roomid, Object... param) {
        if (this.m_io != null)
            m_io.emit(msg, param, new AckEx(msg, roomid, null, this.onResponse));
    }

    public void sendMessageWithArg(String msg, Object roomid, Object userarg, Object... param) {
        if (this.m_io != null) {
            m_io.emit(msg, param, new AckEx(msg, roomid, userarg, this.onResponse));
        }
    }

    public class ListenerEx implements Emitter.Listener {
        public final String event;
        public final SignalCall fn;

        public ListenerEx(String event, SignalCall fn) {
            this.event = event;
            this.fn = fn;
        }

        @Override
        public void call(Object... args) {
            this.fn.call(this.event, args);
        }

    }

    public interface SignalCall {
        void call(String event, Object... args);
    }

    /**
     * connect and disconnect clear reconnect_reported, while connect_error, connect_timeout and
     * error share one error callback. Any other event goes to onRoomNotification, and every event
     * is dropped while listener is null.
     */
    public SignalCall onRecMsg = new SignalCall() {
        public void call(String event, Object... args) {
            if (listener != null) {
                if (event == "connect") {
                    reconnect_reported = false;
                    listener.onRoomConnected();
                } else if (event == "disconnect") {
                    reconnect_reported = false;
                    // Only the first argument is forwarded, converted with String.valueOf, so a
                    // null arrives as "null".
                    listener.onRoomDisconnected(String.valueOf(args[0]));
                } else if (event == "reconnect") {
                    // report a lost connection only once until connected again
                    if (reconnect_reported == false) {
                        reconnect_reported = true;
                        listener.onRoomConnectionLost();
                    }
                } else if (event == "reconnect_attempt") {
                    listener.onRoomReconnectAttempt(args);
                } else if (event == "connect_error" || event == "connect_timeout" || event == "error") {
                    listener.onRoomConnectionError(args);
                } else
                    listener.onRoomNotification(event, args);
            }
        }
    };

    /**
     * Binds the event name, room id and user argument of one emit to its ack, so the reply
     * callback can tell which request it answers.
     */
    public class AckEx implements Ack {
        public final Object roomid;
        public final Object userarg;
        public final String event;
        public final SignalAck fn;

        public AckEx(String event, Object rid, Object uid, SignalAck fn) {
            this.event = event;
            this.roomid = rid;
            this.fn = fn;
            this.userarg = uid;
        }

        @Override
        public void call(Object... args) {
            fn.call(this.event, args, this.roomid, this.userarg);
        }
    }

    public static interface SignalAck {
        void call(String event, Object[] args, Object roomid, Object userarg);
    }
    public SignalAck onResponse = new SignalAck() {
        public void call(String event, Object[] args, Object roomid, Object userarg) {
            if (SignalConnection.this.listener != null)
                SignalConnection.this.listener.onRoomResponse(event, args, roomid, userarg);
        }
    };

}
