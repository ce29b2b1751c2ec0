// Stand-in for the room SDK's renamed WebRTC SurfaceViewRenderer (org.webrtc, native EGL, not served): a plain SurfaceView; frames handed to it reach its frame listeners.
package com.yswebrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/** A video view. Without EGL nothing is drawn; init/release/scaling only keep the view's state. */
public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {

    private final List<EglRenderer.FrameListener> frameListeners = new ArrayList<>();

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, Object rendererEvents) {
    }

    public void release() {
        synchronized (frameListeners) {
            frameListeners.clear();
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    /** Listens for the next frame (as WebRTC's, a listener hears one frame and is dropped). */
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        synchronized (frameListeners) {
            frameListeners.add(listener);
        }
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        synchronized (frameListeners) {
            frameListeners.remove(listener);
        }
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        List<EglRenderer.FrameListener> listeners;
        synchronized (frameListeners) {
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        for (EglRenderer.FrameListener listener : listeners) {
            // Listeners get a new empty bitmap of the frame's size, at least 1x1, not the drawn
            // frame as in WebRTC.
            listener.onFrame(Bitmap.createBitmap(Math.max(1, frame.width), Math.max(1, frame.height), Bitmap.Config.ARGB_8888));
        }
    }
}
