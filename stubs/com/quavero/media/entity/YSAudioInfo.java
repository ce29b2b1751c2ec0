// Stand-in for the room media engine's audio format description (native WebRTC engine, not served): plain data.
package com.quavero.media.entity;

/** Format of an audio block handed to the engine's mixer. */
public class YSAudioInfo {
    public int bytes_per_sample;
    public int fromat;
    public int number_of_channels;
    public int number_of_frames;
    public int sample_rate;
}
