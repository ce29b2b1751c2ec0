// Stand-in for the room SDK's renamed WebRTC EglBase (org.webrtc, native EGL, not served): a context handle with nothing behind it.
package com.yswebrtc;

/** An EGL context shared by renderers. */
public class EglBase {

    /** The handle renderers are initialised with. */
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    /**
     * Frees nothing, whereas WebRTC's EglBase.release frees its EGL context.
     */
    public void release() {
    }
}
