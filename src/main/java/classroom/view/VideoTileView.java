/*
 * Builds one participant's video tile by inflating a layout and keeping its child views in public
 * fields, so callers add root to their own layout and change the views directly. The
 * SurfaceViewRenderer gets an EglBase when the tile is built. An attach-state listener releases
 * that EglBase when root leaves the window and makes and initialises a new one when root is
 * attached again. The setters only switch the visibility or text of the stored views.
 */
package classroom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvinor.module_class_room.R;
import com.yswebrtc.EglBase;
import com.yswebrtc.RendererCommon;
import com.yswebrtc.SurfaceViewRenderer;

import app.util.IconFont;

public class VideoTileView {

    public Context context;

    // UI
    public RelativeLayout root;
    public LinearLayout toolbar;
    public View borderView; //边框
    public SurfaceViewRenderer videoRenderer; // 屏幕
    public FrameLayout coverLayer; // 屏幕上面的覆盖层
    public ImageView avatarView; //头像
    public TextView promptView; //提示文字
    public TextView nicknameView; // 昵称
    public TextView micIcon; // 麦克风图标
    public LinearLayout trophyLayout;
    public TextView trophyIcon; //奖杯图标
    public TextView trophyCountView; //奖杯数量文本

    // 用户数据
    private EglBase eglBase; // GL context backing videoRenderer while the tile is attached

    public String peerId = ""; // the shown user's peer id
    public int role = -1; // the shown user's role (0 teacher)

    public VideoTileView(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * 初始化视图ui
     */
    private void initViews() {
        // Inflate ui
        root = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.cr_item_video_frame, null);

        // Get references to the ui elements
        toolbar = root.findViewById(R.id.ll_toolbar);
        borderView = root.findViewById(R.id.v_border);
        videoRenderer = root.findViewById(R.id.sf_video);
        // The renderer must be initialised with an EGL context before it can draw frames; this is
        // the same eglBase that the detach listener later releases.
        eglBase = EglBase.create();
        videoRenderer.init(eglBase.getEglBaseContext(), null);
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The null check lets the first attach reuse the context made in initViews. Only
                // an attach that follows a detach builds a new one: construct, attach (kept),
                // detach (released, nulled), attach (new EglBase, renderer initialised again).
                if (eglBase == null) {
                    eglBase = EglBase.create();
                    videoRenderer.init(eglBase.getEglBaseContext(), null);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The activity releases the renderer before it removes the tile.
                if (eglBase != null) {
                    eglBase.release();
                    // Nulling the field is what makes the next attach rebuild the context, and it
                    // makes a second detach skip the release.
                    eglBase = null;
                }
            }
        });
        // Aspect-fit keeps the whole frame visible and leaves empty bands when the tile's shape
        // differs from the video's.
        videoRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        coverLayer = root.findViewById(R.id.fl_cover);
        avatarView = root.findViewById(R.id.iv_avatar);
        promptView = root.findViewById(R.id.tv_prompt);
        nicknameView = root.findViewById(R.id.my_tv_nickname);
        micIcon = root.findViewById(R.id.icon_microphone);
        // The mic and trophy TextViews show glyphs from the icon font, so their text appears as
        // icons only with this typeface set.
        micIcon.setTypeface(IconFont.getTypeface());
        trophyLayout = root.findViewById(R.id.ll_trophy);
        trophyIcon = root.findViewById(R.id.icon_trophy);
        trophyIcon.setTypeface(IconFont.getTypeface());
        trophyCountView = root.findViewById(R.id.tv_trophy_count);
    }

    /**
     * 设置麦克音显隐
     */
    public void setMicVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view gives up its space in the layout.
        micIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置奖杯栏显隐
     */
    public void setTrophyVisible(boolean visible) {
        trophyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置奖杯数量
     */
    @SuppressLint("SetTextI18n")
    public void setTrophyCount(int count) {
        // Joining with "" turns the int into its decimal text; an int passed straight to setText
        // would be taken as a string resource id.
        trophyCountView.setText("" + count);
    }

    /**
     * 设置头像显隐
     */
    public void setAvatarVisible(boolean visible) {
        avatarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
