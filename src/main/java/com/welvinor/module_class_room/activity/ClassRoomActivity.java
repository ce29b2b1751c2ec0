/*
 * Runs the live classroom screen on top of a room SDK. It turns room callbacks (joins and leaves,
 * audio and video status, remote pub/del messages, media sharing, stats reports and errors) into a
 * list of video tiles, teacher and student lists, and a white board area. The focus and layout
 * code treats tile 0 of videoItems as the large slot. A focus change rebinds users into tiles and
 * stops their streams. It also stores the swap in fields that onDetachRendererFromResult later
 * uses to restart playback and relayout. Quitting goes through leaveRoom2, which marks the manager
 * ready, so the onRoomLeave callback then releases resources and finishes the activity.
 */
package com.welvinor.module_class_room.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talmeno.bean.ShareDoc;
import com.talmeno.common.RoomControler;
import com.talmeno.fragment.FaceShareFragment;
import com.talmeno.fragment.WBFragment;
import com.talmeno.interfaces.FragmentUserVisibleHint;
import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.tools.ScreenScale;
import com.talmeno.utils.Tools;
import com.quavero.room.RoomUser;
import com.quavero.room.VideoProfile;
import com.quavero.room.YSRoomInterface;
import com.quavero.room.YSVideoStatsReport;
import com.quavero.room.entity.YS_VIDEO_TYPE;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_class_room.R;
import com.welvinor.module_class_room.view.stripe_progressbar.StripeProgressBar;
import com.yswebrtc.RendererCommon;

import app.animation.GifFlyAnimator;
import app.animation.VideoLayoutHelper;
import http.ApiResponse;
import callback.ResponseCallback;
import app.classroom.AudioRouteHelper;
import app.classroom.ClassRoomManager;
import app.classroom.RoomLessonController;
import app.classroom.RoomStateHelper;
import app.common.ui.DefaultDisplayOptions;
import app.course.entry.LogoImageOptions;
import app.common.ProgressCountdown;
import app.dialog.AppAlertDialog;
import com.google.gson.Gson;
import app.devicedetection2.VideoFragment;
import message.AvatarInfo;
import message.FocusMessage;
import message.ScaleMessage;
import message.ServiceSwitchMessage;
import app.model2.AspectRatio;
import app.model2.RoomAction;
import app.push.PushHelper;
import app.data.model.UserResponse;
import app.common.ui.SessionManager;
import toast.ToastUtils;
import app.util.ActivityUtils;
import app.util.ClickUtils;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import classroom.view.VideoTileView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registered with the router under the shown path. The activity is its own click listener, white
 * board state callback and visibility-hint target. onCreate registers it as the lesson
 * controller's listener, so the room callbacks below arrive here.
 */
@Route(name = "\u4e0d\u80fd\u76f4\u63a5\u8c03\u7528\u6559\u5ba4Activity,\u9700\u8981\u4f7f\u7528Path:/room/join/service", path = "/room/class_room/activity")
public class ClassRoomActivity extends YSBaseActivity implements View.OnClickListener, IWBStateCallBack, FragmentUserVisibleHint {

    /**
     * Static handle to the live activity. It is set in onCreate and cleared first thing in
     * onDestroy, so any reader must expect null once the screen is gone.
     */
    @SuppressLint("StaticFieldLeak")
    public static ClassRoomActivity mInstance;
    /**
     * Inflated root view kept so setUserVisibleHint can rescale the whole layout after the native
     * board fragment reports that it is visible.
     */
    public View mCreateView;

    public int screenWidth;//手机屏幕宽度
    public int screenHeight;//手机屏幕高度
    public RelativeLayout loadingLayout;//正在登陆房间的动画
    public ImageView loadingImage;//加载旋转图片
    public TextView loadingText;//加载动画下面的文字
    public LinearLayout actionBar;//顶部工具条
    public StripeProgressBar timeProgressBar;//顶部进度条
    public Chronometer chronometer;//用时控件 显示已用时间
    public ImageView closeButton;//退出按钮

    public FrameLayout mediaLayout;//媒体图片显示区域
    public ImageView mediaIcon;//媒体控制图标
    public RelativeLayout videoContainer;//视频绘制区域
    public RelativeLayout whiteBoardLayout;//白板区域

    public FrameLayout whiteBoardContainer;//白板碎片容器
    public WBFragment whiteBoardFragment;//白板

    public Fragment whiteBoardView;//原生白板

    public FrameLayout videoFragmentContainer;//视频视图 显示视频播放碎片

    /**
     * Tile order matters: the first teacher tile is inserted at index 0, and refreshVideoLayout
     * and handleFocusChange read index 0 as the large tile. releaseResources sets this list to
     * null, which is why later methods check it for null before looping.
     */
    public ArrayList<VideoTileView> videoItems = new ArrayList<VideoTileView>();//显示学生和老师 对于控件只需要保存和获取userid 还有tag 记录下这两个信息
    /**
     * Filled by onUserJoined (role 2) and addSelfToUserList, where onUserJoined skips any peerId
     * already present. Entries leave through onUserLeft, which removes by object equality.
     */
    public ArrayList<RoomUser> students = new ArrayList<RoomUser>();//学生列表
    /**
     * Same rules as students, for role 0. refreshVideoLayout uses entry 0 as the teacher to bring
     * into the large tile in square mode.
     */
    public ArrayList<RoomUser> teachers = new ArrayList<RoomUser>();//老师列表
    /**
     * Set from onWhiteBoardZoom. While true, setWhiteBoardSize hides the action bar, and the
     * layout listener passes it on as the full-screen paint flag.
     */
    public boolean whiteBoardZoomed = false;//白板是否放大
    public boolean whiteBoardShown = false;//白板状态 False不显示 True显示
    public RelativeLayout coverLayout;
    public LinearLayout wifiLayout;

    public TextView wifiDelayText;//显示网络延迟的时间
    public TextView wifiPacketLossText;//显示网络丢包

    public ProgressCountdown countdown;//计时器
    /**
     * Becomes true in onStop when the activity is not finishing. onStart then uses it so it only
     * broadcasts isInBackGround=false when it was sent to the background before. onConnectionLost
     * resets it.
     */
    public boolean inBackground = false;
    /**
     * true places the board between the side video columns with computed margins; false stretches
     * it to the parent. It changes only through setFullLayout and the reset in onConnectionLost.
     */
    public boolean fullLayout = true;
    /**
     * Computed by layoutWhiteBoard as the left and right margin of the board. The layout listener
     * subtracts it twice from the screen width to get the widest board allowed in full layout.
     */
    public int sideMargin;//白板左右边距
    public TelephonyManager telephonyManager;//通信管理
    /**
     * State of a pending tile swap. handleFocusChange writes the outgoing, incoming and focus
     * users, plus returnLargeUser and returnSmallUser when it runs with the return flag.
     * onDetachRendererFromResult replays streams from them and then clears all five. The return
     * pair also changes which user the next non-return swap moves out.
     */
    public RoomUser swappedOutUser, swappedInUser, focusUser, returnLargeUser, returnSmallUser;//更换位置
    /**
     * 电话状态监听器
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    // On idle our own voice is only re-enabled when publishState is 1 or 3, the
                    // values updateVideoStreams treats as including audio. A user publishing video
                    // only stays silent.
                    if (YSRoomInterface.getInstance().getMySelf() != null) {
                        if (YSRoomInterface.getInstance().getMySelf().publishState == 1 || YSRoomInterface.getInstance().getMySelf().publishState == 3) {
                            YSRoomInterface.getInstance().enableSendMyVoice(true);
                        }
                    }

                    YSRoomInterface.getInstance().enableOtherAudio(false);
                    YSRoomInterface.getInstance().setMuteAllStream(false);
                    YSRoomInterface.getInstance().useLoudSpeaker(true);
                    // After unmuting, the audio route is recomputed from the current device state
                    // so output goes back to the speaker or headset rather than keeping the call
                    // route.
                    AudioRouteHelper.updateAudioRoute(ClassRoomActivity.this);
                    break;
                }
                // Off-hook and ringing apply the same three muting calls. Ringing also builds a
                // message text from the incoming number.
                case TelephonyManager.CALL_STATE_OFFHOOK://通话状态
                {
                    YSRoomInterface.getInstance().enableSendMyVoice(false);
                    YSRoomInterface.getInstance().enableOtherAudio(true);
                    YSRoomInterface.getInstance().setMuteAllStream(true);
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING://响铃状态
                {
                    YSRoomInterface.getInstance().enableSendMyVoice(false);
                    YSRoomInterface.getInstance().enableOtherAudio(true);
                    YSRoomInterface.getInstance().setMuteAllStream(true);
                    String message = incomingNumber + "来电话了，响铃中……";
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * -1 turns off the network-based resolution steps. handleFocusChange sets it to 1 when our own
     * video enters the large tile, and onVideoStatsReport counts our own reports from there.
     */
    public int netLevelCounter = -1;
    /**
     * Board aspect mode taken from the white board "scale" action. It starts at 1 (16:9) until the
     * board reports another value.
     */
    public int scaleMode = 1;
    /**
     * The three counters record whether the board was already relaid out for a mode. 0 means not
     * yet seen, and 2 means done. Switching to another mode resets the others to 0, so coming back
     * to a mode relays out again.
     */
    public int scale4v3Count = 0;
    public int scale16v9Count = 0;
    public int scaleIrregularCount = 0;

