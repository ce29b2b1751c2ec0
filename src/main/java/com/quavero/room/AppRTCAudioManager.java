/*
 * Keeps the call audio route while running. start saves the current mode and speakerphone setting,
 * enters communication mode and listens for headset plug broadcasts, and stop restores the saved
 * values. Each update picks the wired headset if one is in, else the default device. It tells the
 * listener only when the pick changes.
 */
package com.quavero.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The room's audio route (after WebRTC's AppRTC demo): while started the phone is in call mode
 * and plays through the wired headset when one is in, else through the chosen default device.
 */
public class AppRTCAudioManager {

    /** Where the sound goes. */
    public enum AudioDevice {
        /**
         * getAudioDevices never lists BLUETOOTH or NONE; NONE is the selection while stopped.
         */
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    /** Hears route changes. */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private boolean running;
    /**
     * Stays MODE_INVALID until the first start saves the real mode.
     */
    private int savedMode = AudioManager.MODE_INVALID;
    private boolean savedSpeakerphone;
    private final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (running) {
                updateAudioDeviceState();
            }
        }
    };

    private AppRTCAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    /** Enters call mode and selects the device. */
    public void start(AudioManagerEvents events) {
        // A repeated start keeps the first listener and saved settings, so stop still restores the
        // original mode.
        if (running) {
            return;
        }
        running = true;
        this.events = events;
        // Saved before setMode changes anything, so stop can put them back.
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        context.registerReceiver(wiredHeadsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        updateAudioDeviceState();
    }

    /** Leaves call mode and restores the route. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Reached only while running, so the receiver is never unregistered twice, which Android
        // rejects with IllegalArgumentException.
        context.unregisterReceiver(wiredHeadsetReceiver);
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMode(savedMode);
        // Reset so the next start sees a change and reports its device to the new listener.
        selectedAudioDevice = AudioDevice.NONE;
        events = null;
    }

    public Set<AudioDevice> getAudioDevices() {
        Set<AudioDevice> devices = new LinkedHashSet<>();
        // A plugged headset hides the other devices. Without one, a device lacking telephony lists
        // only SPEAKER_PHONE.
        if (audioManager.isWiredHeadsetOn()) {
            devices.add(AudioDevice.WIRED_HEADSET);
        } else {
            devices.add(AudioDevice.SPEAKER_PHONE);
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                devices.add(AudioDevice.EARPIECE);
            }
        }
        return Collections.unmodifiableSet(devices);
    }

    public AudioDevice getDefaultAudioDevice() {
        return defaultAudioDevice;
    }

    /** Sets the device used when no headset is in (speaker or earpiece). */
    public void setDefaultAudioDevice(AudioDevice device) {
        // Only EARPIECE is checked, and it becomes SPEAKER_PHONE on a device without telephony;
        // any other value is kept as given.
        if (device == AudioDevice.EARPIECE
                && !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            device = AudioDevice.SPEAKER_PHONE;
        }
        defaultAudioDevice = device;
        if (running) {
            updateAudioDeviceState();
        }
    }

    private void updateAudioDeviceState() {
        Set<AudioDevice> devices = getAudioDevices();
        // With default EARPIECE and a headset plugged in, the pick is WIRED_HEADSET with the
        // speaker off; after unplugging it is EARPIECE, still with the speaker off.
        AudioDevice device = devices.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET : defaultAudioDevice;
        // Applied on every update, even when the pick is unchanged.
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (device != selectedAudioDevice) {
            selectedAudioDevice = device;
            if (events != null) {
                events.onAudioDeviceChanged(selectedAudioDevice, devices);
            }
        }
    }
}
