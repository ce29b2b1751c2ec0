/*
 * Runs the feedback screen, where the user writes text and may attach one image, either picked
 * from the gallery or passed in as a screenshot path, and then sends it. submit checks the input
 * and either calls submitFeedback directly or first calls uploadImages. uploadImages requests an
 * upload token, compresses each selected image and starts one asynchronous upload per image. Each
 * upload callback posts a message to handler, which stores the object key by index in pathHashMap
 * and calls submitFeedback once every index has reported. submitFeedback sends the text, the first
 * key and mRoutePath. One progress dialog field is reused across the token, upload and send
 * phases, and cancelUpload or onDestroy stop the pending work through stsResultCallback, taskList
 * and the isCancel flag.
 */
package com.welvinor.module_main.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseActivity;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_common.view.FullyGridLayoutManager;
import com.welvinor.module_main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.picker.GridImageAdapter;

import api.FeedbackApi;

import app.webbridge.CacheManager;

import callback.ResponseCallback;

import app.common.ui.AppPreferences;
import app.common.ui.KeyboardResizer;
import app.common.ui.OssUploader;

import app.status.config.StatusConstants;

import app.dialog.AppAlertDialog;

import util.feedback.DefaultImageOptions;

import it.liuting.imagetrans.ITConfig;
import it.liuting.imagetrans.ImageTrans;

import app.model.OssUploadToken;

import it.liuting.imagetrans.listener.SourceImageViewGet;

import network.NetworkTask;

import http.ApiResponse;

import upload.UploadAccess;

import toast.ToastUtils;

import config.Constants;

import app.util.CaptureSettings;
import app.util.KeyboardUtils;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.StatusBarUtils;
import app.util.StoragePaths;
import app.util.ToastUtil;

import app.imageviewer.ImageLoader;
import app.imageviewer.ImageViewerPage;
import app.imageviewer.RingLoadingViewFactory;

/**
 * 描述：意见反馈
 */
@Route(path = "/main/feedback/activity", name = "意见反馈", extras = 1)
public class FeedbackActivity extends BaseActivity {

    /**
     * Static reference set in onCreate and cleared in onDestroy; onCreate uses it as the context
     * for the debug toast.
     */
    public static FeedbackActivity mInstance;

    /**
     * Route of the screen the feedback came from; it is sent unchanged with the feedback, and
     * shown and logged only when the app is in debug mode.
     */
    @Autowired(name = "path", desc = "Activity路径")
    public String mRoutePath;

    /**
     * Local image path; onCreate turns it into the first selected image and then nulls the field,
     * so it is only read once.
     */
    @Autowired(name = "screenshotUrl", desc = "屏幕截图本地路径")
    public String screenshotUrl;

    public EditText mEtContent;
    public RecyclerView mRvImgs;
    public GridImageAdapter mAdapter;
    /**
     * Images shown by the adapter and uploaded on send; onActivityResult replaces the whole list,
     * so the adapter has to be given the new reference each time.
     */
    public List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Shared by the token, upload and send phases: a later phase reuses the dialog if it is still
     * showing and only changes its message.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Handle of the upload-token request, kept so cancelUpload can cancel it.
     */
    public NetworkTask.Callback<OssUploadToken> stsResultCallback;
    /**
     * Handle of the send request, cancelled by the listener from createOnCancelListener when the
     * send dialog is cancelled.
     */
    public NetworkTask.Callback<Void> feedbackResultCallback;
    /**
     * Set by cancelUpload and reset at the start of each upload attempt; the handler checks it so
     * a cancelled attempt never submits or shows an error.
     */
    public volatile boolean isCancel = false;
    /**
     * Makes sure only the first failed upload of an attempt closes the dialog and shows the error;
     * later failures are ignored.
     */
    public volatile boolean uploadFileFailure = false;