    /**
     * Width-to-height ratio used when scaleMode is 2. It is read from the "irregular" field of the
     * board action.
     */
    public double irregularRatio = 0;
    /**
     * Peer and state of the last media share callback, stored on every call before the state is
     * handled.
     */
    public String mediaPeerId;
    public int mediaState;
    /**
     * Fragment manager, transaction and media fragment reused by readyForPlayVideo and
     * removeVideoFragment. videoFragment is non-null only while a media video is shown or has just
     * been requested.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    public VideoFragment videoFragment;

    /**
     * These static helpers forward to instance members. The anonymous layout listener and the quit
     * dialog reach activity state through them.
     */
    public static void leaveClassRoom(ClassRoomActivity mActivity) {
        mActivity.leaveRoom2();
    }

    public static void relayoutWhiteBoard(ClassRoomActivity mActivity) {
        mActivity.listenWhiteBoardLayout();
    }

    public static RelativeLayout getWhiteBoardLayout(ClassRoomActivity mActivity) {
        return mActivity.whiteBoardLayout;
    }

    public static int getScreenWidth(ClassRoomActivity mActivity) {
        return mActivity.screenWidth;
    }

    public static boolean isFullLayout(ClassRoomActivity mActivity) {
        return mActivity.fullLayout;
    }

    public static int getVideoMargin(ClassRoomActivity mActivity) {
        return mActivity.sideMargin;
    }

    public static WBFragment getWhiteBoardFragment(ClassRoomActivity mActivity) {
        return mActivity.whiteBoardFragment;
    }

    public static boolean isWhiteBoardZoomed(ClassRoomActivity mActivity) {
        return mActivity.whiteBoardZoomed;
    }

    @Override
    public void hideDownload(boolean isShow) {
    }

