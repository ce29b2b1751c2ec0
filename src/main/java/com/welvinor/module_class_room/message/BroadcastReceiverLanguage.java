/*
 * Listens only for phone-state broadcasts. When the phone rings or a call is taken, it stops
 * sending my voice and calls enableOtherAudio(true). When the line goes idle, it calls
 * enableOtherAudio(false) and turns my voice back on only when my publishState is 1 or 3. It then
 * refreshes the audio route.
 */
package com.welvinor.module_class_room.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;

import app.classroom.AudioRouteHelper;

/**
 * The class room's receiver of phone-state and locale broadcasts: a ringing or answered call
 * silences the room (my voice and the others'), the end of the call brings it back (my voice only
 * when I publish audio) on the current audio route. A locale change needs nothing here: the room
 * screen reads its texts when it shows them.
 */
public class BroadcastReceiverLanguage extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other action, a locale change included, returns here without touching the room.
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Ringing and off-hook are handled the same way, so a second broadcast within one call
        // just repeats the same two calls.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            YSRoomInterface.getInstance().enableSendMyVoice(false);
            YSRoomInterface.getInstance().enableOtherAudio(true);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // getMySelf may give null, for example outside a room, and then the voice is left off.
            RoomUser me = YSRoomInterface.getInstance().getMySelf();
            if (me != null && (me.publishState == 1 || me.publishState == 3)) {
                YSRoomInterface.getInstance().enableSendMyVoice(true);
            }
            YSRoomInterface.getInstance().enableOtherAudio(false);
            // The application context is passed so the helper does not hold on to the receiver's
            // short-lived context.
            AudioRouteHelper.updateAudioRoute(context.getApplicationContext());
        }
    }
}
