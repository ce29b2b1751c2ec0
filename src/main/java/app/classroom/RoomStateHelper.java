/*
 * Answers questions about the local user's room state. It checks whether a recent kick-out, read
 * from the KickOutPersonInfo preferences, should block re-entry, and whether the SDK's own user
 * currently has audio or video. It also checks whether this app process holds the microphone and
 * camera permissions. The helper keeps no state apart from its single instance.
 */
package app.classroom;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.welvinor.module_base.utils.MyApplication;

public class RoomStateHelper {

    public static RoomStateHelper instance;

    /**
     * The whole lookup runs under the class lock, so the null check and the creation happen as one
     * step.
     */
    public static RoomStateHelper getInstance() {
        synchronized (RoomStateHelper.class) {
            if (instance == null) {
                instance = new RoomStateHelper();
            }
            return instance;
        }
    }



    // True if the user was kicked out of this same room within the last three minutes
    public boolean isKickedOut(Context context, String roomNumber) {
        SharedPreferences preferences = context.getSharedPreferences("KickOutPersonInfo", Context.MODE_PRIVATE);
        String savedRoomNumber = preferences.getString("RoomNumber", null);
        // A missing Time reads as 0, which makes the age far exceed the window. For saved
        // kick-outs, one stored 120000 ms ago passes and one stored 180001 ms ago does not, since
        // the limit is 180000 ms.
        Long time = preferences.getLong("Time", 0);
        return !TextUtils.isEmpty(savedRoomNumber) && savedRoomNumber.equals(roomNumber) &&
                (System.currentTimeMillis() - time) <= 3 * 60 * 1000;
    }

    public boolean isAudioOn() {
        RoomUser mySelf = YSRoomInterface.getInstance().getMySelf();
        // Both audio and video checks read false while the SDK has no local user.
        return mySelf != null && mySelf.hasAudio;
    }

    public boolean isVideoOn() {
        RoomUser mySelf = YSRoomInterface.getInstance().getMySelf();
        return mySelf != null && mySelf.hasVideo;
    }

    /** True when the app may record audio. */
    public boolean hasMicrophonePermission() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    /** True when the app may use the camera. */
    public boolean hasCameraPermission() {
        return isGranted(Manifest.permission.CAMERA);
    }

    private boolean isGranted(String permission) {
        Context context = MyApplication.getInstance();
        // Checking against this process's pid and uid gives this app's grant state. Without an
        // application instance the answer is false.
        return context != null && context.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
