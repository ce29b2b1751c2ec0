// Stand-in for the room SDK's renamed WebRTC VideoRenderer (org.webrtc, native, not served): the frame and renderer types.
package com.yswebrtc;

import java.nio.ByteBuffer;

/** Video frames and the renderers that draw them. */
public class VideoRenderer {

    /** A renderer of frames. */
    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    /** An I420 frame: three planes with their strides. */
    public static class I420Frame {
        public final int width;
        public final int height;
        public final int[] yuvStrides;
        public ByteBuffer[] yuvPlanes;
        public int rotationDegree;

        /**
         * No check here; WebRTC's throws for rotations not a multiple of 90.
         */
        public I420Frame(int width, int height, int rotationDegree, int[] yuvStrides, ByteBuffer[] yuvPlanes) {
            this.width = width;
            this.height = height;
            this.yuvStrides = yuvStrides;
            this.yuvPlanes = yuvPlanes;
            this.rotationDegree = rotationDegree;
        }
    }
}
