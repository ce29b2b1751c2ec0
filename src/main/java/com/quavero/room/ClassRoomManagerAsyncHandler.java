/*
 * It has one abstract method, so a lambda can implement it.
 */
package com.quavero.room;

/** The outcome of an asynchronous room step: 0 or an error code, and its result. */
public interface ClassRoomManagerAsyncHandler {
    void onComplete(int code, Object result);
}
