/*
 * Each hook gets a raw frame and its peer id and returns whether it handled the frame.
 * Render-video is overloaded, one form adding a stream type, and an implementer must write both.
 */
package com.quavero.room;

import com.quavero.media.entity.YSAudioFrame;
import com.quavero.media.entity.YSVideoFrame;

/** Raw audio and video frames, captured and rendered; true when the observer handled the frame. */
public interface YSMediaFrameObserver {
    boolean onRenderAudioFrame(YSAudioFrame frame, String peerId, int sourceType);

    boolean onCaptureAudioFrame(YSAudioFrame frame, String peerId, int sourceType);

    boolean onCaptureVideoFrame(YSVideoFrame frame, String peerId);

    boolean onRenderVideoFrame(YSVideoFrame frame, String peerId, int sourceType, String streamType);

    boolean onRenderVideoFrame(YSVideoFrame frame, String peerId, int sourceType);
}
