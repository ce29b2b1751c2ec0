// Stand-in for the room SDK's renamed WebRTC CameraEnumerationAndroid (org.webrtc with the vendor's orientation setting, native, not served): there is no camera to turn.
package com.yswebrtc;

/** Camera enumeration and the capture orientation the vendor added. */
public class CameraEnumerationAndroid {

    /** Sets the orientation frames are captured in. */
    public static void setCameraOrientation(int orientation) {
    }
}
