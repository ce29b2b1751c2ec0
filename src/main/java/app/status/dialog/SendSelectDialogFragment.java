/*
 * Full-screen dialog fragment where a logged-in user picks what kind of status to send: a plain
 * post, images, a video or a link copied to the clipboard. Each choice writes a sign and any
 * payload onto one Postcard for the send screen, built in onActivityCreated and reused across
 * clicks. Post and link navigate at once; images and video first open PictureSelector, and the
 * chosen media come back through onActivityResult, either directly or through an ActivityResult
 * event, before navigating. A static instance points at the live fragment between onCreate and
 * onDestroy.
 */
package app.status.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_status.R;

import app.common.ui.SessionManager;
import app.dialog.BaseDialogFragment;
import app.events.ActivityResult;
import app.util.ClickUtils;
import app.util.LinkValidator;
import app.util.StoragePaths;
import app.webbridge.CacheManager;

import post.PostType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import toast.ToastUtils;

public class SendSelectDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a fragment exists.
     */
    public static SendSelectDialogFragment instance;

    private View rootView;

    private ImageView closeButton;

    private TextView postButton;

    private TextView imageButton;

    private TextView videoButton;

    private TextView linkButton;

    /**
     * Passed to the picker as its preselection and replaced by the picker's result, so earlier
     * picks show as selected on the next launch.
     */
    List<LocalMedia> selectMedia = new ArrayList<>();

    /**
     * Shared by all click paths; extras from one click stay on it, so a later withInt for sign
     * overwrites the earlier value.
     */
    private Postcard sendRoute;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Without a logged-in user the dialog is not shown; the user info service is fetched by route
     * and asked for user info instead, and nothing happens if the route yields no service.
     */
    public static void showDialog(Activity activity, FragmentManager fragmentManager, String tag) {
        if (!SessionManager.getInstance().isLoggedInWithUser()) {
            UserInfoService loginService = (UserInfoService) ARouter.getInstance()
                    .build("/user/info/service")
                    .navigation(activity);
            if (loginService != null) {
                loginService.getUserInfoWithFlags(activity, true, true);
            }
        } else {
            SendSelectDialogFragment dialog = new SendSelectDialogFragment();
            dialog.show(fragmentManager, tag);
        }
    }

    private void initRoute() {
        // Destination for every choice; navigation only happens once a click or a picker result
        // completes it.
        sendRoute = ARouter.getInstance().build("/status/send/activity");
    }

    private void bindViews() {
        // content area takes its own clicks so only the background dismisses
        rootView.findViewById(R.id.rl_content).setOnClickListener(null);
        closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        postButton = rootView.findViewById(R.id.tv_post);
        postButton.setOnClickListener(this);
        imageButton = rootView.findViewById(R.id.tv_image);
        imageButton.setOnClickListener(this);
        videoButton = rootView.findViewById(R.id.tv_video);
        videoButton.setOnClickListener(this);
        linkButton = rootView.findViewById(R.id.tv_link);
        linkButton.setOnClickListener(this);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStatusSendSelectDialogFragmentToOnActivityResult(ActivityResult activityResult) {
        onActivityResult(activityResult.getRequestCode(), activityResult.getResultCode(), activityResult.getData());
    }

    @Override

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The route must exist before the click listeners bound next can use it, and rootView is
        // already set because onCreateView runs earlier in the fragment lifecycle.
        initRoute();
        bindViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 图片选择结果回调
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Both the image and video pickers use CHOOSE_REQUEST. The sign set at click time
            // tells the send screen which one it was.
            selectMedia = PictureSelector.obtainMultipleResult(data);
            sendRoute.withSerializable("list_media_data", (Serializable) selectMedia);
            sendRoute.navigation(getActivity());
            // Dismisses only after navigating; a cancelled picker or another request code leaves
            // the dialog open with the sign still on the route.
            dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are ignored, so a double tap does not navigate
        // twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.tv_post) {
            // A plain post needs no payload, so it navigates and closes right away.
            sendRoute.withInt("sign", PostType.POST.getValue());
            sendRoute.navigation(getActivity());
            dismiss();
        } else if (v.getId() == R.id.tv_image) {
            // 进入相册
            PictureSelector.create(getActivity())
                    .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                    .theme(R.style.common_picture_number_style)
                    .maxSelectNum(9)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)// 多选
                    .previewImage(true)// 是否可预览图片
                    .previewVideo(true) // 是否可预览视频
                    .enablePreviewAudio(true) // 是否可播放音频
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .sizeMultiplier(0.5F)// glide 加载图片大小 0~1之间
                    .isGif(false)// 是否显示gif图片
                    .setOutputCameraPath(StoragePaths.getCameraRelativePath())// 自定义拍照保存路径
                    .compress(false)// 是否压缩 true or false
                    .compressSavePath(CacheManager.getStatusPath())//压缩图片保存地址
                    .openClickSound(false)//是否开启点击声音 true or false
                    .selectionMedia(selectMedia)// 是否传入已选图片
                    .previewEggs(true)//预览图片时 是否增强左右滑动图片体验 true or false
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            // Added right after the picker opens; the dialog stays open until onActivityResult
            // navigates with the chosen images.
            sendRoute.withInt("sign", PostType.IMAGE.getValue());
        } else if (v.getId() == R.id.tv_video) {
            // 进入相册
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofVideo())
                    .theme(R.style.common_picture_tick_style)
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.SINGLE)// 单选
                    .previewImage(true)// 是否可预览图片
                    .previewVideo(true) // 是否可预览视频
                    .enablePreviewAudio(true) // 是否可播放音频
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .sizeMultiplier(0.5F)// glide 加载图片大小 0~1之间
                    .setOutputCameraPath(StoragePaths.getCameraRelativePath())// 自定义拍照保存路径
                    .compress(false)// 是否压缩 true or false
                    .compressSavePath(CacheManager.getStatusPath())//压缩图片保存地址
                    .openClickSound(false)//是否开启点击声音 true or false
                    .selectionMedia(selectMedia)// 是否传入已选图片
                    .previewEggs(true)//预览图片时 是否增强左右滑动图片体验 true or false
                    .videoMinSecond(1)// 视频最短秒数
                    .videoMaxSecond(16)// 视频最长秒数
                    .recordVideoSecond(15)//视频秒数录制
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            // Same deferred flow as images: navigation waits for the single video to come back
            // through onActivityResult.
            sendRoute.withInt("sign", PostType.VIDEO.getValue());
        } else if (v.getId() == R.id.tv_link) {
            // Any failure while reading the clipboard, such as no clip at all or a first item
            // without text, lands in the catch and shows the empty-clipboard error.
            try {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                String url = clip.getItemAt(0).getText().toString();
                // Only text that LinkValidator accepts is sent; otherwise a warning is shown and
                // the dialog stays open.
                boolean isValid = LinkValidator.isLink(url);
                if (isValid) {
                    sendRoute.withInt("sign", PostType.LINK.getValue());
                    sendRoute.withString("link_url", url);
                    // Navigates without an activity context, unlike the other paths, with the
                    // clipboard text carried as link_url.
                    sendRoute.navigation();
                    dismiss();
                } else {
                    ToastUtils.warning(getActivity(), getString(R.string.status_send_select_clipboard_not_link_prompt)).show();
                }

            } catch (Exception e) {
                ToastUtils.error(getActivity(), getString(R.string.status_send_select_clipboard_empty_prompt)).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this fragment through the static field as soon as it is created.
        instance = this;
        setStyle(DialogFragment.STYLE_NORMAL, R.style.transparentFrameWindowStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.status_dialog_status_send_select, container);
        // Any tap that reaches the root view closes the fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendSelectDialogFragment.this.dismiss();
            }
        });
        rootView.setSoundEffectsEnabled(false);//去掉声音
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cleared before the superclass teardown so the static field does not keep pointing at a
        // destroyed fragment.
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied after super.onStart, where DialogFragment shows its dialog.
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.main_menu_anim_style); // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = getActivity().getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        // Unlike the other status dialogs this fills the full height, so the root view covers the
        // screen and background taps reach its dismiss listener.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
