// Stand-in for the room media engine's ICE candidate (native WebRTC engine, not served): plain data.
package com.quavero.media.entity;

/** One ICE candidate (as WebRTC's IceCandidate). */
public class YSIceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public YSIceCandidate(String sdp, String sdpMid, int sdpMLineIndex) {
        this.sdp = sdp;
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