    /**
     * Maps an upload's index in selectList to its object key; its size is compared with the image
     * count to detect that all uploads are done.
     */
    public HashMap<Integer, String> pathHashMap;
    /**
     * Upload tasks of the current attempt, kept so cancelUpload can cancel each one.
     */
    public List<OSSAsyncTask> taskList;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * upload callbacks from other threads reach this code through messages.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 means an upload succeeded and 2 means one failed; arg1 holds the
            // image count, arg2 the image index and obj the object key.
            switch (msg.what) {
                case 1:
                    //成功
                    pathHashMap.put(msg.arg2, msg.obj.toString());
                    // Each index counts once because a repeated index overwrites its entry. With
                    // two images, the first success brings the size to 1, and the second brings it
                    // to 2, which equals arg1, so the feedback is sent.
                    if (pathHashMap.size() == msg.arg1) {
                        // The key is still stored, but a cancel that happened before the last
                        // upload finished stops the send.
                        if (isCancel) return;

                        //代表文件上传完成
                        submitFeedback();
                    }
                    break;
                case 2:
                    // A failure that arrives after a cancel, or after an earlier failure in the
                    // same attempt, is dropped silently.
                    if (isCancel) return;
                    if (uploadFileFailure) return;

                    //代表失败
                    uploadFileFailure = true;
                    //关闭进度条
                    dismissProgress();
                    ToastUtils.error(FeedbackActivity.this, getString(R.string.common_cloud_storage_upload_error)).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the debug toast below, which uses it as its context.
        mInstance = this;

        // If the Intent has no extras, bundle is null and getString throws; the empty catch then
        // skips both reads and leaves selectList empty.
        Bundle bundle = getIntent().getExtras();
        try {
            mRoutePath = bundle.getString("path");
            if (mRoutePath != null
                    && AppPreferences.getInstance().isAppDebug()) {
                Logger.debug("mRoutePath:" + mRoutePath);
                ToastUtil.makeText(mInstance, mRoutePath, Toast.LENGTH_SHORT).show();
            }

            screenshotUrl = bundle.getString("screenshotUrl");
            if (screenshotUrl != null) {
                // The screenshot is pre-selected as an image, so the user can send it without
                // opening the gallery.
                selectList.add(new LocalMedia(screenshotUrl, 0, PictureMimeType.ofImage(), null));
                screenshotUrl = null;
            }
        } catch (Exception ex) {
            //
        }

        // The layout has to be set before initViews looks up its views.
        setContentView(R.layout.main_activity_feedback);
        KeyboardResizer.attachTo(this);

        // 箭头标题
        initTopBarForBothTxt(getString(R.string.main_title_feedback),
                new HeaderLayout.OnLeftIconClickListener() {
                    @Override
                    public void onLeftIconClick() {
                        confirmExit();
                    }
                }, R.string.common_actionbar_right_send,
                null, new HeaderLayout.OnRightIconClickListener() {
                    @Override
                    public void onRightIconClick() {
                        submit();
                    }
                });

        headerLayout.getRightTxtButton().setTextColor(ContextCompat.getColor(this,
                R.color.actionbar_base_color_text_right));
        StatusBarUtils.setStatusBar(this);
        initViews();

        // Trims the feedback cache on a worker thread rather than in the UI thread's startup work.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                CacheManager.trimFeedbackByDate();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key gets the same discard check as the header arrow.
        confirmExit();
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        // Cancels the token request and any running uploads before the activity goes away.
        cancelUpload();
        // Drops upload results still queued, so a late success cannot call submitFeedback after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page end and pause, paired with the start and resume calls in onResume.
        MobclickAgent.onPageEnd(FeedbackActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(FeedbackActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    private void initViews() {
        mEtContent = findViewById(R.id.et_content);
        mEtContent.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mRvImgs = findViewById(R.id.rv_imgs);
        // One-column grid with scrolling turned off on the manager.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        manager.setScrollEnabled(false);
        mRvImgs.setLayoutManager(manager);
        // The adapter gets the same list object as selectList, so anything added in onCreate is
        // already in it.
        mAdapter = new GridImageAdapter(this, onAddPicClickListener, DefaultImageOptions.createDefaultOptions());
        mAdapter.setMedias(selectList);
        // At most one image can be attached, which matches the single-selection gallery in
        // onAddPicClickListener.
        mAdapter.setMaxSelectNum(1);
        mRvImgs.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final View view) {
                // Guards against a tap arriving while the list is empty.
                if (selectList.size() <= 0) return;

                //预览资源
                LocalMedia media = selectList.get(position);
                // The cases below preview an image (1), a video (2) or an audio file (3).
                int pictureType = PictureMimeType.pictureToVideo(media.getPictureType());
                switch (pictureType) {
                    case 1:
                        // Builds the viewer's path list from every selected item; whether the
                        // tapped item was cropped decides if all items use their crop path or
                        // their original path.
                        String[] paths = new String[selectList.size()];
                        for (int i = 0; i < selectList.size(); i++) {
                            if (media.isCut()) {
                                paths[i] = selectList.get(i).getCutPath();
                            } else {
                                paths[i] = selectList.get(i).getPath();
                            }
                        }
                        Dialog mImageView = ImageTrans.with(FeedbackActivity.this)
                                .setUrls(Arrays.asList(paths))
                                .setProvider(new SourceImageViewGet() {
                                    @Override
                                    public ImageView getImageView(int index) {
                                        // Maps a viewer index to the grid child holding that
                                        // image. For example, if the tapped item is at position 2
                                        // and is child 1, then index 3 gives child 1 + 3 - 2 = 2.
                                        int firstVisiblePosition = mRvImgs.indexOfChild(view);
                                        ViewGroup itemView = (ViewGroup) mRvImgs.getChildAt(firstVisiblePosition + index - position);
                                        if (itemView != null) {
                                            return (ImageView) itemView.getChildAt(0);
                                        }
                                        // If that child is not laid out, the tapped view's image
                                        // is used as the source for the animation.
                                        return (ImageView) ((ViewGroup) view).getChildAt(0);
                                    }
                                })
                                .setImageLoader(new ImageLoader())
                                .setPosition(position)
                                .setLoadingFactory(new RingLoadingViewFactory())
                                .setPage(new ImageViewerPage(position))
                                .setConfig(new ITConfig().build())
                                .create();

                        // The viewer dialog is registered with CaptureSettings while it is open;
                        // the dismiss and cancel listeners below clear it again.
                        CaptureSettings.getInstance().setDialog(mImageView);
                        mImageView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                CaptureSettings.getInstance().setDialog(null);
                            }
                        });
                        mImageView.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                CaptureSettings.getInstance().setDialog(null);
                            }
                        });
                        break;
                    case 2:
                        // 预览视频
                        PictureSelector.create(FeedbackActivity.this).externalPictureVideo(media.getPath());
                        break;
                    case 3:
                        // 预览音频
                        PictureSelector.create(FeedbackActivity.this).externalPictureAudio(media.getPath());
                        break;
                }
            }
        });


    }

    /**
     * Opens the gallery for a single image with no camera button, passing the current selection;
     * the result comes back in onActivityResult under CHOOSE_REQUEST.
     */
    public GridImageAdapter.OnAddClickListener onAddPicClickListener = new GridImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            //设置相册
            PictureSelector.create(FeedbackActivity.this)
                    .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(R.style.common_picture_tick_style)// 主题样式设置
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.SINGLE)// 多选or单选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(false)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                    .setOutputCameraPath(StoragePaths.getCameraRelativePath())// 自定义拍照保存路径
                    .compress(false)// 是否压缩
                    .compressSavePath(CacheManager.getFeedbackPath())
                    .isGif(false)// 是否显示gif图片
                    .openClickSound(false)// 是否开启点击声音
                    .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                    .selectionMedia(selectList)// 传入已选图片
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    };

    /**
     * 取消请求
     */
    @NonNull
    private DialogInterface.OnCancelListener createOnCancelListener() {
        // Listener for the send dialog; the catch covers a cancel that happens before
        // feedbackResultCallback is set.
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    feedbackResultCallback.cancel();
                } catch (NullPointerException npe) {
                }
            }
        };
    }

    private void confirmExit() {
        // Text made only of spaces counts as empty. If there is no text and no image the screen
        // closes at once; otherwise the user is asked whether to discard.
        if (TextUtils.isEmpty(mEtContent.getText().toString().trim())
                && selectList.size() == 0) {
            //退出
            finish();
        } else {
            //提示
            AppAlertDialog.Builder builder = new AppAlertDialog.Builder(FeedbackActivity.this);
            builder.setTitle(getString(R.string.main_alert_dialog_feedback_prompt_title))
                    .setMessage(getString(R.string.main_alert_dialog_feedback_prompt_content))
                    .setPositiveButton(getString(R.string.main_alert_dialog_feedback_prompt_cancel),
                            new DialogInterface.OnClickListener() {
                                // Keep-editing button: it does nothing, so the dialog just closes
                                // and the screen stays open.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                    .setNegativeButton(getString(R.string.main_alert_dialog_feedback_prompt_abandon),
                            new DialogInterface.OnClickListener() {
                                // Discard button: closes the screen without sending.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    FeedbackActivity.this.finish();
                                }
                            });
            final Dialog alerdialog = builder.create();
            // The dialog cannot be dismissed with back or an outside tap, so the user must choose
            // one of the two buttons.
            alerdialog.setCancelable(false);
            alerdialog.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the current selection as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择
                selectList = PictureSelector.obtainMultipleResult(data);
                mAdapter.setMedias(selectList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 关闭进度条
     */
    private void dismissProgress() {
        // Posts to the UI thread, so network callbacks and the handler can call it from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the request from the upload results, then sends it. If no upload result exists,
     * fileObjectPath stays null and only the text is sent.
     */
    private void submitFeedback() {
        List<String> fileObjectPathList = new ArrayList<>();
        String fileObjectPath = null;
        if (selectList != null && selectList.size() > 0) {
            if (pathHashMap != null && pathHashMap.size() != 0) {
                try {
                    List<HashMap.Entry<Integer, String>> entries = new ArrayList<>(pathHashMap.entrySet());
                    // Orders keys by image index. For example, {1:b, 0:a} becomes [a, b], so the
                    // key list follows selectList order whatever order the uploads finished in.
                    Collections.sort(entries, new Comparator<Map.Entry<Integer, String>>() {
                        @Override
                        public int compare(Map.Entry<Integer, String> obj1, Map.Entry<Integer, String> obj2) {
                            return obj1.getKey().compareTo(obj2.getKey());
                        }
                    });

                    for (int i = 0; i < entries.size(); i++) {
                        String value = entries.get(i).getValue();
                        fileObjectPathList.add(value);
                    }
                    entries.clear();
                } catch (Exception exp) {
                }
            }
        }
        // Only the first key is sent, which matches the one-image limit set on the adapter.
        if (fileObjectPathList.size() > 0) {
            fileObjectPath = fileObjectPathList.get(0);
        }

        // The handle is stored so that cancelling the send dialog can cancel this request.
        feedbackResultCallback = FeedbackApi.submitFeedback(this,
                mEtContent.getText().toString().trim(), fileObjectPath, mRoutePath,
                new ResponseCallback<Void>(this) {
                    @Override
                    public void onSuccess(int statusCode, ApiResponse<Void> response) {
                        super.onSuccess(statusCode, response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.success(FeedbackActivity.this, getString(R.string.main_feedback_complete_prompt)).show();
                            }
                        });
                        // The success toast is posted to the UI thread, and the screen closes
                        // right after the send succeeds.
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Object response) {
                        super.onFailure(statusCode, response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.error(FeedbackActivity.this, getString(R.string.main_feedback_failure_prompt)).show();
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        });
                    }

                    // If the upload dialog is still showing it is reused: the message changes and
                    // its cancel action now cancels the send. Otherwise a new cancelable dialog is
                    // opened.
                    @Override
                    public void onStart() {
                        super.onStart();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.setMessage(getString(R.string.common_loading_send));
                                    mProgressDialog.setOnCancelListener(createOnCancelListener());
                                } else {
                                    mProgressDialog = ProgressDialog.show(FeedbackActivity.this,
                                            null, getString(R.string.common_loading_send),
                                            false, true, createOnCancelListener());
                                    mProgressDialog.setCanceledOnTouchOutside(false);
                                }
                            }
                        });
                    }
                });
    }

    private void uploadImages() {
        // First step of sending with images: request temporary upload credentials, then start the
        // uploads from onSuccess.
        stsResultCallback = Constants.requestUploadToken(FeedbackActivity.this, UploadAccess.PUBLIC,
                new ResponseCallback<OssUploadToken>(FeedbackActivity.this) {
                    @Override
                    public void onSuccess(int statusCode, final ApiResponse<OssUploadToken> response) {
                        super.onSuccess(statusCode, response);
                        try {
                            final OssUploadToken result = response.getData();
                            // A successful response with no token data gets the same error as an
                            // upload failure.
                            if (result != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Switches a still-showing token dialog to the uploading
                                        // message. A dialog created here instead cannot be
                                        // cancelled by the user.
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.setMessage(FeedbackActivity.this.getString(R.string.common_loading_uploading));
                                        } else {
                                            mProgressDialog = ProgressDialog.show(FeedbackActivity.this,
                                                    null, FeedbackActivity.this.getString(R.string.common_loading_uploading),
                                                    false, false);
                                            mProgressDialog.setCanceledOnTouchOutside(false);
                                        }
                                    }
                                });

                                //上传云
                                isCancel = false;
                                uploadFileFailure = false;
                                pathHashMap = new HashMap<>();
                                taskList = new ArrayList<>();

                                // The uploader is built from the token's region and temporary
                                // credentials.
                                OssUploader oossUploader = new OssUploader.Builder()
                                        .setRegion(result.getRegion())
                                        .setAccessKeyId(result.getAccessKeyId())
                                        .setAccessKeySecret(result.getAccessKeySecret())
                                        .setSecurityToken(result.getSecurityToken())
                                        .build();

                                for (int i = 0; i < selectList.size(); i++) {
                                    String path = selectList.get(i).getPath();
                                    // Compresses the image into the feedback cache folder before
                                    // upload; get() returns the files directly, and the first file
                                    // is the one uploaded.
                                    List<File> compressFiles = Luban.with(FeedbackActivity.this).load(path)
                                            .ignoreBy(100).setTargetDir(CacheManager.getFeedbackPath()).get();

                                    String localFilePath = compressFiles.get(0).getPath();
                                    // Each upload gets a new object key, built from the token's
                                    // folder and a random UUID.
                                    String object = String.format(StatusConstants.FEEDBACK_IMAGE_PATH, result.getDir(), UUID.randomUUID());

                                    // Final copies so each callback reports its own index and key.
                                    final int taskIndex = i;
                                    final String finalObject = object;

                                    OSSAsyncTask task = oossUploader.upload(result.getBucket(), object, localFilePath,
                                            new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                                @Override
                                                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                                                    Message success = Message.obtain();
                                                    // The total is read when the callback runs, and the
                                                    // handler compares it with the number of stored
                                                    // keys.
                                                    success.arg1 = selectList.size();
                                                    success.arg2 = taskIndex;
                                                    success.obj = finalObject;
                                                    success.what = 1;
                                                    handler.sendMessage(success);
                                                }

                                                @Override
                                                public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                                                    Message failure = Message.obtain();
                                                    failure.arg1 = selectList.size();
                                                    failure.arg2 = taskIndex;
                                                    failure.obj = finalObject;
                                                    failure.what = 2;
                                                    handler.sendMessage(failure);
                                                }
                                            });
                                    // Kept so cancelUpload can stop the upload while it is
                                    // running.
                                    taskList.add(task);
                                }
                            } else {
                                dismissProgress();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.error(FeedbackActivity.this, getString(R.string.common_cloud_storage_upload_error)).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            dismissProgress();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.error(FeedbackActivity.this, getString(R.string.common_cloud_storage_upload_error)).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Object response) {
                        super.onFailure(statusCode, response);
                        // A failed token request only closes the dialog; no toast is shown here.
                        dismissProgress();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The first dialog of the image flow; cancelling it calls cancelUpload,
                        // which also stops any uploads already started.
                        mProgressDialog = ProgressDialog.show(FeedbackActivity.this,
                                null, getString(R.string.common_loading_find), false, true,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        cancelUpload();
                                    }
                                });
                        mProgressDialog.setCanceledOnTouchOutside(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 发表按钮事件处理
     */
    private void submit() {
        // With no network nothing is sent, and the user sees a warning.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.warning(FeedbackActivity.this, getString(R.string.common_response_code_not_network_available_0)).show();
            return;
        }

        final String content = mEtContent.getText().toString().trim();
        // Sending with neither text nor image shows the success message and closes without making
        // a request.
        if (TextUtils.isEmpty(content) && selectList.size() == 0) {
            ToastUtils.success(FeedbackActivity.this, getString(R.string.main_feedback_complete_prompt)).show();
            finish();
            return;
        }

        // An image without text is refused, because text is required for every feedback.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.warning(FeedbackActivity.this, getString(R.string.main_feedback_min)).show();
            return;
        }
        // The limit is 1000 characters after trimming: 1000 is accepted and 1001 is refused.
        if (content.length() > 1000) {
            ToastUtils.warning(FeedbackActivity.this, getString(R.string.main_feedback_max_length_param, 1000)).show();
            return;
        }
        //创建提交对象
        if (selectList.size() != 0) {
            uploadImages();
        } else {
            submitFeedback();
        }

        // The keyboard is hidden once the request or upload has started.
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * 取消请求
     */
    public void cancelUpload() {
        try {
            // Set first so that any upload result already queued for the handler is ignored.
            isCancel = true;
            if (stsResultCallback != null) {
                stsResultCallback.cancel();
            }
            // taskList is null until the first upload attempt; the NullPointerException catch
            // covers a call from onDestroy before any upload started.
            for (OSSAsyncTask task : taskList) {
                if (task != null)
                    task.cancel();
            }
        } catch (NullPointerException npe) {
        }
    }

}
