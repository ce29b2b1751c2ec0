// Stand-in for the room SDK's media engine configuration (part of the native WebRTC engine, not served): plain data.
package com.quavero.media;

/** Codecs, capture format and camera the media engine starts with. */
public class YSMediaConfiguration {

    /** Audio codecs. */
    public enum NBMAudioCodec {
        OPUS, ISAC
    }

    /** Video codecs. */
    public enum NBMVideoCodec {
        VP8, VP9, H264
    }

    /** Camera to capture from. */
    public enum NBMCameraPosition {
        ANY, BACK, FRONT
    }

    /** Capture size, image format (17 = NV21) and frame rate. */
    public static class NBMVideoFormat {
        public final int width;
        public final int height;
        public final int imageFormat;
        public final double frameRate;

        public NBMVideoFormat(int width, int height, int imageFormat, double frameRate) {
            this.width = width;
            this.height = height;
            this.imageFormat = imageFormat;
            this.frameRate = frameRate;
        }
    }

    public final NBMAudioCodec audioCodec;
    public final int audioBandwidth;
    public final NBMVideoCodec videoCodec;
    public final int videoBandwidth;
    public final NBMVideoFormat receiverVideoFormat;
    public final NBMCameraPosition cameraPosition;

    public YSMediaConfiguration(NBMAudioCodec audioCodec, int audioBandwidth, NBMVideoCodec videoCodec,
                                int videoBandwidth, NBMVideoFormat receiverVideoFormat,
                                NBMCameraPosition cameraPosition) {
        this.audioCodec = audioCodec;
        this.audioBandwidth = audioBandwidth;
        this.videoCodec = videoCodec;
        this.videoBandwidth = videoBandwidth;
        this.receiverVideoFormat = receiverVideoFormat;
        this.cameraPosition = cameraPosition;
    }
}
