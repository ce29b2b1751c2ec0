/*
 * Runs the microphone step of a device check: it records from the microphone into a temporary file
 * and shows the live input level as a row of ten CheckBox bars, which the handler refreshes every
 * 300 ms. Recording starts from loadData on the first visible creation, from onPermissionGranted
 * once RECORD_AUDIO is allowed, and from onResume when the page was visible at onPause; it stops
 * on hide, pause and destroy. The polling loop continues only while mediaRecorder is non-null, so
 * stopRecording ends it too. An answer goes into slot 2 of DeviceDetectionActivity.resultList, and
 * then the result dialog opens.
 */
package app.devicedetection2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_class_room.R;
import com.welvinor.module_class_room.activity.DeviceDetectionActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.TextSpans;
import app.common.ui.DeviceUtils;
import app.devicedetection.DeviceDetectionResultDialog;
import app.webbridge.CacheManager;
import app.util.ClickUtils;
import app.util.DensityUtils;
import app.util.Logger;
import app.base.BaseFragment2;
import permission.PermissionHelper;

/**
 * 麦克风检测
 */
public class MicrophoneDetectionFragment extends BaseFragment2 implements View.OnClickListener {

    public static final String PAGE_NAME = "DeviceDetection_Microphone";
    /**
     * The what code for the level poll; each handled message schedules the next one while a
     * recorder exists.
     */
    public static final int MSG_UPDATE_VOLUME = 1;

    public static MicrophoneDetectionFragment instance = null;

    public View rootView = null;
    public boolean isInitialized = false;// fragment是否已初始化完毕
    public boolean isDataLoaded = false;// 数据是否已加载过
    public boolean isVisible = false;// fragment是否可见

    public Button btnNo;
    public Button btnYes;
    public TextView tvPrompt;

    /**
     * Null whenever no recording is active; stopRecording nulls it, and startRecording builds a
     * new one.
     */
    public MediaRecorder mediaRecorder;// 媒体录制器
    /**
     * isRecording blocks a second start; resumeRecording is set by onPause on a visible page and
     * cleared by onResume once recording restarts.
     */
    public boolean isRecording;// 是否在录制
    public boolean resumeRecording;// 是否恢复录制

    /**
     * Ten bars in left-to-right order; index 0 is bar 1, as setDecibelLevel expects.
     */
    public List<CheckBox> decibelBoxes;// 分贝项
    public LinearLayout llDecibel;

    public MicrophoneDetectionFragment() {

    }

    /**
     * 初始化
     */
    private void initViews() {
        btnNo = (Button) rootView.findViewById(R.id.btn_no);
        btnYes = (Button) rootView.findViewById(R.id.btn_yes);
        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);

        tvPrompt = (TextView) rootView.findViewById(R.id.tv_prompt);
        tvPrompt.setOnClickListener(this);
        tvPrompt.setText(TextSpans.colorLastNine(getActivity(), tvPrompt.getText().toString()));

