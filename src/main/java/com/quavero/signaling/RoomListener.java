/*
 * An implementer must provide all seven events. Three lifecycle events carry no detail or a reason
 * text, two carry raw argument arrays, and two carry server messages.
 */
package com.quavero.signaling;

/** The signaling connection's events. */
public interface RoomListener {
    void onRoomConnected();

    void onRoomDisconnected(String reason);

    void onRoomConnectionLost();

    void onRoomReconnectAttempt(Object[] args);

    void onRoomConnectionError(Object[] args);

    /** A server event named in the listened methods. */
    void onRoomNotification(String method, Object[] args);

    /** The server's acknowledgement of an emitted event, with the event's tags. */
    void onRoomResponse(String event, Object[] args, Object roomid, Object userarg);
}
