/*
 * Runs the loudspeaker step of a device check: a looping raw audio clip plays on the voice-call
 * stream, a seek bar sets that stream's volume, and the yes and no buttons record whether the user
 * heard it. onCreateView inflates the layout only once and reuses the cached rootView afterwards;
 * the first pass builds the views, then prepares the player, then marks the fragment initialized.
 * Playback starts only from the play button, stops when the page is hidden or paused while
 * visible, and the player is released in onDestroy. An answer is stored in slot 1 of
 * DeviceDetectionActivity.resultList before the pager moves to item 2.
 */
package app.devicedetection2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_class_room.R;
import com.welvinor.module_class_room.activity.DeviceDetectionActivity;

import java.io.IOException;

import app.util.IconFont;
import app.util.Logger;
import app.util.ClickUtils;
import app.base.BaseFragment2;

/**
 * 扬声器检测
 */
public class LoudspeakerDetectionFragment extends BaseFragment2 implements View.OnClickListener {

    public static final String PAGE_NAME = "DeviceDetection_Loudspeaker";

    /**
     * Static pointer to the live page, set on first view creation and cleared in onDestroy.
     */
    public static LoudspeakerDetectionFragment instance = null;

    public View rootView = null;

    /**
     * Set once the first inflation finishes; loadData does nothing until then.
     */
    public boolean isInitialized = false;// fragment是否已初始化
    public boolean isDataLoaded = false;// 数据是否已加载过
    /**
     * Toggled by onShown and onHidden; onPause pauses playback only while this is true.
     */
    public boolean isVisible = false;// fragment界面是否可见

    public AudioManager audioManager;
    public SeekBar volumeSeekBar;
    public TextView tvDesc;
    public Button btnNo;
    public Button btnYes;
    public TextView tvPrompt;
    public Button btnPlay;
    public MediaPlayer mediaPlayer;

    public LoudspeakerDetectionFragment() {

    }

    /**
     * 初始化
     */
    private void initViews() {
        tvDesc = (TextView) rootView.findViewById(R.id.tv_desc);

        // 按钮
        btnNo = (Button) rootView.findViewById(R.id.btn_no);
        btnYes = (Button) rootView.findViewById(R.id.btn_yes);
        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);

        tvPrompt = (TextView) rootView.findViewById(R.id.tv_prompt);
        tvPrompt.setOnClickListener(this);

        btnPlay = (Button) rootView.findViewById(R.id.btn_play);
        btnPlay.setTypeface(IconFont.getTypeface());
        btnPlay.setOnClickListener(this);

        // 音频管理器
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar_volume);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // 获取通话音量及其最大值
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);

        // 监听音量条滑动
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // seekBar进度改变时的回调
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change, including a setProgress from the handler, is written straight back
                // as the stream volume; flag 0 asks for no system volume panel.
                if (progress >= 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);// 设置当前音量
                } else {
                    volumeSeekBar.setProgress(0);
                }
            }

            // seekBar停止滑动时的回调
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            // seekBar开始滑动的回调
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Built with the no-argument constructor, the handler runs on the looper of the thread that
     * creates the fragment. Messages 1 and 2 both reload the seek bar from the current voice-call
     * volume, which keeps the bar in step when the volume changes outside this page.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 请求更新音量进度条
                case 2:// 获取音量
                    try {
                        // setProgress triggers onProgressChanged, which writes the same value back
                        // to the stream; if the views or the audio manager are not set yet, the
                        // exception is caught and only logged.
                        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 初始化MediaPlayer
     */
    private void initMediaPlayer() {
        try {

            mediaPlayer = new MediaPlayer();
            // The stream type is set before setDataSource and prepare so that playback follows the
            // volume the seek bar controls.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            // A raw resource sits inside the package file, so the descriptor comes with a start
            // offset and length that setDataSource must receive together.
            final AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(R.raw.loudspeaker_detection);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare blocks until the clip is ready, so startPlayback can call start at once;
            // looping keeps the clip repeating until it is paused.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackPageEnd() {
        super.trackPageEnd();

        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    /**
     * 加载fragment数据
     */
    @Override
    public void loadData() {
        // All three conditions must hold, so nothing happens before onCreateView finishes; here it
        // only logs, and playback waits for the play button.
        if (isInitialized) {
            if (getUserVisibleHint()) {
                if (!isDataLoaded) {
                    Logger.debugTagged("设备检测->扬声器", "加载数据");
                }
            }
        }
    }

    /**
     * fragment 隐藏回调
     */
    @Override
    public void onHidden() {
        super.onHidden();
        Logger.debugTagged("设备检测->扬声器", "隐藏,不可见");
        isVisible = false;
        // Hiding the page stops the sound so the clip does not keep playing under the next step.
        pausePlayback();
    }

    /**
     * fragment 显示回调
     */
    @Override
    public void onShown() {
        super.onShown();
        Logger.debugTagged("设备检测->扬声器", "可见");
        isVisible = true;
    }

    @Override
    public void trackPageStart() {
        super.trackPageStart();

        MobclickAgent.onPageStart(PAGE_NAME);
    }

    /**
     * Stop comes before release; an IllegalStateException, for example from a player whose prepare
     * failed, is caught and logged.
     */
    public void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }

        // Label and background switch to the play state only when playback actually changed, so
        // repeated calls leave the button alone.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnPlay.setText(R.string.cr_device_detection_loudspeaker_btn_play);
            btnPlay.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.common_btn_theme_sel));
        }
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        if (mediaPlayer == null) {
            return;
        }

        // Mirrors pausePlayback: the button shows the pause label and gray background only when
        // start has been called from a stopped state.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            btnPlay.setText(R.string.cr_device_detection_loudspeaker_btn_pause);
            btnPlay.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.cr_shape_device_detection_loudspeaker_btn_gray));
        }
    }

    /**
     * 切换播放
     */
    public void togglePlayback() {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so rootView is already set when the base class receives it.
        bindRootView(rootView);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any answer is stored or playback is toggled.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // The answer goes into slot 1 of the activity's result list, and then the pager moves to
        // page 2. Each step has its own try, so a failed cast or store still lets the page
        // advance.
        if (v.getId() == R.id.btn_no) {
            try {
                ((DeviceDetectionActivity) getActivity()).resultList.set(1, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ((DeviceDetectionActivity) getActivity()).setCurrentItem(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_yes) {
            try {
                ((DeviceDetectionActivity) getActivity()).resultList.set(1, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ((DeviceDetectionActivity) getActivity()).setCurrentItem(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.tv_prompt) {
            // 点击提示文字不做处理
        } else if (v.getId() == R.id.btn_play) {
            togglePlayback();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached root is detached from its old container;
        // the framework can then attach it again without an IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // The null parent leaves attachment to the framework; this branch runs once per
            // instance because rootView stays set afterwards.
            rootView = inflater.inflate(R.layout.cr_fragment_device_detection_2_loudspeaker, null);
            instance = this;

            initViews();// 初始化视图
            initMediaPlayer();// 初始化播放器

            Logger.debugTagged("设备检测->扬声器", "初始化完毕");

            // 标识fragment已初始化完毕
            isInitialized = true;

            // isInitialized was set just above, so this call passes its first check.
            loadData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the static pointer and the audio manager reference, then stops and releases the
        // player.
        instance = null;
        super.onDestroy();

        if (audioManager != null) {
            audioManager = null;
        }

        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A hidden page was already paused by onHidden, so only a visible one needs pausing here.
        if (isVisible) {
            pausePlayback();
        }
    }

}
