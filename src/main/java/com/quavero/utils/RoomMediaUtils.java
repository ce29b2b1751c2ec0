/*
 * Checks the runtime grants for recording audio and for the camera through one helper that
 * compares checkCallingOrSelfPermission with PERMISSION_GRANTED.
 */
package com.quavero.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the app may use the microphone and the camera. */
public class RoomMediaUtils {

    public static boolean checkAudioPermission(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    /** The camera permission is granted (whether a camera is there is the media engine's answer). */
    public static boolean isCameraUseable(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    /**
     * A null context reads as not granted rather than throwing.
     */
    private static boolean granted(Context context, String permission) {
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
