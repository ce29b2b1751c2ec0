/*
 * Fragment that plays a room's media stream into a surface renderer and shows an animated loading
 * image until frames arrive. One instance is held statically through getInstance and cleared in
 * onDestroyView, so the next getInstance after the view is gone builds a new fragment.
 * setMediaSource has to be called before onStart for playback to begin there. onStart starts
 * playback through YSRoomInterface and attaches a frame listener that hides the loading view;
 * onDestroyView detaches that listener and releases the renderer. Room messages and sendMessage
 * change the surface's stacking and the media playback.
 */
package app.devicedetection2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmeno.common.RoomControler;
import com.talmeno.tools.ScreenScale;
import com.quavero.room.YSRoomInterface;
import com.welvinor.module_class_room.R;
import com.yswebrtc.EglBase;
import com.yswebrtc.EglRenderer;
import com.yswebrtc.RendererCommon;
import com.yswebrtc.SurfaceViewRenderer;

import java.util.Map;

import org.json.JSONObject;

import app.classroom.RoomLessonController;
import com.bumptech.glide.Glide;

public class VideoFragment extends BaseRoomFragment {

    private SurfaceViewRenderer videoView;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private String mediaPath;
    private Map<String, Object> mediaParams;
    private EglRenderer.FrameListener frameListener;
    private double volume = 0.5f;

    /**
     * Created by getInstance while holding a lock, and reset to null in onDestroyView.
     */
    private static VideoFragment instance;
    public static VideoFragment getInstance() {
        synchronized ("") {
            if (instance == null) {
                instance = new VideoFragment();
            }
            return instance;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cr_fragment_video;
    }

    @Override
    public void getValueByKey(final String key, final int defaultValue) {
        if (prefs != null) {
            String value = prefs.getString(key, "");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadingLayout.setVisibility(View.VISIBLE);
        // The loading layout is shown on every start and stays visible until the frame listener or
        // hideLoading hides it.
        Glide.with(getActivity()).asGif().load(Integer.valueOf(R.drawable.cr_img_ys_loading_video)).into(loadingImage);
        // Playback starts here only if setMediaSource supplied a path earlier.
        if (mediaPath != null) {
            YSRoomInterface.getInstance().playMedia(mediaPath, videoView);
        }
        YSRoomInterface.getInstance().setRemoteAudioVolume(volume,mediaPath, 2);
        // hide the loading view once the first frame arrives
        frameListener = new EglRenderer.FrameListener() {
            @Override
            public void onFrame(Bitmap bitmap) {
                // The visibility change is posted to the UI thread because onFrame is called from
                // the renderer's thread; a frame after the fragment detached is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
            }
        };
        // The listener is kept in frameListener so onDestroyView can remove it before releasing
        // the renderer.
        videoView.addFrameListener(frameListener, 0.0f);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before release, so the renderer stops calling back into this
        // fragment before it is torn down.
        if (videoView != null && frameListener != null) {
            videoView.removeFrameListener(frameListener);
            frameListener = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        // Clearing the static reference means a later getInstance returns a fresh fragment instead
        // of this one, which no longer has a view.
        instance = null;
        super.onDestroyView();
    }

    /**
     * Only stores the values; mediaPath is read at the next onStart.
     */
    public void setMediaSource(String mediaPath, Map<String, Object> mediaParams) {
        this.mediaPath = mediaPath;
        this.mediaParams = mediaParams;
    }

    @Override
    public void onRoomConnected() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onRoomRestarted() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onRoomLeaved() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onPageFinished() {

    }

    public void hideLoading(String errorMsg) {
        // loadingLayout is null until initView has run, so this call does nothing before then.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView(View inflate) {
        videoView = (SurfaceViewRenderer) inflate.findViewById(R.id.suf_mp4);
        // The renderer has to be initialised with an EGL context before it can draw; aspect-fit
        // scaling keeps the whole frame visible.
        videoView.init(EglBase.create().getEglBaseContext(), null);
        videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // Both z-order flags place the video surface above the window so other views do not cover
        // it; onRoomMessage can lower them again.
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        loadingLayout = (RelativeLayout) inflate.findViewById(R.id.rl_video_loading);
        loadingImage = (ImageView) inflate.findViewById(R.id.loadingImageView);
        ScreenScale.scaleView(inflate, "YSVideoFragment");
    }

    @Override
    public void onRoomMessage(final boolean fromHistory, final String msgId, final String type, final long time, final Object msgContent, final String sender, final String senderId, final String ext, final JSONObject extentionObj) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a history message of type VideoWhiteboard lowers the surface, so views
                    // drawn in the window can appear over the video; other messages leave it on
                    // top.
                    if (fromHistory && type.equals("VideoWhiteboard") && videoView != null) {
                        videoView.setZOrderMediaOverlay(false);
                        videoView.setZOrderOnTop(false);
                    }
                }
            });
        }
    }

    @Override
    public void sendMessage(String msg) {
        // Acts only on the exact string "media"; any other message, including an empty or null
        // one, is ignored.
        if (!TextUtils.isEmpty(msg) && msg.equals("media")) {
            // When the local user's role is 0 and both whiteboard flags are set, the
            // VideoWhiteboard message is deleted for "__all"; playMedia(true) runs after this
            // check in either case.
            if (YSRoomInterface.getInstance().getMySelf().role == 0 && RoomLessonController.videoWhiteboardActive && RoomControler.isShowVideoWhiteBoard()) {
                YSRoomInterface.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", "__all", null);
            }
            YSRoomInterface.getInstance().playMedia(true);
        }
    }

}
