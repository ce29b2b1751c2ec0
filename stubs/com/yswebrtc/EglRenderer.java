// Stand-in for the room SDK's renamed WebRTC EglRenderer (org.webrtc, native EGL, not served): its frame listener type.
package com.yswebrtc;

import android.graphics.Bitmap;

/** Draws frames with EGL. */
public class EglRenderer {

    /** Receives a drawn frame as a bitmap. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
