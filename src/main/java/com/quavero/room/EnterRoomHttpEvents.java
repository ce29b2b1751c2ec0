/*
 * Receives the outcome of an asynchronous enter-room HTTP request and moves it to the UI thread: a
 * reply goes to ResponseHandlerTask and an error goes to ErrorRetryTask. The stored request
 * arguments let those tasks retry the request or configure the room.
 */
package com.quavero.room;

import com.quavero.utils.AsyncHttpURLConnection;

import java.util.Map;

public class EnterRoomHttpEvents implements AsyncHttpURLConnection.AsyncHttpEvents {
    public final YSRoomInterfaceImpl room;
    public final String host;
    public final int port;
    public final Map params;
    public final ClassRoomManagerAsyncHandler onComplete;
    public final boolean isTestSpeed;

    public EnterRoomHttpEvents(YSRoomInterfaceImpl room, String host, int port, Map params, ClassRoomManagerAsyncHandler onComplete, boolean isTestSpeed){
        this.room = room;
        this.host = host;
        this.port = port;
        this.params = params;
        this.onComplete = onComplete;
        this.isTestSpeed = isTestSpeed;
    }

    @Override
    public void onHttpComplete(final String response) {
        // Any reply resets the retry backoff. If the room is being left, the reply is dropped and
        // onComplete is never called.
        room.entryroomDelay = 0;
        if(room.isLeaveRoom){
            room._status = 0;
        }else{
            YSRoomInterfaceImpl.RunOnUIThread(new ResponseHandlerTask(this, response));
        }
    }

    @Override
    public void onHttpError(final String errorMessage) {
        YSRoomInterfaceImpl.RunOnUIThread(new ErrorRetryTask(this, errorMessage));
    }
}