    /**
     * Acts only when the board is currently shown, so the flag and the view visibility never drift
     * apart.
     */
    private void hideWhiteBoard() {
        if (whiteBoardShown) {
            whiteBoardShown = false;
            whiteBoardLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Must run after findViews and setContentView. It measures the screen, creates both board
     * fragments from the shared config, and passes on the notch flag before the fragments are
     * attached.
     */
    private void initData() {
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        whiteBoardFragment = WhiteBoradConfig.getsInstance().CreateWhiteBorad(this);
        whiteBoardView = WhiteBoradConfig.getsInstance().CreateWhiteBoardView();
        WhiteBoradConfig.getsInstance().isLiuHaiping(isHaiping);

        // Two separate transactions let each fragment be added independently. Both commits are
        // asynchronous, so the fragments are attached later on the main thread, not when this
        // method returns.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        FragmentTransaction ft2 = fm.beginTransaction();


        //白板
        if (!whiteBoardFragment.isAdded()) {
            ft.add(R.id.wb_container, whiteBoardFragment);
            ft.commit();
        }

        //原生白板
        if (!whiteBoardView.isAdded()) {
            ft2.add(R.id.wb_protogenesis, whiteBoardView);
            ft2.commit();
        }

        // Only the FaceShareFragment kind of native board reports visibility. Its callback lands
        // in setUserVisibleHint, which rescales the inflated layout.
        if (whiteBoardView instanceof FaceShareFragment) {
            FaceShareFragment fg = (FaceShareFragment) whiteBoardView;
            fg.setFragmentUserVisibleHint(this);
        }

        // The media container is looked up here rather than in findViews. layoutWhiteBoard and
        // removeVideoFragment therefore need initData to have run first.
        videoFragmentContainer = (FrameLayout) findViewById(R.id.media_video_container);
    }

    /**
     * 更新时间显示
     */
    private void updateClassTimer() {
        // Any exception is swallowed, leaving the bar and chronometer as they were. classStartTime
        // is in seconds while the end time and the clock are in milliseconds, hence the scaling
        // below.
        try {
            if (RoomLessonController.classStartTime > 0) {
                long startTime = RoomLessonController.classStartTime * 1000L;
                long endTime = RoomLessonController.getInstance().getEndTime();

                long now = System.currentTimeMillis();
                if (endTime - now > 0) {
                    if (countdown == null) {
                        countdown = new ProgressCountdown(this, timeProgressBar);
                    }
                    // Worked example: a class of 3,600,000 ms with now 900 s after the start gives
                    // classNowTime 900 and progress 900*100/3600 = 25. The countdown then
                    // continues from 25% over the full length.
                    long classTotalTime = endTime - startTime;
                    long classNowTime = (now - startTime) / 1000L;
                    int progress = (int) (classNowTime * 100L / (classTotalTime / 1000L));
                    timeProgressBar.setProgress(progress);
                    countdown.startCountdown(progress, classTotalTime);
                } else {
                    timeProgressBar.setProgress(100);
                }

                // The base is set so the chronometer shows the time elapsed since the class start.
                // If the start is still in the future, the base is the current elapsed time, and
                // the display begins at zero.
                chronometer.setBase(now - startTime >= 0 ? -(now - startTime) + SystemClock.elapsedRealtime() : SystemClock.elapsedRealtime());
                chronometer.start();
            } else {
                // A start time of 0 or less means the class has not begun, so the bar is emptied
                // and the chronometer is left untouched.
                timeProgressBar.setProgress(0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Binds every view field and must follow setContentView. The cover layer is raised above its
     * siblings because handleVideoPosition uses it as the overlay for trophy animations.
     */
    private void findViews() {
        coverLayout = ((RelativeLayout) findViewById(R.id.rl_cover));
        coverLayout.bringToFront();
        loadingLayout = ((RelativeLayout) findViewById(R.id.rl_loading));
        loadingImage = ((ImageView) loadingLayout.findViewById(R.id.gif_iv_loading));

        loadingText = ((TextView) loadingLayout.findViewById(R.id.tv_load));
        actionBar = ((LinearLayout) findViewById(R.id.ll_actionbar));
        timeProgressBar = ((StripeProgressBar) actionBar.findViewById(R.id.stripe_progress_bar_time));
        chronometer = ((Chronometer) actionBar.findViewById(R.id.chronometer));
        closeButton = ((ImageView) actionBar.findViewById(R.id.iv_close));
        closeButton.setOnClickListener(this);

        mediaLayout = ((FrameLayout) actionBar.findViewById(R.id.fl_media));
        mediaIcon = ((ImageView) actionBar.findViewById(R.id.iv_media));
        videoContainer = ((RelativeLayout) findViewById(R.id.rl_video_container));
        whiteBoardLayout = ((RelativeLayout) findViewById(R.id.rl_wb_layout));
        whiteBoardContainer = ((FrameLayout) findViewById(R.id.wb_container));

        wifiLayout = ((LinearLayout) findViewById(R.id.ll_wifi));
        wifiLayout.setOnClickListener(this);

        wifiDelayText = ((TextView) findViewById(R.id.tv_wifi_delay));
        wifiPacketLossText = ((TextView) findViewById(R.id.tv_wifi_page_lose));
    }

    /**
     * The ready flag must be set before leaveRoom. onRoomLeave only releases resources and
     * finishes when it sees it, so leaving any other way keeps the activity open.
     */
    private void leaveRoom2() {
        ClassRoomManager.getInstance().setReady(true);
        YSRoomInterface.getInstance().leaveRoom();
    }

    /**
     * Order matters: the view becomes visible, then its margins and height are set, then the
     * container size is pushed. Finally a one-shot layout listener fits the board once the new
     * size is measured.
     */
    private void showWhiteBoard() {
        if (!whiteBoardShown) {
            whiteBoardShown = true;
            whiteBoardLayout.setVisibility(View.VISIBLE);
            layoutWhiteBoard();
            setWhiteBoardSize();
            listenWhiteBoardLayout();
        }

    }

    /**
     * Status 1 adds our own tile if missing and starts playback. It is called on join only while
     * the class has not started.
     */
    private void showLocalVideo() {
        handleUserVideo(YSRoomInterface.getInstance().getMySelf().peerId, 1, false);
    }

    /**
     * Fetches the class record and hands every returned avatar URL to the image loader with a
     * no-op listener, warming its cache before tiles need the images. A null data object or user
     * list throws inside the try and is only logged.
     */
    private void loadClassAvatars() {
        PushHelper.queryRecord(this, RoomLessonController.getInstance().getClassId(), new ResponseCallback<UserResponse>(this) {
            @Override
            public void onSuccess(int code, final ApiResponse<UserResponse> response) {
                super.onSuccess(code, response);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            List<AvatarInfo> users = response.getData().getUsers();

                            if (users.size() > 0) {

                                for (AvatarInfo userinfo : users) {
                                    ImageLoader.getInstance().loadImage(
                                            userinfo.getUrl(), DefaultDisplayOptions.noPlaceholderOptions(),
                                            new ImageLoadingListener() {

                                                @Override
                                                public void onLoadingStarted(
                                                        String imageUri, View view) {
                                                }

                                                @Override
                                                public void onLoadingFailed(
                                                        String imageUri, View view,
                                                        FailReason failureReason) {

                                                }

                                                @Override
                                                public void onLoadingComplete(
                                                        String imageUri, View view,
                                                        Bitmap loadedImage) {
                                                }

                                                @Override
                                                public void onLoadingCancelled(String imageUri,
                                                              View view) {
                                                }

                                            });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }

    /**
     * 退出教室对话框
     */
    private void showQuitDialog() {
        // The positive button only dismisses the dialog; the negative button starts the leave path
        // through leaveClassRoom. The dialog is not cancelable by touching outside, so the user
        // must choose one.
        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cr_alert_dialog_class_room_prompt_title))
                .setMessage(getString(R.string.cr_alert_dialog_class_room_prompt_content))
                .setPositiveButton(getString(R.string.cr_alert_dialog_class_room_prompt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(getString(R.string.cr_alert_dialog_class_room_prompt_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                leaveClassRoom(ClassRoomActivity.this);
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Set the WhiteBoard to the correct size.
     */
    private void layoutWhiteBoard() {
        // Worked example in full layout: a screen height of 1080 with wid_ratio 4 and hid_ratio 3
        // gives videoWidth 270*4/3 = 360. The division by 4 happens first and truncates. A margin
        // of 10 then gives sideMargin 390.
        if (fullLayout) {
            int videoWidth = screenHeight / 4 * wid_ratio / hid_ratio;

            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) whiteBoardLayout.getLayoutParams();

            int videoMargin = getResources().getDimensionPixelOffset(R.dimen.cr_item_video_margin_top_right);
            int toolbar = getResources().getDimensionPixelOffset(R.dimen.cr_class_room_toolbar_height);
            // 左右边距
            sideMargin = videoWidth + videoMargin * 3;
            int whiteBoardMargin = sideMargin;


            // The board takes the width left between the margins at 16:9. With a 2340 px screen
            // and sideMargin 390 that is (2340-780)*9/16 = 877 px high.
            int height = ((screenWidth - 2 * whiteBoardMargin) * 9) / 16;

            layoutParams.height = height;

            // 底部边距
            if (ActivityUtils.isNavigationBarEnabled(this) && ScreenUtils.hasNavigationBar(this)) {
                // The top margin pins the board bottom above the toolbar with two video margins of
                // space. When a visible navigation bar is present, its height is also taken off so
                // the board is not hidden behind it.
                layoutParams.topMargin = screenHeight - toolbar - height - videoMargin * 2 - ScreenUtils.getNavigationBarHeight(this);
            } else {
                layoutParams.topMargin = screenHeight - toolbar - height - videoMargin * 2;
            }

            layoutParams.leftMargin = layoutParams.rightMargin = whiteBoardMargin;

            whiteBoardLayout.setLayoutParams(layoutParams);
            // The media container gets the same params object, so a playing media video covers
            // exactly the board area.
            videoFragmentContainer.setLayoutParams(layoutParams);
        } else {
            // Non-full layout: the board fills the parent height with no margins. The zero side
            // margin also widens the maximum width used by the layout listener.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) whiteBoardLayout.getLayoutParams();

            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;

            sideMargin = 0;

            layoutParams.leftMargin = layoutParams.rightMargin = sideMargin;

            whiteBoardLayout.setLayoutParams(layoutParams);
            videoFragmentContainer.setLayoutParams(layoutParams);
        }
    }

    private void listenWhiteBoardLayout() {
        // Each call adds a new listener, and the listener removes itself on its first layout pass,
        // so every call fits the board exactly once after the next layout.
        getWhiteBoardLayout(ClassRoomActivity.this).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                getWhiteBoardLayout(ClassRoomActivity.this).getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);

                int height = getWhiteBoardLayout(ClassRoomActivity.this).getHeight();
                int width = getWhiteBoardLayout(ClassRoomActivity.this).getWidth();
                // Worked example: a 2340 px screen with sideMargin 390 gives maxWidth 1560 in full
                // layout, or the whole 2340 otherwise.
                int maxWidth = getScreenWidth(ClassRoomActivity.this);

                if (isFullLayout(ClassRoomActivity.this)) {
                    maxWidth -= (2 * getVideoMargin(ClassRoomActivity.this));
                }

                // 0: 4:3, 1: 16:9, 2: 不规则比例
                if (scaleMode == 0) {
                    // For a measured height of 877, 4:3 gives a width of 1169, which fits. Only a
                    // width beyond maxWidth makes the code shrink the height to match.
                    width = height * 4 / 3;
                    if (width > maxWidth) {
                        width = maxWidth;
                        height = width * 3 / 4;
                    }
                } else if (scaleMode == 1) {
                    // For a height of 877, 16:9 gives 877*16/9 = 1559, just under a maxWidth of
                    // 1560, so the height stays 877.
                    width = height * 16 / 9;
                    if (width > maxWidth) {
                        width = maxWidth;
                        height = width * 9 / 16;
                    }
                } else if (scaleMode == 2) {
                    // With ratio 2.0 and height 877, the wanted width 1754 exceeds 1560, so the
                    // width becomes 1560 and the height 1560/2.0 = 780. A ratio of 0 yields a
                    // width of 0.
                    if (irregularRatio * height <= maxWidth) {
                        width = (int) (irregularRatio * height);
                    } else {
                        width = maxWidth;
                        height = (int) (width / irregularRatio);
                    }

                }

                // The fitted size only reaches the board config once the board fragment exists and
                // the page has finished loading. Earlier calls compute the size and discard it.
                if (getWhiteBoardFragment(ClassRoomActivity.this) != null
                        && WBSession.isPageFinish) {
                    WhiteBoradConfig.getsInstance().SetFaceShareSize(width, height);
                    WhiteBoradConfig.getsInstance().setPaintFaceShareFullScreen(isWhiteBoardZoomed(ClassRoomActivity.this));
                }
            }

        });
    }

    private void resetVideoMode() {
        // Room type 2 uses the one-to-one tile arrangement, and every other type uses the default
        // main layout. refreshVideoLayout picks its layout helper from this value.
        if (RoomLessonController.getInstance().getRoomType() == 2) {
            RoomLessonController.getInstance().aspectMode = AspectRatio.TO1v1.getValue();
        } else {
            RoomLessonController.getInstance().aspectMode = AspectRatio.DEFAULT.getValue();
        }
    }

    /**
     * Without a joined self user nothing happens. For a student (role 2) with publishState 0,
     * status 0 stops any playing own video and hides its renderer.
     */
    private void checkPublishState() {
        RoomUser mySelf = YSRoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }

        if (mySelf.role == 2
                && mySelf.getPublishState() == 0) {
            playUserVideo(mySelf, 0);
        }
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving too quickly after the previous one are dropped, so the quit dialog
        // cannot be stacked by rapid taps.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_close) {
            showQuitDialog();
        }
    }

    @Override
    public void onConnectionLost() {
        // Shows the reconnecting overlay, then returns every layout and board flag to its start
        // value so the next join rebuilds the screen from scratch.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.cr_connected));
        wifiLayout.setVisibility(View.GONE);

        whiteBoardZoomed = false;
        whiteBoardShown = false;
        inBackground = false;

        fullLayout = true;
        sideMargin = 0;

        removeVideoFragment();
        // The countdown is cancelled and dropped so updateClassTimer creates a fresh one after
        // reconnecting.
        if (countdown != null) {
            countdown.cancelCountdown();
            countdown = null;
        }

        // Renderers are released and their views removed, but the list itself is kept and only
        // cleared, unlike releaseResources, so later tiles can be added again.
        if (videoItems != null) {
            for (VideoTileView item : videoItems) {
                item.videoRenderer.release();
                item.videoRenderer = null;
                videoContainer.removeView(item.root);
            }
            videoItems.clear();
        }
        if (teachers != null) {
            teachers.clear();
        }
        // With the list now empty, refreshVideoLayout throws on get(0) inside its own try and lays
        // nothing out. Only the aspect mode reset has an effect.
        resetVideoMode();
        refreshVideoLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance is published before any view exists, so code reading it during
        // onCreate sees an activity whose fields are still null.
        mInstance = this;
        mCreateView = LayoutInflater.from(this).inflate(R.layout.cr_activity_class_room, null);
        setContentView(mCreateView);
        setAllIconTextViewsFont();
        RoomLessonController.getInstance().setListener(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state listening starts before the views are bound, so a call arriving early only
        // touches the room interface, not any view.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // findViews must come before initData, which relies on the bound layout and looks up the
        // media container itself.
        findViews();
        initData();

        // Room entry is reported twice: asynchronously by room id and synchronously by lesson id.
        // onDestroy mirrors this with the leave action.
        PushHelper.reportEvent(this, RoomLessonController.getInstance().getRoomId(), RoomAction.ACTION_ROOM_ENTER);
        PushHelper.reportEventSync(this, RoomLessonController.getInstance().getLessonId(), RoomAction.ACTION_ROOM_ENTER);

        loadClassAvatars();

        // The aspect mode is reset from the room type so the first tiles are laid out in the mode
        // that matches this room.
        resetVideoMode();
    }

    @Override
    public void onDestroy() {
        // The static instance is cleared and the phone listener detached before the leave reports
        // and resource release. releaseResources may already have run through onRoomLeave or the
        // room-closed error, and its null checks let it run again.
        mInstance = null;
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        PushHelper.reportEvent(this, RoomLessonController.getInstance().getRoomId(), RoomAction.ACTION_ROOM_LEAVE);
        PushHelper.reportEventSync(this, RoomLessonController.getInstance().getLessonId(), RoomAction.ACTION_ROOM_LEAVE);

        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onDetachRendererFromResult(String peerId, YS_VIDEO_TYPE t) {
        // This is where a tile swap finishes. Once handleFocusChange has stored both swap users,
        // their streams are restarted from publish state, and all five swap fields are cleared so
        // the swap runs only once.
        super.onDetachRendererFromResult(peerId, t);

        try {
            if (swappedOutUser != null && swappedInUser != null) {
                updateVideoStreams(focusUser, swappedOutUser, swappedInUser, returnLargeUser);

                swappedOutUser = null;
                swappedInUser = null;
                focusUser = null;
                returnLargeUser = null;
                returnSmallUser = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadProgress(int progress, int serial) {
    }

    @Override
    public void onError(int errorCode, String error) {
        // ERROR_UDP and ERROR_FIREWALL only show a toast, and ERROR_FIREWALL also sets our
        // "udpstate" property to 2 for everyone. ERROR_ROOM_CLOSED tears the room down and finishes.
        if (errorCode == RoomLessonController.ERROR_UDP) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.makeText(ClassRoomActivity.this, getString(R.string.cr_udp_alert)).show();
                }
            });
        } else if (errorCode == RoomLessonController.ERROR_ROOM_CLOSED) {
            // A closed room skips the ready-flag path: the loading overlay and media fragment are
            // removed, resources released and the activity finished directly.
            loadingLayout.setVisibility(View.GONE);
            removeVideoFragment();
            releaseResources();
            finish();
        } else if (errorCode == RoomLessonController.ERROR_FIREWALL) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.makeText(ClassRoomActivity.this, getString(R.string.cr_fire_wall_alert)).show();
                    YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, "__all", "udpstate", 2);
                }
            });
        }
    }

    @Override
    public void onFirstVideoFrame(String peerid, int width, int height, int elapsed) {
        super.onFirstVideoFrame(peerid, width, height, elapsed);
        // The media fragment hides its own loading indicator for the peer whose first frame
        // arrived.
        if (videoFragment != null) {
            videoFragment.hideLoading(peerid);
        }

        // The renderer of the matching tile is raised first, then the trophy layer and toolbar, so
        // the overlays stay drawn above the newly live video. Only the first matching tile is
        // changed.
        try {
            if (videoItems != null) {
                for (int index = 0; index < videoItems.size(); index++) {
                    if (videoItems.get(index).peerId.equals(peerid)) {
                        videoItems.get(index).videoRenderer.bringToFront();
                        videoItems.get(index).trophyLayout.bringToFront();
                        videoItems.get(index).toolbar.bringToFront();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInfo(int code, String msg) {
        super.onInfo(code, msg);
        // On 1506, we join our own user list once, our own tile is shown if class has not begun,
        // our avatar is published to everyone and the board is resized.
        if (code == 1506) {
            addSelfToUserList();

            if (!RoomLessonController.classStarted) {
                showLocalVideo();
            }
            YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, "__all", "avatar", SessionManager.getInstance().getUserInfo().getAvatar());

            setWhiteBoardSize();
            listenWhiteBoardLayout();
        }
    }

    @Override
    public void onPause() {
        // The countdown is only cancelled here, not discarded. onResume calls updateClassTimer,
        // which restarts it from progress recomputed against the clock.
        super.onPause();
        MobclickAgent.onPageEnd(ClassRoomActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
        try {
            if (countdown != null) {
                countdown.cancelCountdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoteDelMsg(String name, long ts, Object msg, boolean inList) {
        super.onRemoteDelMsg(name, ts, msg, inList);

        // Message data can arrive as a String or a Map; a Map is converted to its JSON text, and
        // any other type leaves data null.
        String data = null;
        if (msg != null) {
            if (msg instanceof String) {
                data = (String) msg;
            } else if (msg instanceof Map) {
                JSONObject jsonObject = new JSONObject((Map) msg);
                data = jsonObject.toString();
            }
        }


        switch (name) {
            case "ClassBegin":
                // Deleting ClassBegin ends the session: the helper it calls runs leaveRoom2, so
                // onRoomLeave then releases resources and finishes.
                unregisterLanguageReceiver();
                break;
            case "ChangeLayout":

                break;
            case "showWhiteboard":
                // Deleting showWhiteboard hides the board, the reverse of its publish in
                // onRemotePubMsg.
                hideWhiteBoard();
                break;
            case "ToggleWindow":
                handleFocusChange(data);
                break;
            default:
                break;
        }
    }

    private void showLocalVideo2() {
        // On class start the student publish state is checked first, then the capture profile is
        // set before publishVideo. Room type 2 asks for 320 (the 320x240 default profile) and
        // others for 176x144.
        checkPublishState();

        setVideoResolution(RoomLessonController.getInstance().getRoomType() == 2 ? 320 : 176);
        YSRoomInterface.getInstance().publishVideo();

        // The timer starts once the class begins, and the network panel appears with zero loss and
        // delay until the first stats report.
        updateClassTimer();

        wifiLayout.setVisibility(View.VISIBLE);
        setPageLoseAndDelay(0, 0);
    }

    @Override
    public void onRemotePubMsg(String name, long ts, Object msg, boolean inList) {
        // Message data is converted the same way as in onRemoteDelMsg. Every case except
        // ClassBegin and showWhiteboard receives the JSON text and must handle null data.
        String data = null;
        if (msg != null) {
            if (msg instanceof String) {
                data = (String) msg;
            } else if (msg instanceof Map) {
                JSONObject jsonObject = new JSONObject((Map) msg);
                data = jsonObject.toString();
            }
        }

        switch (name) {
            case "ClassBegin":
                showLocalVideo2();
                break;
            case "ChangeLayout":
                applyVideoScale(data);
                break;
            case "showWhiteboard":
                showWhiteBoard();
                break;
            case "ToggleWindow":
                handleFocusChange(data);
                break;
            case "showTrophy":
                handleVideoPosition(data);
                break;
            case "ToggleServer":
                handleServiceSwitch(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and resume pair with the page end and pause calls in onPause. The
        // timer is then recomputed so the progress catches up on time spent paused.
        MobclickAgent.onPageStart(ClassRoomActivity.class.getSimpleName());
        MobclickAgent.onResume(this);

        updateClassTimer();
    }

    @Override
    public void onRoomDocChange(boolean isProxyForDoc, boolean isSync, ShareDoc doc) {
        // Refreshes the document and media lists on any document change. The flag decides between
        // separate class and admin lists or one combined list.
        if (RoomControler.isDocumentClassification()) {
            WhiteBoradConfig.getsInstance().getClassDocList();
            WhiteBoradConfig.getsInstance().getAdminDocList();
            WhiteBoradConfig.getsInstance().getClassMediaList();
            WhiteBoradConfig.getsInstance().getAdminmMediaList();
        } else {
            WhiteBoradConfig.getsInstance().getDocList();
            WhiteBoradConfig.getsInstance().getMediaList();
        }
    }

    @Override
    public void onRoomJoin() {
        // Missing microphone or camera permission only produces a toast; joining continues either
        // way.
        if (!RoomStateHelper.getInstance().hasMicrophonePermission()) {
            ToastUtil.makeText(this, R.string.cr_not_permission_microphone_prompt, Toast.LENGTH_SHORT).show();
        }

        if (!RoomStateHelper.getInstance().hasCameraPermission()) {
            ToastUtil.makeText(this, R.string.cr_not_permission_camera_prompt, Toast.LENGTH_SHORT).show();
        }

        // Marks us in the foreground and hides the joining overlay that onStart shows while
        // roomJoined is false.
        YSRoomInterface.getInstance().setInBackGround(false);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRoomLeave() {
        // The manager is marked ready only by leaveRoom2, so an SDK-initiated leave without it
        // leaves the activity open. releaseResources resets the flag to false.
        if (ClassRoomManager.getInstance().isReady()) {
            releaseResources();
            finish();
        }
    }

    @Override
    public void onShareMediaState(String peerId, int state, Map<String, Object> params) {
        super.onShareMediaState(peerId, state, params);
        mediaPeerId = peerId;
        mediaState = state;
        // State 0 ends a share: playback stops, the media fragment is removed when the params say
        // it was video, and the spinning media icon is hidden. The cleared walk view is shown
        // again.
        if (state == 0) {
            YSRoomInterface.getInstance().unPlayMedia(peerId);

            // The "video" value is cast to Boolean, so a missing key skips removal, and a
            // non-Boolean value throws.
            if (params.containsKey("video") && (Boolean) params.get("video")) {
                removeVideoFragment();
            }

            mediaLayout.setVisibility(View.GONE);
            mediaIcon.clearAnimation();

            WhiteBoradConfig.getsInstance().hideWalkView(false);
        } else if (state == 1) {
            if (whiteBoardFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }

            // When media video playback is enabled, the walk view is hidden and the fragment takes
            // over. The spinning icon is skipped by returning early.
            if (RoomLessonController.playMediaVideo) {
                WhiteBoradConfig.getsInstance().hideWalkView(true);
                readyForPlayVideo(peerId, params);
                return;
            }

            // Otherwise the media icon spins around its own centre, once every 2000 ms, forever,
            // until state 0 clears the animation.
            RotateAnimation operatingAnim =
                    new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            operatingAnim.setDuration(2000);
            operatingAnim.setRepeatCount(Animation.INFINITE);
            operatingAnim.setFillAfter(true);
            mediaIcon.startAnimation(operatingAnim);
            mediaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        // The camera is resumed and the background state cleared before super.onStart. Only
        // teachers (role 0) and students (role 2) broadcast the property, and only when onStop had
        // set inBackground.
        YSRoomInterface.getInstance().resumeLocalCamera();

        if (YSRoomInterface.getInstance().getMySelf() != null) {
            if (YSRoomInterface.getInstance().getMySelf().role == 2 ||
                    YSRoomInterface.getInstance().getMySelf().role == 0) {
                YSRoomInterface.getInstance().setInBackGround(false);
                if (inBackground) {
                    YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId,
                            "__all",
                            "isInBackGround", false);
                }
            }
        }
        inBackground = false;

        super.onStart();
        // Until the room is joined, the loading overlay shows the joining text; onRoomJoin hides
        // it.
        if (!RoomLessonController.roomJoined) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.cr_joining_classroom_home);
        }
    }

    @Override
    public void onStop() {
        // The camera is paused on every stop. When the activity is not finishing, the SDK is
        // marked as backgrounded, and teachers and students broadcast isInBackGround=true to all
        // peers.
        YSRoomInterface.getInstance().pauseLocalCamera();
        if (!isFinishing()) {
            YSRoomInterface.getInstance().setInBackGround(true);
            if (!inBackground) {
                inBackground = true;
            }

            if (YSRoomInterface.getInstance().getMySelf() != null) {
                if (YSRoomInterface.getInstance().getMySelf().role == 2 ||
                        YSRoomInterface.getInstance().getMySelf().role == 0) {
                    YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId,
                            "__all",
                            "isInBackGround", true);
                }
            }
        }
        super.onStop();
    }

    @Override
    public void onUserAudioStatus(String peerId, int status) {
        super.onUserAudioStatus(peerId, status);
        // The peer is looked up in the room. A null user makes updateUserAudio return at once.
        updateUserAudio(YSRoomInterface.getInstance().getUser(peerId), status);
    }

    @Override
    public void onUserJoined(RoomUser user, boolean inBatch) {
        super.onUserJoined(user, inBatch);
        if (user == null) {
            return;
        }

        try {
            // Each role list keeps one entry per peerId. Batch joins go to the front and single
            // joins to the end; roles other than 0 and 2 are not listed.
            if (user.role == 2) {
                boolean isExist = false;
                for (RoomUser tmp : students) {
                    if (tmp.peerId.equals(user.peerId)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    if (inBatch) {
                        students.add(0, user);
                    } else {
                        students.add(user);
                    }
                }
            } else if (user.role == 0) {
                boolean isExist = false;
                for (RoomUser roomUser : teachers) {
                    if (roomUser.peerId.equals(user.peerId)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    if (inBatch) {
                        teachers.add(0, user);
                    } else {
                        teachers.add(user);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every joining user passes through with status 0, which creates the tile without starting
        // video. onUserVideoStatus starts video later.
        handleUserVideo(user.peerId, 0, inBatch);
    }

    @Override
    public void onUserLeft(RoomUser user) {
        super.onUserLeft(user);
        // A null user throws here and the exception is only logged. The next call then returns at
        // once on its null check.
        try {
            if (user.role == 2) {
                students.remove(user);
            } else if (user.role == 0) {
                teachers.remove(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        removeUserVideo(user);
    }

    @Override
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> attributes, String inId) {
        super.onUserPropertyChanged(user, attributes, inId);
        if (attributes.containsKey("publishstate")) {
        }

        // user.properties holds the user's full property set, not only the changed attributes.
        // Avatar and trophy tiles therefore refresh on any property change as long as those keys
        // exist.
        if (user.properties.containsKey("isInBackGround")) {
            boolean b = Tools.isTure(user.properties.get("isInBackGround"));
        }

        if (user.properties.containsKey("avatar")) {
            try {
                if (videoItems != null) {
                    for (VideoTileView view : videoItems) {
                        if (view.peerId.equals(user.peerId)) {
                            loadAvatar(user, view);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (user.properties.containsKey("trophyCount")) {
            try {
                if (videoItems != null) {
                    for (VideoTileView view : videoItems) {
                        if (view.peerId.equals(user.peerId)) {
                            // The count is cast to Integer, so any other stored number type throws
                            // inside the try, and the tile keeps its old count.
                            int trophyCount = (Integer) user.properties.get("trophyCount");
                            view.setTrophyCount(trophyCount);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserVideoStatus(String peerId, int status) {
        super.onUserVideoStatus(peerId, status);
        // Status from the SDK goes straight through; a tile is created if this peer has none.
        handleUserVideo(peerId, status, false);
    }

    @Override
    public void onVideoStatsReport(String peerId, YSVideoStatsReport report) {
        super.onVideoStatsReport(peerId, report);
        // Only reports about our own stream are used. A level of 4 or more shows a bad-network
        // toast on every such report.
        if (YSRoomInterface.getInstance().getMySelf().peerId.equals(peerId)) {
            if (report.video_net_level >= 4) {
                ToastUtil.makeText(ClassRoomActivity.this, getString(R.string.cr_wifi_delay_bad_prompt), Toast.LENGTH_SHORT).show();
            }

            if (report.totalPackets > 0) {
                // Loss is an integer percentage, for example 3 lost of 200 gives 3*100/200 = 1.
                // Reports with no packets are skipped to avoid dividing by zero.
                setPageLoseAndDelay(report.packetsLost * 100 / report.totalPackets, report.currentDelay);
            }
            // 自己在大窗口时按网络等级调整视频分辨率
            if (netLevelCounter != -1) {
                // Trace after our video enters the large tile at 640: the counter climbs from 1 on
                // each own report. At 20, level 3 drops to 320 and level 4 or more drops to 176
                // and stops counting. Counts 21 to 24 only increment. At 25, level 4 or more drops
                // to 176 and counting stops.
                if (netLevelCounter >= 20 && netLevelCounter < 25) {
                    if (netLevelCounter == 20) {
                        if (report.video_net_level == 3) {
                            setVideoResolution(320);
                        } else if (report.video_net_level >= 4) {
                            setVideoResolution(176);
                            netLevelCounter = -1;
                            return;
                        }
                    }
                    netLevelCounter++;
                } else if (netLevelCounter >= 25) {
                    if (report.video_net_level >= 4) {
                        setVideoResolution(176);
                    }
                    netLevelCounter = -1;
                } else {
                    netLevelCounter++;
                }

            }
        }
    }

    @Override
    public void onWhiteBoardZoom(boolean enlarge) {
        // The flag is stored at once; the view changes are posted to the UI thread because this
        // callback may come from another thread.
        whiteBoardZoomed = enlarge;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setWhiteBoardSize();
                relayoutWhiteBoard(ClassRoomActivity.this);
            }
        });
    }

    @Override
    public void onWhiteBoradAction(final String action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The action is parsed as JSON; invalid text is logged and the action ignored, as
                // is any object without "scale".
                synchronized (this) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(action);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (object != null && object.has("scale")) {
                        scaleMode = object.optInt("scale");
                        // Each irregular action resets its counter to 0 because the ratio may
                        // change, so every irregular message relays out the board.
                        if (scaleMode == 2) {
                            irregularRatio = object.optDouble("irregular");
                            scaleIrregularCount = 0;
                        }

                        // 每种比例首次出现时才重新布局
                        if (scaleMode == 0) {
                            if (scale4v3Count == 0) {
                                scale4v3Count++;
                            }
                        } else if (scaleMode == 1) {
                            if (scale16v9Count == 0) {
                                scale16v9Count++;
                            }
                        } else if (scaleMode == 2 && scaleIrregularCount == 0) {
                            scaleIrregularCount++;
                        }

                        // At most one counter can equal 1 here, the one just raised. Trace: 16:9
                        // arrives with its counter at 0 and goes to 1 then 2, relaying out and
                        // resetting the others. A second 16:9 finds 2 and does nothing. A
                        // following 4:3 relays out again.
                        if (scale4v3Count == 1) {
                            scale4v3Count++;
                            setWhiteBoardSize();
                            relayoutWhiteBoard(ClassRoomActivity.this);
                            scale16v9Count = 0;
                            scaleIrregularCount = 0;
                        }

                        if (scale16v9Count == 1) {
                            scale16v9Count++;
                            setWhiteBoardSize();
                            relayoutWhiteBoard(ClassRoomActivity.this);
                            scale4v3Count = 0;
                            scaleIrregularCount = 0;
                        }

                        if (scaleIrregularCount == 1) {
                            scaleIrregularCount++;
                            setWhiteBoardSize();
                            relayoutWhiteBoard(ClassRoomActivity.this);
                            scale4v3Count = 0;
                            scale16v9Count = 0;
                        }
                    }
                }
            }
        });
    }


    /**
     * 刷新视频索引
     */
    public void refreshVideoIndexFirstScale() {
        // Runs on a double tap of the teacher tile, and only when tile 0 is a teacher and the
        // aspect mode is the default. It flips layoutMode between square and default, then relays
        // out the main videos.
        if (YSRoomInterface.getInstance().getUser(videoItems.get(0).peerId).role != 0) {
            return;
        }

        if (RoomLessonController.getInstance().aspectMode != AspectRatio.DEFAULT.getValue()) {
            return;
        }

        RoomLessonController.getInstance().layoutMode =
                RoomLessonController.getInstance().layoutMode == AspectRatio.SQUARE.getValue()
                        ? AspectRatio.DEFAULT.getValue() : AspectRatio.SQUARE.getValue();

        if (videoItems != null) {
            VideoLayoutHelper.layoutMainVideos(this, videoItems, screenWidth, screenHeight,
                    wid_ratio, hid_ratio);
        }
    }


    public void refreshVideoLayout() {
        try {
            // The layout helper is chosen by aspect mode. An empty tile list throws on get(0) and
            // is only logged, so nothing is laid out.
            if (RoomLessonController.getInstance().aspectMode == AspectRatio.SQUARE.getValue()) {
                videoItems.get(0).avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // In square mode, when a non-teacher holds the large tile and a teacher exists, a
                // focus message moves the first teacher into tile 0. The layout then follows from
                // the swap finishing in updateVideoStreams instead of a grid layout here.
                if (YSRoomInterface.getInstance().getUser(videoItems.get(0).peerId).role != 0 && teachers.size() > 0) {
                    handleFocusChange(new Gson().toJson(new FocusMessage(teachers.get(0).peerId)));
                } else {
                    VideoLayoutHelper.layoutGridVideos(this, videoItems, screenWidth, screenHeight,
                            wid_ratio, hid_ratio);
                }
            } else if (RoomLessonController.getInstance().aspectMode == AspectRatio.TO1v1.getValue()) {
                // One-to-one rooms crop the avatar of tile 0 and use the pair layout, which does
                // not take the screen height.
                videoItems.get(0).avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                VideoLayoutHelper.layoutPairVideos(this, videoItems, screenWidth,
                        wid_ratio, hid_ratio);
            } else {
                videoItems.get(0).avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                VideoLayoutHelper.layoutMainVideos(this, videoItems, screenWidth, screenHeight,
                        wid_ratio, hid_ratio);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the media video fragment and restore the white board.
     */
    public void removeVideoFragment() {
        // Popups hidden for media playback come back, and the board regains the visibility its
        // flag records rather than being forced visible.
        setPopupWindowVisibility(View.VISIBLE);
        if (whiteBoardShown) {
            whiteBoardLayout.setVisibility(View.VISIBLE);
        } else {
            whiteBoardLayout.setVisibility(View.GONE);
        }

        videoFragmentContainer.setVisibility(View.GONE);

        // The media fragment comes from a shared getInstance. Committing while allowing state loss
        // lets this run after the activity state is saved, for example from an error callback.
        videoFragment = VideoFragment.getInstance();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(videoFragment);
        fragmentTransaction.commitAllowingStateLoss();

        videoFragment = null;

    }


    public void setPageLoseAndDelay(long pageLose, long delay) {
        // Both values are formatted into string resources; callers pass a loss percentage and a
        // delay from the stats report or zeros at class start.
        wifiDelayText.setText(getString(R.string.cr_wifi_delay_param, delay));
        wifiPacketLossText.setText(getString(R.string.cr_wifi_page_lose_param, pageLose));
    }

    @Override
    public void setUserVisibleHint() {
        // Called by the native board fragment through the visibility-hint interface set in
        // initData, and rescales the whole inflated layout.
        ScreenScale.scaleView(mCreateView, "ClassRoomActivity" + "  ----    " + "onCreate");
    }

    public void setWhiteBoardSize() {
        try {
            // The container params are set again unchanged to request a new layout. The action bar
            // is hidden while zoomed so the board can take its space.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) whiteBoardContainer.getLayoutParams();
            if (whiteBoardZoomed) {
                actionBar.setVisibility(View.GONE);
            } else {
                actionBar.setVisibility(View.VISIBLE);
            }
            whiteBoardContainer.setLayoutParams(layoutParams);

            // The transmit size is only pushed once the board fragment exists and its page has
            // finished, the same condition the layout listener uses.
            if (whiteBoardFragment != null && WBSession.isPageFinish) {
                WhiteBoradConfig.getsInstance().SetTransmitWindowSize(layoutParams.width,
                        layoutParams.height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setFullLayout(boolean isFullScreen) {
        // Returns early when the mode is unchanged. Otherwise the margins, the container size and
        // a one-shot fit are redone in the same order as showWhiteBoard.
        if (isFullScreen == fullLayout) {
            return;
        }

        fullLayout = isFullScreen;
        layoutWhiteBoard();

        setWhiteBoardSize();
        listenWhiteBoardLayout();
    }


    /**
     * Start playing the specific user's video.
     */
    private void playUserVideo(RoomUser u, int status) {
        if (u == null) {
            return;
        }

        // Statuses other than 0 and 1 are ignored. Only the first tile with this peerId is
        // changed, because the loop breaks on a match.
        if (status != 1) {
            if (status != 0) {
                return;
            }
        }

        if (videoItems == null) {
            return;
        }

        for (int i = 0; i < videoItems.size(); i++) {
            try {
                VideoTileView videoTileView = videoItems.get(i);

                if (videoTileView.peerId.equals(u.peerId)) {
                    try {
                        String avatar = (String) u.properties.get("avatar");
                        if (!TextUtils.isEmpty(avatar)) {
                            videoTileView.setAvatarVisible(true);
                        } else {
                            videoTileView.setAvatarVisible(false);
                        }
                    } catch (Exception e2) {
                    }

                    // Status 1 with a published video raises the overlays and plays into the
                    // renderer with aspect-fit scaling. Any other case stops the stream and hides
                    // the renderer but keeps the tile.
                    if (status == 1 && u.hasVideo) {
                        videoTileView.coverLayer.bringToFront();
                        videoTileView.trophyLayout.bringToFront();
                        videoTileView.toolbar.bringToFront();
                        YSRoomInterface.getInstance().playVideo(videoTileView.peerId,
                                videoTileView.videoRenderer, RendererCommon.ScalingType.SCALE_ASPECT_FIT);

                        videoTileView.videoRenderer.setVisibility(View.VISIBLE);
                    } else {
                        YSRoomInterface.getInstance().unPlayVideo(videoTileView.peerId);
                        videoTileView.videoRenderer.setVisibility(View.INVISIBLE);
                    }

                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void handleFocusChange(String data) {
        // Swaps the focused user into tile 0 and moves the current large user into that user's old
        // tile. Playback only restarts later, when onDetachRendererFromResult sees the stored swap
        // users.
        if (data == null) {
            return;
        }

        if (videoItems == null) {
            return;
        }

        try {
            boolean isReturn = false;

            FocusMessage focusMessage = FocusMessage.parse(data);
            String currentLargePeerId = focusMessage.getPeerId();
            isReturn = focusMessage.isReturn();
            RoomUser asideUser = focusMessage.getUser();

            int index = 0;
            // Without a peerId in the message, the first teacher tile becomes the target and its
            // index is remembered. If there is no teacher tile either, nothing changes.
            if (currentLargePeerId == null) {
                for (int i = 0; i < videoItems.size(); i++) {
                    if (videoItems.get(i).role == 0) {
                        currentLargePeerId = videoItems.get(i).peerId;
                        index = i;
                        break;
                    }
                }
            }

            if (currentLargePeerId == null) {
                return;
            }

            // The large user is whoever holds tile 0. If the room no longer knows that peer, the
            // user carried in the message is used instead.
            RoomUser largeUser = YSRoomInterface.getInstance().getUser(videoItems.get(0).peerId);

            if (largeUser == null) {
                largeUser = asideUser;
            }

            if ((videoItems.size() <= 1) || largeUser.peerId.equals(currentLargePeerId)) {
                // No need to change screen
                return;
            }

            RoomUser targetUser = YSRoomInterface.getInstance().getUser(currentLargePeerId);

            // When our own video moves into the large tile, capture rises to 640x480 and the stats
            // counter starts at 1. When it leaves the large tile in a normal swap, capture drops
            // to 176x144 and counting stops.
            if (YSRoomInterface.getInstance().getMySelf().peerId.equals(currentLargePeerId)) {
                // self in
                netLevelCounter = 1;
                setVideoResolution(640);
            } else if (YSRoomInterface.getInstance().getMySelf().peerId.equals(largeUser.peerId) && !isReturn) {
                // self out
                netLevelCounter = -1;
                setVideoResolution(176);
            }

            // With the return flag, the users of the target tile and tile 0 are recorded and tile
            // 0's user is rebound into the target tile. The recorded pair changes which user the
            // next normal swap moves out.
            if (isReturn) {
                returnSmallUser = YSRoomInterface.getInstance().getUser(videoItems.get(index).peerId);
                returnLargeUser = YSRoomInterface.getInstance().getUser(videoItems.get(0).peerId);

                bindVideoItem(returnLargeUser, videoItems.get(index));
            } else {
                if (!TextUtils.isEmpty(targetUser.nickName)) {
                    String roleName =
                            getString(targetUser.role == 0 ? R.string.cr_role_teacher : R.string.cr_role_student);
                    ToastUtil.makeText(ClassRoomActivity.this, getString(R.string.cr_position_exchange_prompt,
                            targetUser.nickName + roleName), Toast.LENGTH_SHORT).show();
                }

                // A message that named a peer leaves index at 0, so the target's own tile is
                // searched to receive the outgoing user.
                int asideIndex = index;
                if (asideIndex == 0) {
                    for (int i = 0; i < videoItems.size(); i++) {
                        if (videoItems.get(i).peerId.equals(currentLargePeerId)) {
                            asideIndex = i;
                            break;
                        }
                    }
                }

                bindVideoItem((returnLargeUser != null ? returnSmallUser : largeUser), videoItems.get(asideIndex));
                bindVideoItem(targetUser, videoItems.get(0));

                swappedOutUser = (returnLargeUser != null ? returnSmallUser : largeUser);
                swappedInUser = targetUser;
                focusUser = asideUser;

                // Stopping all three streams clears their renderers. The saved swap fields are
                // consumed once the detach callback arrives.
                playUserVideo(swappedOutUser, 0);
                playUserVideo(swappedInUser, 0);
                playUserVideo(returnLargeUser, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    private String saveServerName(String name) {
        // Writes the name into the private "classroom" preferences with a synchronous commit and
        // returns the same name.
        SharedPreferences preferences = getSharedPreferences("classroom", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("servername", name);
        editor.commit();
        return name;
    }

    private void handleServiceSwitch(String data) {
        try {
            // The switch applies only when the message names our own peer; other peers ignore it.
            // Parse failures and a null target are logged.
            ServiceSwitchMessage m = ServiceSwitchMessage.parse(data);

            String peerId = YSRoomInterface.getInstance().getMySelf().peerId;
            if (m.getPeerId().equals(peerId)) {
                YSRoomInterface.getInstance().switchService(m.getServiceId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterLanguageReceiver() {
        // Only runs the leave path, with the ready flag set so onRoomLeave finishes the activity.
        leaveRoom2();
    }

    private void addSelfToUserList() {
        RoomUser u = YSRoomInterface.getInstance().getMySelf();
        // Our own user is filed by role: teachers (0) and students (2); any other role is left out
        // of both lists.
        if (u.role == 0) {
            teachers.add(u);
        }

        if (u.role == 2) {
            students.add(u);
        }
    }

    private void releaseResources() {
        // The ready flag is cleared first so a later onRoomLeave does nothing, and the room
        // observer is unregistered before any state is torn down.
        ClassRoomManager.getInstance().setReady(false);
        YSRoomInterface.getInstance().registerRoomObserver(null);

        // Each renderer is released, then the board singletons are cleared and the audio route
        // reset. Finally the lists are nulled, so callbacks after this point hit null checks or
        // caught exceptions.
        if (videoItems != null) {
            for (VideoTileView item : videoItems) {
                item.videoRenderer.release();
                item.videoRenderer = null;
            }
            videoItems.clear();
        }
        if (teachers != null) {
            teachers.clear();
        }
        WhiteBoradConfig.getsInstance().clear();
        WBSession.getInstance().clear();
        AudioRouteHelper.updateAudioRoute(this);

        videoItems = null;
        students = null;
        teachers = null;
        if (countdown != null) {
            countdown.cancelCountdown();
        }
        countdown = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addVideoItem(RoomUser u, int status, boolean inBatch) {
        if (u == null) {
            return;
        }

        VideoTileView videoTileView = new VideoTileView(this);
        bindVideoItem(u, videoTileView);

        try {
            boolean hasVideoForTeacher = false;
            if (videoItems != null) {
                for (int i = 0; i < videoItems.size(); i++) {
                    if (videoItems.get(i).role == 0) {
                        hasVideoForTeacher = true;
                        break;
                    }
                }
            }

            if (u.role != 0 || hasVideoForTeacher) {
                videoTileView.root.setClickable(false);

                videoTileView.toolbar.setVisibility(View.VISIBLE);//菜单
                videoTileView.borderView.setBackgroundColor(Color.WHITE);
                // Outside one-to-one rooms, small tiles put their video surface on top so it draws
                // over the large tile's surface.
                if (RoomLessonController.getInstance().getRoomType() != 2) {

                    videoTileView.videoRenderer.setZOrderOnTop(true);
                    videoTileView.videoRenderer.setZOrderMediaOverlay(true);
                    videoTileView.root.bringToFront();

                }

                videoTileView.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);


                // A batch join inserts right after an existing teacher tile, or at the front when
                // there is none. A single join appends at the end.
                if (inBatch) {
                    videoItems.add(hasVideoForTeacher ? 1 : 0, videoTileView);
                } else {
                    videoItems.add(videoTileView);
                }
                videoContainer.addView(videoTileView.root);
            } else {
                //教师视频解决方案
                videoTileView.root.setClickable(true);
                videoTileView.root.setOnTouchListener(new View.OnTouchListener() {

                    public GestureDetector detector = new GestureDetector(ClassRoomActivity.this,
                            new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onDoubleTap(MotionEvent e) {
                                    refreshVideoIndexFirstScale();
                                    return super.onDoubleTap(e);
                                }
                            });

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return detector.onTouchEvent(event);
                    }
                });
                videoTileView.toolbar.setVisibility(View.GONE);
                videoTileView.borderView.setBackgroundColor(Color.TRANSPARENT);
                videoTileView.avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // The first teacher tile goes to index 0 of both the list and the container, so it
                // is drawn beneath the small tiles added later.
                videoItems.add(0, videoTileView);
                videoContainer.addView(videoTileView.root, 0);
            }

            // Playback follows the given status; the layout is refreshed even when placement
            // threw.
            playUserVideo(u, status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshVideoLayout();
    }

    private void bindVideoItem(RoomUser u, VideoTileView videoTileView) {
        // A null user leaves the tile untouched. Otherwise the tile takes the user's identity and
        // is reset to a hidden renderer with the cover and trophy shown until playback starts.
        if (u != null) {
            try {
                videoTileView.peerId = u.peerId;
                videoTileView.role = u.role;
                videoTileView.nicknameView.setText(u.nickName);
                loadAvatar(u, videoTileView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
        videoTileView.videoRenderer.setVisibility(View.INVISIBLE);
        videoTileView.coverLayer.setVisibility(View.VISIBLE);
        videoTileView.setTrophyVisible(true);

        try {
            // A missing or non-Integer trophy count throws and falls back to 0.
            int trophyCount = (Integer) u.properties.get("trophyCount");
            videoTileView.setTrophyCount(trophyCount);
        } catch (Exception e) {
            videoTileView.setTrophyCount(0);
        }

        try {
            String avatar = (String) u.properties.get("avatar");
            if (!TextUtils.isEmpty(avatar)) {
                videoTileView.setAvatarVisible(true);
            } else {
                videoTileView.setAvatarVisible(false);
            }
        } catch (Exception e) {
        }
    }

    private void handleVideoPosition(String data) {
        try {
            // A "showTrophy" message names a user whose tile becomes the start point of a flying
            // GIF. The GIF is drawn on the cover layer across the full screen size; no animation
            // runs when no tile matches.
            AvatarInfo avatarInfo = AvatarInfo.parse(data);
            VideoTileView v = null;
            if (videoItems != null) {
                for (int i = 0; i < videoItems.size(); i++) {
                    if (videoItems.get(i).peerId.equals(avatarInfo.getUserId())) {
                        v = videoItems.get(i);
                        break;
                    }
                }
            }

            if (v != null) {
                GifFlyAnimator.playGifAnimation(this, v.videoRenderer, avatarInfo.getUrl(), coverLayout, screenWidth, screenHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAvatar(RoomUser u, VideoTileView videoTileView) {
        try {
            String avatar = (String) u.properties.get("avatar");
            // The tag remembers the URL last shown, so an unchanged avatar is not reloaded.
            // Teachers use the logo options and students the user avatar options.
            if (!TextUtils.isEmpty(avatar) && !avatar.equals(videoTileView.avatarView.getTag())) {
                ImageLoader.getInstance().displayImage(
                        avatar,
                        videoTileView.avatarView,
                        u.role == 0
                                ? LogoImageOptions.defaultImageOptions()
                                : DefaultDisplayOptions.defaultUserAvatarOptions());
                videoTileView.avatarView.setTag(avatar);
                videoTileView.avatarView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e2) {
            // On any failure the tag is cleared so the next call loads the avatar again.
            videoTileView.avatarView.setTag("");
        }
    }

    private void setVideoResolution(int code) {
        // Each known code picks a fixed size at 10 fps. 320 and any unknown code fall to the
        // 320x240 default.
        VideoProfile videoFormat = new VideoProfile();
        switch (code) {
            case 640:
                videoFormat.width = 640;
                videoFormat.height = 480;
                videoFormat.maxfps = 10;
                break;
            case 1280:
                videoFormat.width = 1280;
                videoFormat.height = 720;
                videoFormat.maxfps = 10;
                break;
            case 1920:
                videoFormat.width = 1920;
                videoFormat.height = 1080;
                videoFormat.maxfps = 10;
                break;
            case 176:
                videoFormat.width = 176;
                videoFormat.height = 144;
                videoFormat.maxfps = 10;
                break;
            case 80:
                videoFormat.width = 80;
                videoFormat.height = 48;
                videoFormat.maxfps = 10;
                break;
            default:
                videoFormat.width = 320;
                videoFormat.height = 240;
                videoFormat.maxfps = 10;
                break;
        }
        try {
            YSRoomInterface.getInstance().setVideoProfile(videoFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleUserVideo(String peerId, int status, boolean inBatch) {
        try {
            // Only teachers (0) and students (2) get tiles. An unknown peer or a nulled tile list
            // throws and is only logged.
            RoomUser u = YSRoomInterface.getInstance().getUser(peerId);

            if (u.role != 0
                    && u.role != 2) {
                return;
            }

            boolean added = false;
            // An existing tile only changes playback; otherwise a new tile is created with the
            // same status and batch flag.
            for (VideoTileView item : videoItems) {
                if (item.peerId.equals(peerId)) {
                    added = true;
                    break;
                }
            }
            if (added) {
                playUserVideo(u, status);
            } else {
                addVideoItem(u, status, inBatch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeUserVideo(RoomUser u) {
        if (u == null) {
            return;
        }

        if (videoItems == null) {
            return;
        }

        for (int i = 0; i < videoItems.size(); i++) {
            try {
                if (videoItems.get(i).peerId.equals(u.peerId)) {

                    // When a non-teacher leaves from the large tile after class start, a focus
                    // message carrying the leaving user swaps another user in first. The leaving
                    // tile is removed later by updateVideoStreams. In every other case the tile is
                    // removed at once.
                    if (i == 0
                            && u.role != 0
                            && RoomLessonController.classStarted) {

                        String focusMsg = new Gson().toJson(new FocusMessage(u));
                        handleFocusChange(focusMsg);
                    } else if (i != 0
                            && u.role == 0
                            && RoomLessonController.classStarted) {
                        removeVideoItem(i);
                    } else {
                        removeVideoItem(i);
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeVideoItem(int i) {
        // Removal order: the renderer is released, the view detached, the list entry dropped and
        // the remaining tiles laid out again.
        VideoTileView item = videoItems.get(i);

        item.videoRenderer.release();
        videoContainer.removeView(item.root);
        videoItems.remove(i);

        refreshVideoLayout();
    }

    private void updateUserAudio(RoomUser u, int status) {
        if (u == null) {
            return;
        }

        // Only statuses 0 and 1 are handled. Unlike playUserVideo, the loop does not stop at the
        // first match, so every tile with this peerId is updated.
        if (status != 1) {
            if (status != 0) {
                return;
            }
        }

        if (videoItems == null) {
            return;
        }

        for (int i = 0; i < videoItems.size(); i++) {
            try {
                VideoTileView v = videoItems.get(i);
                if (v.peerId.equals(u.peerId)) {
                    // Status 1 with published audio shows the mic and plays the peer's audio;
                    // anything else hides the mic and stops it.
                    if (status == 1 && u.hasAudio) {
                        v.setMicVisible(true);
                        YSRoomInterface.getInstance().playAudio(u.peerId);
                    } else {
                        v.setMicVisible(false);
                        YSRoomInterface.getInstance().unPlayAudio(u.peerId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void applyVideoScale(String data) {
        try {
            // The published scale picks the aspect mode. Any parse or lookup failure falls back to
            // the default mode, and the tiles are laid out again either way.
            ScaleMessage scaleMessage = ScaleMessage.parse(data);
            int scale = scaleMessage.getScale();

            RoomLessonController.getInstance().aspectMode = AspectRatio.fromValue(scale).getValue();
        } catch (Exception e) {
            RoomLessonController.getInstance().aspectMode = AspectRatio.DEFAULT.getValue();
        }

        refreshVideoLayout();
    }

    private void updateVideoStreams(RoomUser focusUser, RoomUser swappedOutUser, RoomUser swappedInUser, RoomUser returnLargeUser) {
        // 发布状态: 1 音频, 2 视频, 3 音视频
        if (swappedOutUser != null) {
            // Example: publishState 2 gives video 1 and audio 0, and publishState 3 gives both. 0
            // stops both streams.
            playUserVideo(swappedOutUser,
                    swappedOutUser.publishState == 3 ||
                            swappedOutUser.publishState == 2 ?
                            1 : 0);
            updateUserAudio(swappedOutUser,
                    swappedOutUser.publishState == 3 ||
                            swappedOutUser.publishState == 1 ?
                            1 : 0);
        }
        if (swappedInUser != null) {
            playUserVideo(swappedInUser,
                    swappedInUser.publishState == 3 ||
                            swappedInUser.publishState == 2 ?
                            1 : 0);
            updateUserAudio(swappedInUser,
                    swappedInUser.publishState == 3 ||
                            swappedInUser.publishState == 1 ?
                            1 : 0);
        }
        if (returnLargeUser != null) {
            playUserVideo(returnLargeUser,
                    returnLargeUser.publishState == 3 ||
                            returnLargeUser.publishState == 2 ?
                            1 : 0);
            updateUserAudio(returnLargeUser,
                    returnLargeUser.publishState == 3 ||
                            returnLargeUser.publishState == 1 ?
                            1 : 0);
        }

        // A swap triggered by a leaving user now removes that user's tile, which also relays out
        // the tiles. Otherwise the tiles are simply laid out again.
        if (focusUser != null) {
            removeUserVideo(swappedOutUser);
        } else {
            refreshVideoLayout();
        }
    }

    public void readyForPlayVideo(String doubletoken, Map<String, Object> map) {
        // doubletoken is the peerId from onShareMediaState, and it is passed on with the params as
        // the fragment's media source.
        setPopupWindowVisibility(View.GONE);

        videoFragment = VideoFragment.getInstance();

        videoFragment.setMediaSource(doubletoken, map);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The board is hidden and the container shown only when the fragment is not yet attached.
        // An already attached fragment just receives the new source.
        if (!videoFragment.isAdded()) {
            whiteBoardLayout.setVisibility(View.GONE);
            videoFragmentContainer.setVisibility(View.VISIBLE);
            fragmentTransaction.replace(R.id.media_video_container, videoFragment);

            fragmentTransaction.commitAllowingStateLoss();
        }

    }

}
