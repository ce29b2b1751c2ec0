/*
 * Chooses the room SDK's audio output from the headset state. With a wired headset plugged in, the
 * SDK's loudspeaker is turned off. Otherwise the loudspeaker is turned on and the platform
 * speakerphone is forced on. Exceptions are printed and swallowed, so a failed change leaves the
 * previous route as it was.
 */
package app.classroom;

import android.app.UiModeManager;
import android.content.Context;
import android.media.AudioManager;

import com.quavero.room.YSRoomInterface;

public class AudioRouteHelper {

    public static void updateAudioRoute(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
                if (isWiredHeadsetOn) {
                    YSRoomInterface.getInstance().useLoudSpeaker(false);
                } else {
                    YSRoomInterface.getInstance().useLoudSpeaker(true);
                    // On a TV device enableSpeakerphone returns at once, so only the SDK
                    // loudspeaker flag changes there.
                    enableSpeakerphone(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enableSpeakerphone(Context context) {
        // Television devices keep their audio route
        if(((UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == 4){
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // The speakerphone and volume are changed only while the speakerphone is off. If it is
            // already on, only the mode is set and the current volume is kept.
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(0, audioManager.getStreamMaxVolume(0), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
