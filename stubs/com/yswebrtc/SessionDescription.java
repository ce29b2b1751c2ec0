// Stand-in for the room SDK's renamed WebRTC SessionDescription (org.webrtc, native, not served): plain data.
package com.yswebrtc;

/** An SDP offer or answer. */
public class SessionDescription {

    /** Kind of description. */
    public enum Type {
        OFFER, PRANSWER, ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
