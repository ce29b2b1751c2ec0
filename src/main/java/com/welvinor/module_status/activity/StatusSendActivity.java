/*
 * Screen for composing and publishing a status post, which can be plain text, images, a single
 * video or a shared link. Launch extras choose the post type and preload media or a link URL.
 * sendStatus either submits the post directly or first obtains an upload token and uploads the
 * media files or the link's icon to object storage. Upload callbacks arrive as messages on the
 * handler, which collects the uploaded object keys and calls submitStatus once every file is done.
 * cancelUpload, the cancelled and uploadFailed flags and onDestroy stop any results from being
 * handled after the user backs out.
 */
package com.welvinor.module_status.activity;

import toast.ToastUtils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.welvinor.module_status.R;
import com.welvinor.module_status.view.ShapedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import http.ApiResponse;

import app.common.ui.BitmapUtils;
import app.common.ui.KeyboardResizer;
import app.common.ui.OssUploader;

import app.decoration.SpacingDecoration;

import app.dialog.AppAlertDialog;

import app.image.ImageOptionsFactory;

import app.imageviewer.ImageLoader;
import app.imageviewer.ImageViewerPage;
import app.imageviewer.RingLoadingViewFactory;

import app.model.OssUploadToken;

import app.picker.GridImageAdapter;

import app.util.CaptureSettings;
import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.StoragePaths;
import app.util.StatusBarUtils;

import app.webbridge.CacheManager;

import post.PostType;

import constants.ShareConstants;

import module.status.StatusFragment;

import network.NetworkTask;

import it.liuting.imagetrans.ITConfig;
import it.liuting.imagetrans.ImageTrans;

import it.liuting.imagetrans.listener.SourceImageViewGet;

import callback.ResponseCallback;

import config.Constants;

import upload.UploadAccess;

import api.StatusApi;

@Route(name = "\u5e7f\u573a\u72b6\u6001\u53d1\u9001", path = "/status/send/activity")
public class StatusSendActivity extends BaseActivity {
    /**
     * Compared directly against LocalMedia.getDuration(), so both values must use the same unit;
     * 16 * 1000 = 16000.
     */
    private static final int MAX_VIDEO_DURATION = 16 * 1000;
    /**
     * Request code given to the picture selector and matched in onActivityResult to recognise its
     * result.
     */
    private static final int ACTION_REQUEST_MEDIA_SELECT = 188;
    /**
     * The what codes sent from the upload callbacks to the handler: SUCCESS and FAILURE belong to
     * the multi-file media upload, and the _ONE variants belong to the single link-icon upload.
     */
    private static final int MSG_UPLOADED_SUCCESS = 1;
    private static final int MSG_UPLOADED_SUCCESS_ONE = 3;
    private static final int MSG_UPLOADED_FAILURE_ONE = 4;
    private static final int MSG_UPLOADED_FAILURE = 2;
    /**
     * Items the user has picked or was launched with; position i here is also the key for that
     * file's uploaded object key in uploadResults.
     */
    @Autowired(name = "list_media_data")
    public List<LocalMedia> mediaList = new ArrayList<>();
    public GridImageAdapter mediaAdapter;
    public EditText contentEditText;
    public TextView numberTextView;
    public ShapedImageView linkThumbView;
    public RecyclerView imageRecyclerView;
    public TextView linkTitleView;
    public RelativeLayout linkLayout;
    /**
     * One task per started upload, kept so that cancelUpload can cancel them; null until the first
     * upload token arrives.
     */
    public List<OSSAsyncTask> uploadTasks;
    /**
     * Volatile so that a write on one thread is seen by code running on another; cancelled stops
     * upload results from triggering a submit, and uploadFailed makes sure only the first failure
     * is reported.
     */
    public volatile boolean cancelled = false;
    public volatile boolean uploadFailed = false;
    /**
     * Pending upload-token request, kept so that cancelUpload can cancel it.
     */
    public NetworkTask.Callback<OssUploadToken> uploadRequest;
    /**
     * Maps each media position to the object key it was stored under; rebuilt for each media
     * upload and never created in the link flow.
     */
    public HashMap<Integer, String> uploadResults;
    public ProgressDialog progressDialog;
    /**
     * Icon received from the link's page; uploaded as the cover only when it is non-null.
     */
    public Bitmap linkThumbBitmap;
    public String linkTitle;
    /**
     * Object key of the uploaded link icon, passed to the submit call; stays null when there is no
     * icon or its upload failed.
     */
    public String coverUrl;
    public WebView linkWebView;
    public NetworkTask.Callback<Void> submitRequest;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static StatusSendActivity mInstance;

