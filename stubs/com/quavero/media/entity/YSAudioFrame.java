// Stand-in for the room media engine's audio frame (native WebRTC engine, not served): plain data.
package com.quavero.media.entity;

/** One block of PCM audio. */
public class YSAudioFrame {
    public byte[] data;
    public int frames;
    public int bitsPerSample;
    public int channels;
    public int sampleRate;
    public int format;

    public YSAudioFrame(byte[] data, int frames, int bitsPerSample, int channels, int sampleRate, int format) {
        this.data = data;
        this.frames = frames;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.format = format;
    }
}
