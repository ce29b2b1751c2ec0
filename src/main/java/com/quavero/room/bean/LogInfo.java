/*
 * Public fields only; filter starts at 0 and isOutPutLogcat at false.
 */
package com.quavero.room.bean;

/** How the SDK logs: the lowest level written, the log folder and whether logcat gets a copy. */
public class LogInfo {
    public int filter;
    public String logFilePath;
    public boolean isOutPutLogcat;
}