        // 初始化分贝
        llDecibel = (LinearLayout) rootView.findViewById(R.id.ll_decibel);
        decibelBoxes = new ArrayList<CheckBox>();// 分贝项
        // Sizes are given in dp and converted to pixels: ten 10 dp bars with 10 dp gaps between
        // them, and none after the last, make a 190 dp row.
        int decibelItemWidth = DensityUtils.dpToPx(10.0F);
        int decibelItemHeight = DensityUtils.dpToPx(18.0F);
        int decibelItemRightMargin = DensityUtils.dpToPx(10.0F);
        for (int i = 1; i <= 10; i++) {
            CheckBox checkBox = new CheckBox(getActivity());
            // An empty StateListDrawable hides the check mark, so the background drawable alone
            // shows the checked and unchecked states.
            checkBox.setButtonDrawable(new StateListDrawable());// 去掉右侧按钮
            checkBox.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.cr_shape_microphone_decibel_item_sel));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(decibelItemWidth, decibelItemHeight);
            if (i == 10) {
                layoutParams.rightMargin = 0;//到右边的距离
            } else {
                layoutParams.rightMargin = decibelItemRightMargin;//到右边的距离
            }
            checkBox.setLayoutParams(layoutParams);

            decibelBoxes.add(checkBox);
            llDecibel.addView(checkBox);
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
        if (isInitialized) {
            if (getUserVisibleHint()) {
                if (!isDataLoaded) {
                    Logger.debugTagged("设备检测->麦克风", "加载数据");
                    startRecording();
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
        Logger.debugTagged("设备检测->麦克风", "隐藏,不可见");
        isVisible = false;
        // Hiding ends the recording and clears the bars, so the row is empty when the page shows
        // again.
        stopRecording();
        setDecibelLevel(0);// 设置分贝
    }

    /**
     * fragment 显示回调
     */
    @Override
    public void onShown() {
        super.onShown();
        Logger.debugTagged("设备检测->麦克风", "可见");
        isVisible = true;
    }

    @Override
    public void trackPageStart() {
        super.trackPageStart();

        MobclickAgent.onPageStart(PAGE_NAME);
    }

    /**
     * 获取分贝等级
     */
    public int getDecibelLevel() {
        if (mediaRecorder != null) {
            // getMaxAmplitude gives the peak amplitude since the previous call; dividing by 1.0
            // turns it into a double for the logarithm.
            double ratio = mediaRecorder.getMaxAmplitude() / 1.0;
            double db = 0;// 分贝
            // Amplitudes of 0 or 1 give 0; anything larger gives 20 times log10 of the peak. A
            // peak of 1000 gives 60, and the cast drops the fraction, so 1500 (about 63.5) gives
            // 63.
            if (ratio > 1) {
                db = 20.0 * Math.log10(ratio);
            }
            return (int) db;
        }
        // Without a recorder the level is 0, which clears every bar.
        return 0;
    }

    /**
     * 设置级别
     */
    private void setDecibelLevel(int decibelLevel) {
        if (decibelBoxes == null) {
            return;
        }

        for (int i = 1; i <= 10; i++) {
            CheckBox checkBox = decibelBoxes.get(i - 1);
            // Level bands decide how many bars light: any positive level below 22 lights two, 22
            // to 43 lights three, then one more bar for every 8 up to 92 to 100, which lights all
            // ten. For example, 60 lights six. A level above 100 matches no branch and leaves the
            // bars as they were.
            if (decibelLevel <= 0) {
                checkBox.setChecked(false);
            } else if (decibelLevel < 22) {
                checkBox.setChecked(i <= 2);
            } else if (decibelLevel < 44) {
                checkBox.setChecked(i <= 3);
            } else if (decibelLevel < 52) {
                checkBox.setChecked(i <= 4);
            } else if (decibelLevel < 60) {
                checkBox.setChecked(i <= 5);
            } else if (decibelLevel < 68) {
                checkBox.setChecked(i <= 6);
            } else if (decibelLevel < 76) {
                checkBox.setChecked(i <= 7);
            } else if (decibelLevel < 84) {
                checkBox.setChecked(i <= 8);
            } else if (decibelLevel < 92) {
                checkBox.setChecked(i <= 9);
            } else if (decibelLevel <= 100) {
                checkBox.setChecked(true);
            }
        }
    }

    /**
     * 开始录制
     */
    public void startRecording() {
        // Without RECORD_AUDIO it only asks for the permission and returns; onPermissionGranted
        // calls back in once the user allows it.
        if (!PermissionHelper.with(getActivity()).isGranted(Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.with(getActivity()).request(Manifest.permission.RECORD_AUDIO);
            return;
        }
        try {
            // Several paths call startRecording, and this check keeps a running recording from
            // being started twice.
            if (isRecording) {
                return;
            }

            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            }

            // reset returns a reused recorder to its initial state; the calls after it follow the
            // order MediaRecorder requires: source, output format, encoder, output file, prepare,
            // start.
            mediaRecorder.reset();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // This class never reads the recorded file; onDestroy clears the temporary folder that
            // holds it.
            mediaRecorder.setOutputFile(CacheManager.getTempPath() + "ddm.temp");
            mediaRecorder.prepare();
            mediaRecorder.start();

            isRecording = true;

            // The first level reading comes 300 ms after start, and the handler repeats at that
            // interval from then on.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_VOLUME, 300);// 开启定时器,更新分贝
        } catch (Exception e) {
            // On any failure the flag is cleared and stopRecording releases and nulls the
            // recorder, which also stops the poll from rescheduling.
            isRecording = false;
            e.printStackTrace();
            stopRecording();
        }
    }

    /**
     * 停止录制
     */
    public void stopRecording() {
        try {
            if (mediaRecorder != null) {
                // If stop() throws, the exception is swallowed and the recorder is still released.
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                }
                // Nulling the field ends the handler's polling loop and lets the next
                // startRecording build a fresh recorder.
                mediaRecorder.release();
                mediaRecorder = null;
                isRecording = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        // The answer is written to slot 2 of the result list, and the result dialog then opens
        // whatever the store's outcome.
        if (v.getId() == R.id.btn_no) {
            try {
                ((DeviceDetectionActivity) getActivity()).resultList.set(2, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 显示检测结果弹窗
            DeviceDetectionResultDialog.show3(getActivity().getSupportFragmentManager(), "DialogDeviceDetectionResultFragment");
        } else if (v.getId() == R.id.btn_yes) {
            try {
                ((DeviceDetectionActivity) getActivity()).resultList.set(2, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 显示检测结果弹窗
            DeviceDetectionResultDialog.show3(getActivity().getSupportFragmentManager(), "DialogDeviceDetectionResultFragment");
        } else if (v.getId() == R.id.tv_prompt) {
            // Opens the app's settings page, where the microphone permission can be granted after
            // a denial.
            DeviceUtils.openAppSettings(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root is detached from its old parent before it is reused, because a View may
        // have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.cr_fragment_device_detection_2_microphone, null);
            instance = this;

            initViews();// 初始化视图

            Logger.debugTagged("设备检测->麦克风", "初始化完毕");

            // 标识fragment已初始化完毕
            isInitialized = true;

            // When the user-visible hint is set, this starts recording as soon as the page is
            // first built.
            loadData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();

        // Recording stops first so the temp file is closed before the folder is cleared through
        // runInBackground.
        stopRecording();

        runInBackground(new Runnable() {
            @Override
            public void run() {
                CacheManager.clearTempDir();// 清空临时文件夹
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each tick reads the peak since the previous tick, about 300 ms of audio, and
                // redraws the bars; the loop stops once stopRecording nulls the recorder.
                case MSG_UPDATE_VOLUME:// 更新分贝显示

                    int decibelLevel = getDecibelLevel();// 获取分贝

                    setDecibelLevel(decibelLevel);// 设置分贝等级

                    // 录制中则继续定时更新
                    if (mediaRecorder != null) {
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_VOLUME, 300);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onPause() {
        super.onPause();

        // The microphone is always released on pause; resumeRecording records a restart only if
        // the page was on screen.
        stopRecording();

        if (isVisible) {
            resumeRecording = true;
        }
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissions) {
        super.onPermissionGranted(permissions);
        Logger.debugTagged("设备检测->麦克风", "允许");

        // Any grant that includes RECORD_AUDIO restarts recording; the isRecording check makes a
        // repeat call return early.
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                startRecording();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both flags must be set, so a page hidden in the meantime stays silent; clearing the flag
        // stops later resumes from restarting on their own.
        if (resumeRecording && isVisible) {
            startRecording();
            resumeRecording = false;
        }
    }

}
