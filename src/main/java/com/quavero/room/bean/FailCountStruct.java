/*
 * Mutable holder that pairs a failure count with a peer id and a stream id, exposed both as public
 * fields and through matching getters and setters.
 */
package com.quavero.room.bean;

public class FailCountStruct
{
    public int failCount;
    public String peerid;
    public String streamid;

    public int getFailCount() {
        return failCount;
    }

    public String getPeerid() {
        return peerid;
    }

    public String getStreamid() {
        return streamid;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setPeerid(String peerid) {
        this.peerid = peerid;
    }

    public void setStreamid(String streamid) {
        this.streamid = streamid;
    }
};
