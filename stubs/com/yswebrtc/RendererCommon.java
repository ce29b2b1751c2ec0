// Stand-in for the room SDK's renamed WebRTC RendererCommon (org.webrtc, native, not served): the scaling types.
package com.yswebrtc;

/** Shared renderer settings. */
public class RendererCommon {

    /** How a frame is fitted into its view. */
    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }
}
