/*
 * It has one abstract method, so a lambda can implement it.
 */
package com.quavero.room;

/** The outcome of starting or stopping a stream recording: 0 or an error code, and the file. */
public interface StreamRecordCallBack {
    void callback(int code, String fileName);
}