    /**
     * 发送方式
     */
    @Autowired(name = "sign")
    public PostType sendType;
    /**
     * 分享的链接
     */
    @Autowired(name = "link_url")
    public String linkUrl;

    /**
     * 用于取消上传
     */
    public void cancelUpload() {
        // uploadTasks is null until a token has arrived; the NullPointerException from iterating
        // it is caught, and by then cancelled is already set.
        try {
            cancelled = true;
            if (uploadRequest != null)
                uploadRequest.cancel();
            for (OSSAsyncTask task : uploadTasks) {
                if (task != null) task.cancel();
            }
        } catch (NullPointerException ignore) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_REQUEST_MEDIA_SELECT:
                    mediaList = PictureSelector.obtainMultipleResult(data);
                    mediaAdapter.setMedias(mediaList);
                    mediaAdapter.notifyDataSetChanged();
                    // Only the first item is checked for duration, because video mode allows a
                    // single selection.
                    checkMediaDuration(mediaList.get(0));
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 路由注册接收参数
        Bundle bundle = getIntent().getExtras();
        try {
            // 发送方式
            this.sendType = PostType.fromValue(bundle.getInt("sign", PostType.POST.getValue()));
            // 获取传递的图片或视频列表
            this.mediaList = (List<LocalMedia>) bundle.getSerializable("list_media_data");
            if (this.mediaList == null)
                this.mediaList = new ArrayList<>();
            this.linkUrl = bundle.getString("link_url", null);
        } catch (Exception e) {
            this.sendType = PostType.POST;
        }

        mInstance = this;
        setContentView(R.layout.status_activity_status_send);
        // KeyboardResizer is attached right after the layout is set.
        KeyboardResizer.attachTo(this);
        initTopBarForBothTxt(getString(R.string.status_title_status_send), new HeaderLayout.OnLeftIconClickListener() {
            @Override
            public void onLeftIconClick() {
                confirmExit();
            }
        }, R.string.common_actionbar_right_send, null, new HeaderLayout.OnRightIconClickListener() {
            @Override
            public void onRightIconClick() {
                sendStatus();
            }
        });
        headerLayout.getRightTxtButton().setTextColor(ContextCompat.getColor(this, R.color.actionbar_base_color_text_right));
        // 设置透明状态栏
        StatusBarUtils.translucentStatusBar(this);

        // initViews must run before checkMediaDuration, because the check calls
        // mediaAdapter.notifyDataSetChanged(), and the adapter is only created in initViews.
        initViews();
        if (sendType == PostType.VIDEO)
            if (this.mediaList.size() != 0)
                checkMediaDuration(mediaList.get(0));

        // Trimming the status cache is moved off the UI thread.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                CacheManager.trimStatusByDate();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cleanup frees the WebView, cancels token and upload requests and then drops queued
        // handler messages. Because of this, an upload that finishes during teardown cannot call
        // submitStatus on a destroyed screen.
        releaseWebView();
        mInstance = null;
        cancelUpload();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(StatusSendActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(StatusSendActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 上传多个文件回调
                case MSG_UPLOADED_SUCCESS:
                    // arg2 is the file's position and arg1 the number of files. For example, with
                    // 3 files the map reaches size 3 only after the third success arrives,
                    // whatever the order, and only then is the post submitted.
                    uploadResults.put(msg.arg2, msg.obj.toString());
                    // 上传成功的个数
                    if (uploadResults.size() == msg.arg1) {
                        // 用户取消发布
                        if (cancelled) return;
                        // 提交发送的状态
                        submitStatus();
                    }
                    break;
                case MSG_UPLOADED_FAILURE:
                    // After a cancel or a first failure, further failures are dropped, so the user
                    // sees one toast. The successes that arrive later can no longer fill the map
                    // to the full count.
                    if (cancelled) return;
                    if (uploadFailed) return;
                    uploadFailed = true;
                    dismissProgressDialog();
                    ToastUtils.makeText(StatusSendActivity.this,
                            getString(R.string.common_cloud_storage_upload_error)).show();
                    break;
                // The link flow submits whether or not the icon upload succeeded; only a success
                // sets coverUrl, so a failure posts without a cover.
                case MSG_UPLOADED_SUCCESS_ONE:// 上传一个文件回调(链接的图标上传)
                    if (cancelled) return;
                    coverUrl = msg.obj.toString();
                    submitStatus();
                    break;
                case MSG_UPLOADED_FAILURE_ONE:
                    if (cancelled) return;
                    submitStatus();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the picker that matches the post type, with the current selection preselected. Image
     * posts allow 1 to 9 images, and video posts allow a single video of 1 to 16 seconds, or a
     * 15-second recording. LINK posts open nothing here.
     */
    public GridImageAdapter.OnAddClickListener mediaActionListener = new GridImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            switch (sendType) {
                case POST:
                case IMAGE:
                    PictureSelector.create(StatusSendActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .theme(R.style.common_picture_number_style)
                            .maxSelectNum(9)
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .previewImage(true)
                            .previewVideo(true)
                            .enablePreviewAudio(true)
                            .isCamera(true)
                            .isZoomAnim(true)
                            .sizeMultiplier(0.5f)
                            .isGif(false)
                            .setOutputCameraPath(StoragePaths.getCameraRelativePath())
                            .compress(false)
                            .compressSavePath(CacheManager.getStatusPath())
                            .openClickSound(false)
                            .selectionMedia(mediaList)
                            .previewEggs(true)
                            .forResult(ACTION_REQUEST_MEDIA_SELECT);
                    break;
                case VIDEO:
                    PictureSelector.create(StatusSendActivity.this)
                            .openGallery(PictureMimeType.ofVideo())
                            .theme(R.style.common_picture_tick_style)
                            .imageSpanCount(4)
                            .selectionMode(PictureConfig.SINGLE)
                            .previewImage(true)
                            .previewVideo(true)
                            .enablePreviewAudio(true)
                            .isCamera(true)
                            .isZoomAnim(true)
                            .sizeMultiplier(0.5f)
                            .setOutputCameraPath(StoragePaths.getCameraRelativePath())
                            .compress(false)
                            .compressSavePath(CacheManager.getStatusPath())
                            .openClickSound(false)
                            .selectionMedia(mediaList)
                            .previewEggs(true)
                            .videoMinSecond(1)
                            .videoMaxSecond(16)
                            .recordVideoSecond(15)
                            .forResult(ACTION_REQUEST_MEDIA_SELECT);
                    break;
            }
        }
    };

    @NonNull
    private DialogInterface.OnCancelListener buildCancelListener() {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    submitRequest.cancel();
                } catch (NullPointerException ignore) {
                }
            }
        };
    }

    private void initViews() {
        contentEditText = (EditText) findViewById(R.id.et_content);
        contentEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        numberTextView = (TextView) findViewById(R.id.tv_number);
        // The counter starts at 0 of the 180-character limit that sendStatus also enforces.
        numberTextView.setText(getString(R.string.status_send_length_param, 0, 180));
        contentEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence mTemp;
            private int editStart;
            private int editEnd;
            private final int MAX_NUMBER = 180;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text before each edit; afterTextChanged uses its length to decide
                // whether to cut.
                mTemp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Over the limit the counter shows 0, not the real count. For example, 37
                // characters show 37 of 180, while 181 characters show 0 of 180.
                if (!(MAX_NUMBER - s.length() >= 0)) {
                    numberTextView.setText(getString(R.string.status_send_length_param, 0, MAX_NUMBER));
                    return;
                }
                numberTextView.setText(getString(R.string.status_send_length_param, s.length(), MAX_NUMBER));
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = contentEditText.getSelectionStart();
                editEnd = contentEditText.getSelectionEnd();
                // When the text is over the limit, the character just before the caret is deleted
                // and the caret moves one step left. For example, typing at caret 181 deletes the
                // range 180 to 181 and puts the caret at 180.
                if (mTemp.length() > MAX_NUMBER) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart - 1;
                    contentEditText.setText(s);
                    contentEditText.setSelection(tempSelection);
                }
            }
        });

        linkLayout = (RelativeLayout) findViewById(R.id.rl_link);
        linkThumbView = (ShapedImageView) findViewById(R.id.iv_link_thumb);
        linkTitleView = (TextView) findViewById(R.id.tv_link_title);
        imageRecyclerView = (RecyclerView) findViewById(R.id.rv_imgs);
        // Defaults for image and plain posts: a 3-column grid holding up to 9 items.
        int spanCount = 3;
        int measureSize = 9;
        switch (sendType) {
            case VIDEO:

                // Video posts show one full-width cell.
                measureSize = 1;
                spanCount = 1;
                imageRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so it runs once. The height is then
                        // set from the measured width, for example 1003 / 5 = 200 and 200 * 3 =
                        // 600.
                        imageRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams linearParams = imageRecyclerView.getLayoutParams();
                        linearParams.height = (imageRecyclerView.getWidth() / 5) * 3;
                    }
                });
                break;
            case LINK:
                // Link posts replace the media grid with a card for the link's title and icon.
                linkLayout.setVisibility(View.VISIBLE);
                imageRecyclerView.setVisibility(View.GONE);
                if (linkUrl != null) {
                    // The WebView is used only to load the page and receive its icon and title
                    // through the chrome callbacks. Image loading is turned off, and file and
                    // content access are disabled.
                    linkWebView = new WebView(this);
                    linkWebView.getSettings().setJavaScriptEnabled(true);
                    linkWebView.getSettings().setAllowContentAccess(false);
                    linkWebView.getSettings().setAllowFileAccess(false);
                    linkWebView.getSettings().setBlockNetworkLoads(false);
                    linkWebView.getSettings().setLoadsImagesAutomatically(false);
                    linkWebView.getSettings().setGeolocationEnabled(false);
                    linkWebView.setWebViewClient(new WebViewClient());
                    linkWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onReceivedIcon(WebView view, Bitmap icon) {
                            super.onReceivedIcon(view, icon);
                            if (linkThumbView != null && icon != null) {
                                linkThumbView.setImageBitmap(icon);
                                // The bitmap is kept so that sendStatus can upload it as the link
                                // cover.
                                linkThumbBitmap = icon;
                            }
                        }

                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                            super.onReceivedTitle(view, title);
                            if (linkTitleView != null) {
                                linkTitleView.setText(title);
                                // The title is kept so that it is sent with the post.
                                linkTitle = title;
                            }
                        }
                    });
                    linkWebView.loadUrl(linkUrl);
                }
                break;
        }
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, spanCount,
                GridLayoutManager.VERTICAL, false);
        // Scrolling is turned off in the grid layout manager.
        manager.setScrollEnabled(false);
        imageRecyclerView.setLayoutManager(manager);
        mediaAdapter = new GridImageAdapter(this, mediaActionListener, sendType == PostType.VIDEO,
                ImageOptionsFactory.createCircleOptions());
        mediaAdapter.setMedias(mediaList);
        // Caps the adapter at 9 items for images and 1 for video.
        mediaAdapter.setMaxSelectNum(measureSize);
        imageRecyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dpToPx(4f)));
        imageRecyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final View v) {
                if (mediaList.size() > 0) {
                    final LocalMedia media = mediaList.get(position);
                    // The result is handled as 1 for an image, 2 for a video and 3 for audio; the
                    // image viewer gets the paths of all items, while video and audio open only
                    // the clicked file.
                    int mediaType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            String[] uris = new String[mediaList.size()];
                            for (int i = 0; i < mediaList.size(); i++) {
                                // Whether the clicked item was cropped decides the path for every
                                // item: cropped paths are used for all of them, otherwise original
                                // paths.
                                if (media.isCut()) {
                                    uris[i] = mediaList.get(i).getCutPath();
                                } else {
                                    uris[i] = mediaList.get(i).getPath();
                                }
                            }
                            final Dialog incDialog = ImageTrans.with(StatusSendActivity.this).setUrls(Arrays.asList(uris)).setProvider(new SourceImageViewGet() {
                                @Override
                                public ImageView getImageView(int index) {
                                    // Maps a viewer index back to a grid cell by its offset from
                                    // the clicked cell. For example, if the clicked cell is child
                                    // 2 at position 2, viewer index 4 gives child 4. When that
                                    // child is missing, the clicked cell is used; each cell's
                                    // first child is its ImageView.
                                    int mostTop = imageRecyclerView.indexOfChild(v);
                                    View childAt = imageRecyclerView.getChildAt(mostTop + index - position);
                                    if (childAt != null) {
                                        return (ImageView) ((ViewGroup) childAt).getChildAt(0);
                                    } else {
                                        return ((ImageView) ((ViewGroup) v).getChildAt(0));
                                    }
                                }
                            }).setImageLoader(new ImageLoader
                                    ()).setPosition(position).setLoadingFactory(new RingLoadingViewFactory()).setPage(new ImageViewerPage(position)).setConfig(new ITConfig().build()).
                                    create();
                            // The open viewer is registered with CaptureSettings and cleared again
                            // on both dismiss and cancel, so no closed dialog stays registered.
                            CaptureSettings.getInstance().setDialog(incDialog);
                            incDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    CaptureSettings.getInstance().setDialog(null);
                                }
                            });
                            incDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    CaptureSettings.getInstance().setDialog(null);
                                }
                            });
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(StatusSendActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(StatusSendActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
    }

    /**
     * 取消发送或退出时的提示
     */
    private void confirmExit() {
        // Whitespace-only text counts as empty, so with no media the screen closes without asking.
        final String content = contentEditText.getText().toString().trim();
        // ======= 预判空再退出 =======
        if (TextUtils.isEmpty(content) && mediaList.size() == 0) {
            finish();
        } else {
            AppAlertDialog.Builder builder = new AppAlertDialog.Builder(this);
            builder.setTitle(getString(R.string.status_alert_dialog_status_send_prompt_title))
                    .setMessage(getString(R.string.status_alert_dialog_status_send_prompt_content))
                    .setPositiveButton(getString(R.string.status_alert_dialog_status_send_prompt_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setNegativeButton(getString(R.string.status_alert_dialog_status_send_prompt_abandon), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            Dialog dialog = builder.create();
            // The dialog cannot be cancelled, so the user must choose a button. The positive
            // button does nothing and keeps the draft, and the negative button closes the screen.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * 提交发送的状态
     */
    private void submitStatus() {
        // Empty text gets a default based on what is being posted. The image or video default is
        // chosen only when uploads exist, using the first item's picture type, and the link
        // default applies to link posts.
        String content = contentEditText.getText().toString().trim();
        // 判断并设置需要为空的默认内容
        if (TextUtils.isEmpty(content) && uploadResults != null &&
                uploadResults.size() != 0 && mediaList.get(0).getPictureType().contains("image")) {
            content = getString(R.string.status_send_default_img_content);
        } else if (TextUtils.isEmpty(content) && uploadResults != null && uploadResults.size() != 0
                && mediaList.get(0).getPictureType().contains("video")) {
            content = getString(R.string.status_send_default_video_content);
        } else if (TextUtils.isEmpty(content) && sendType == PostType.LINK) {
            content = getString(R.string.status_send_default_link_content);
        }

        List<String> imgs = new ArrayList<>();
        // uploadResults is a HashMap, so its iteration order does not follow the selection order.
        // Sorting by position restores it; for example, {2:c, 0:a, 1:b} gives [a, b, c].
        if (mediaList != null && mediaList.size() > 0 && (uploadResults != null && uploadResults.size() != 0)) {
            try {
                List<Map.Entry<Integer, String>> tempList = new ArrayList<>(uploadResults.entrySet());
                Collections.sort(tempList, new Comparator<Map.Entry<Integer, String>>() {
                    @Override
                    public int compare(Map.Entry<Integer, String> o1, Map.Entry<Integer, String> o2) {
                        return o1.getKey().compareTo(o2.getKey()); //升序
                    }
                });
                for (int i = 0; i < tempList.size(); i++) {
                    imgs.add(tempList.get(i).getValue());
                }
                tempList.clear();
            } catch (Exception ignored) {
            }

        }
        // For a video post the single uploaded key goes into the video argument and the image list
        // is emptied.
        String video = null;
        if (sendType == PostType.VIDEO && imgs.size() > 0) {
            video = imgs.get(0);
            imgs.clear();
        }
        // The returned request is kept so that the progress dialog's cancel listener can stop it.
        submitRequest = StatusApi.submit(this, content, imgs, video, linkUrl, linkTitle, coverUrl, new ResponseCallback<Void>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Dialog changes are posted through runOnUiThread, so they happen on the main
                // thread whichever thread runs the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An upload dialog that is still showing is reused: its message changes to
                        // the sending text and cancelling it now cancels the submit instead of the
                        // upload. Otherwise a new cancelable dialog is shown.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage(getString(R.string.common_loading_send));
                            progressDialog.setOnCancelListener(buildCancelListener());
                        } else {
                            progressDialog = ProgressDialog.show(StatusSendActivity.this, null, getString(R.string.common_loading_send), false, true, buildCancelListener());
                            progressDialog.setCanceledOnTouchOutside(false);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, ApiResponse<Void> response) {
                super.onSuccess(statusCode, response);
                // After a successful post the screen closes and the status list, if one exists,
                // receives message 1004.
                StatusSendActivity.this.finish();
                if (StatusFragment.current != null) StatusFragment.current.handler.sendEmptyMessage(1004);
            }
        });
    }

    private void dismissProgressDialog() {
        // Posted to the main thread because upload and request callbacks call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) progressDialog.dismiss();
            }
        });
    }

    /**
     * 上传媒体文件
     */
    private void uploadMedia() {
        // Step one of a media post: request a temporary storage token. Its success callback then
        // starts one upload per item, and the handler gathers the results.
        uploadRequest = Constants.requestUploadToken(this, UploadAccess.PUBLIC,
                new ResponseCallback<OssUploadToken>(this) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // While the token is being fetched, cancelling the dialog calls
                        // cancelUpload.
                        progressDialog = ProgressDialog.show(StatusSendActivity.this, null,
                                getString(R.string.common_loading_find), false, true,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        cancelUpload();
                                    }
                                });
                        progressDialog.setCanceledOnTouchOutside(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, ApiResponse<OssUploadToken> response) {
                        super.onSuccess(statusCode, response);
                        try {
                            OssUploadToken token = response.getData();
                            if (token != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog switches to the uploading message. If it was
                                        // already closed, a new one is shown that cannot be
                                        // cancelled.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.setMessage(getString(R.string.common_loading_uploading));
                                        } else {
                                            progressDialog = ProgressDialog.show(StatusSendActivity.this,
                                                    null, getString(R.string.common_loading_uploading),
                                                    false, false);
                                            progressDialog.setCanceledOnTouchOutside(false);
                                        }
                                    }
                                });
                                // Flags, the result map and the task list are reset for this
                                // attempt, so an earlier cancel or failure does not block it.
                                cancelled = false;
                                uploadFailed = false;
                                uploadResults = new HashMap<>();
                                uploadTasks = new ArrayList<>();
                                // 获取ak等信息实例化上传用的对象
                                OssUploader uploader = new OssUploader.Builder()
                                        .setRegion(token.getRegion())
                                        .setAccessKeyId(token.getAccessKeyId())
                                        .setAccessKeySecret(token.getAccessKeySecret())
                                        .setSecurityToken(token.getSecurityToken())
                                        .build();
                                // 循环上传文件
                                for (int i = 0; i < mediaList.size(); i++) {
                                    final int position = i;
                                    // 图片压缩且进行上传
                                    File tempFile;
                                    String fileName;
                                    String data = mediaList.get(i).getPath();
                                    // The extension comes from the path; if none is found, the
                                    // text after the file name's last dot is lowercased, and a
                                    // name without a dot gives an empty string.
                                    String extension = MimeTypeMap.getFileExtensionFromUrl(data);
                                    if (TextUtils.isEmpty(extension)) {
                                        String name = new File(data).getName();
                                        extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
                                    }
                                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                    // Videos are uploaded unchanged under a video-format key built
                                    // from the token's directory and a random UUID.
                                    if (mimeType != null && mimeType.contains("video")) {
                                        fileName = String.format(ShareConstants.VIDEO_FORMAT, token.getDir(), UUID.randomUUID());
                                    } else {
                                        // Images go through Luban compression into the status
                                        // cache, with a threshold of 100 given to ignoreBy, before
                                        // upload. The compressed file's path replaces the
                                        // original.
                                        tempFile = Luban.with(StatusSendActivity.this).load(data).ignoreBy(100).setTargetDir(CacheManager.getStatusPath()).get().get(0);
                                        data = tempFile.getPath();
                                        // Only a "png" extension keeps the PNG key format; every
                                        // other image is stored under the JPEG format.
                                        if (extension.contains("png")) {
                                            fileName = String.format(ShareConstants.PNG_FORMAT, token.getDir(), UUID.randomUUID());
                                        } else
                                            fileName = String.format(ShareConstants.JPEG_FORMAT, token.getDir(), UUID.randomUUID());
                                    }
                                    final String key = fileName;
                                    OSSAsyncTask task = uploader.upload(token.getBucket(), fileName, data, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                        @Override
                                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                            Message msg = Message.obtain();
                                            // arg1 is the expected total number of results, and
                                            // arg2 the slot that the handler fills with this
                                            // file's key.
                                            msg.arg1 = mediaList.size();
                                            msg.arg2 = position;
                                            msg.obj = key;
                                            msg.what = MSG_UPLOADED_SUCCESS;
                                            handler.sendMessage(msg);
                                        }

                                        @Override
                                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                            Message msg = Message.obtain();
                                            msg.arg1 = mediaList.size();
                                            msg.arg2 = position;
                                            msg.obj = key;
                                            msg.what = MSG_UPLOADED_FAILURE;
                                            handler.sendMessage(msg);

                                        }

                                    });

                                    // Each task is kept so that cancelUpload can stop uploads
                                    // still in progress.
                                    uploadTasks.add(task);
                                }
                            } else {
                                // A response without a token ends the attempt with the storage
                                // error toast.
                                dismissProgressDialog();
                                // 显示云存储错误
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.makeText(StatusSendActivity.this,
                                                getString(R.string.common_cloud_storage_upload_error)).show();
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            // Any exception while preparing or starting uploads, compression
                            // included, also closes the dialog and shows the storage error.
                            dismissProgressDialog();
                            // 显示云存储错误
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.makeText(StatusSendActivity.this,
                                            getString(R.string.common_cloud_storage_upload_error)).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Object response) {
                        super.onFailure(statusCode, response);
                        // A failed token request only closes the dialog.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 上传网页缩略图
     */
    private void uploadLinkThumb() {
        // Link flow: fetch a token, then upload the page icon as a PNG; the handler then submits
        // the post, with or without coverUrl.
        uploadRequest = Constants.requestUploadToken(this, UploadAccess.PUBLIC,
                new ResponseCallback<OssUploadToken>(this) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog = ProgressDialog.show(StatusSendActivity.this, null,
                                getString(R.string.common_loading_find), false, true,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        cancelUpload();
                                    }
                                });
                        progressDialog.setCanceledOnTouchOutside(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, ApiResponse<OssUploadToken> response) {
                        super.onSuccess(statusCode, response);
                        try {
                            OssUploadToken token = response.getData();
                            if (token != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.setMessage(getString(R.string.common_loading_uploading));
                                        } else {
                                            progressDialog = ProgressDialog.show(StatusSendActivity.this,
                                                    null, getString(R.string.common_loading_uploading),
                                                    false, false);
                                            progressDialog.setCanceledOnTouchOutside(false);
                                        }
                                    }
                                });
                                cancelled = false;
                                uploadFailed = false;
                                // uploadResults is not created here, so submitStatus adds no
                                // images for a link post.
                                uploadTasks = new ArrayList<>();
                                // 获取ak等信息实例化上传用的对象
                                OssUploader uploader = new OssUploader.Builder()
                                        .setRegion(token.getRegion())
                                        .setAccessKeyId(token.getAccessKeyId())
                                        .setAccessKeySecret(token.getAccessKeySecret())
                                        .setSecurityToken(token.getSecurityToken())
                                        .build();
                                // The icon is encoded to PNG bytes in memory and uploaded from
                                // those bytes, not from a file.
                                byte[] data = BitmapUtils.compressToBytes(linkThumbBitmap, Bitmap.CompressFormat.PNG, 100);
                                String fileName = String.format(ShareConstants.PNG_FORMAT, token.getDir(), UUID.randomUUID());
                                final String key = fileName;
                                OSSAsyncTask task = uploader.upload(token.getBucket(), fileName, data, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                    @Override
                                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                        Message msg = Message.obtain();
                                        msg.obj = key;
                                        msg.what = MSG_UPLOADED_SUCCESS_ONE;
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                        Message msg = Message.obtain();
                                        msg.obj = key;
                                        msg.what = MSG_UPLOADED_FAILURE_ONE;
                                        handler.sendMessage(msg);

                                    }

                                });
                                uploadTasks.add(task);
                            }
                        } catch (final Exception e) {
                            dismissProgressDialog();
                            // 显示云存储错误
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.makeText(StatusSendActivity.this,
                                            getString(R.string.common_cloud_storage_upload_error)).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Object response) {
                        super.onFailure(statusCode, response);
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 发送状态
     */
    private void sendStatus() {
        String content = contentEditText.getText().toString().trim();
        // The 180-character limit is checked on the trimmed text before anything is uploaded.
        if (!TextUtils.isEmpty(content) && content.length() > 180) {
            ToastUtils.makeWarningText(StatusSendActivity.this,
                    getString(R.string.status_send_max_length_param, 180)).show();
            return;
        }
        KeyboardUtils.hideKeyboard(this);

        switch (sendType) {
            case POST:
            case VIDEO:
            case IMAGE:
                // With no media, text is required and the post is submitted directly. With media,
                // the first item must pass the duration check and then the uploads start, and the
                // post is submitted only after all of them succeed.
                if ((mediaList.size() == 0)) {
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.makeWarningText(StatusSendActivity.this,
                                getString(R.string.status_send_content_empty_prompt)).show();
                        return;
                    }
                    submitStatus();
                } else {
                    if (!checkMediaDuration(mediaList.get(0)))
                        return;
                    uploadMedia();
                }
                break;
            case LINK:
                // A link post uploads its icon only if the page sent one; otherwise it is
                // submitted right away.
                if (linkThumbBitmap != null) {
                    uploadLinkThumb();
                } else {
                    submitStatus();
                }
                break;
        }
    }

    /**
     * 释放网页上下文
     */
    private void releaseWebView() {
        try {
            if (linkWebView != null) {
                linkWebView.clearHistory();
                // Loading a blank page and stopping before destroy ends the page's activity. The
                // chrome and view clients are then detached so their callbacks stop reaching this
                // activity's views, and any exception during teardown is ignored.
                linkWebView.loadUrl("about:blank");
                linkWebView.stopLoading();
                linkWebView.clearFormData();
                linkWebView.clearSslPreferences();
                linkWebView.setWebChromeClient(null);
                linkWebView.setWebViewClient(null);
                linkWebView.removeAllViews();
                linkWebView.destroy();
                linkWebView = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 验证上传的媒体是否符合要求
     *
     * @param media 带上传项
     * @return boolean
     */
    private boolean checkMediaDuration(LocalMedia media) {
        // Only videos are checked. An over-long video clears the whole selection and returns
        // false. For example, a duration of 20000 is over 16000, so the list is emptied and a
        // warning is shown.
        if (media.getPictureType().contains("video")) {
            if (media.getDuration() > MAX_VIDEO_DURATION) {
                mediaList.clear();
                mediaAdapter.notifyDataSetChanged();
                ToastUtils.makeWarningText(StatusSendActivity.this,
                        getString(R.string.status_video_duration_prompt_param, 15)).show();
                return false;
            }
        }
        return true;
    }
}
