/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, intro, phone and email,
 * with links to phone-binding and address screens. Values are copied from SessionManager's user
 * info into the fields, and each view's tag remembers the value last loaded so that a reload only
 * overwrites what changed. Saving chains three server calls in fixed order, each skipped when its
 * value is unchanged, and the last step closes the screen. A new avatar flows from picker to
 * onActivityResult, then upload token, compression, OSS upload, a handler message and finally the
 * server update, with restoreAvatar rolling back on failure. Event bus subscribers and the handler
 * bring background results onto the main thread before views are touched.
 */
package com.welvinor.module_user.activity;

import toast.ToastUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.model.OssUploadToken;
import app.model.ParentAccount;

import api.response.ApiError;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonSyntaxException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseActivity;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_common.utils.JavaPropertyUtils;
import com.welvinor.module_common.utils.ModuleApplication;
import com.welvinor.module_common.view.RoundImageView;
import com.welvinor.module_user.R;

import upload.UploadAccess;

import app.types.LoginAction;
import app.types.ProfileUpdateType;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.UUID;

import http.ApiResponse;

import app.common.ui.ApiClient;
import app.common.ui.AppPreferences;
import app.common.ui.DefaultDisplayOptions;
import app.common.ui.OssUploader;
import app.common.ui.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.google.gson.Gson;

import app.util.ClickUtils;
import app.util.KeyboardUtils;
import app.util.StatusBarUtils;
import app.util.StoragePaths;

import app.api.AccountApi;
import app.dialog.AppAlertDialog;
import app.userpicker.GenderPickerDialog;
import app.userpicker.PhotoPickerDialog;
import app.webbridge.CacheManager;

import types.Gender;
import mode.PhoneBindMode;

import network.NetworkTask;

import callback.ResponseCallback;

import config.Constants;

import oss.OssKeys;

/**
 * "我的"-"个人资料"
 */
@Route(path = "/user/my/profile/activity", name = "我的个人资料", extras = 1)
public class MyUserProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its tag holds the last avatar path shown, which showAvatar uses to skip reloading the same
     * image.
     */
    public RoundImageView avatarView;
    /**
     * Tags on these fields hold the value last loaded from the session; the gender field's tag
     * holds the Gender int value, not text.
     */
    public EditText nicknameEdit, genderEdit, introEdit, phoneEdit, emailEdit, wechatEdit;
    public LinearLayout addressLayout;

    /**
     * Created by showProgressDialog when a save starts; dismissed by progressDialogDismiss at the
     * end of the save chain, on a validation stop or onFailure, and by restoreAvatar.
     */
    public ProgressDialog progressDialog;

    public String avatarPath;

    /**
     * Current gender selection; starts as UNKNOWN in initViews, is replaced by loadUserInfo and by
     * handler message 5, and is what confirmExit and updateGender compare against the session.
     */
    public Gender gender;

    /**
     * 头像上传凭证
     */
    public NetworkTask.Callback<OssUploadToken> uploadTokenRequest;
    /**
     * 头像更新
     */
    public NetworkTask.Callback<Void> avatarRequest;
    /**
     * 性别更新
     */
    public NetworkTask.Callback<Void> genderRequest;
    /**
     * 昵称更新
     */
    public NetworkTask.Callback<Void> nicknameRequest;
    /**
     * 介绍更新
     */
    public NetworkTask.Callback<Void> introRequest;

    public NetworkTask.Callback<Void> pendingRequestV, pendingRequestW;

    /**
     * Assigned in onCreate and cleared in onDestroy, so it refers to this activity only while the
     * activity is alive; being static, it is reachable from outside the activity.
     */
    public static MyUserProfileActivity mInstance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInstance = this;

        setContentView(R.layout.user_activity_my_user_profile);
        // The left header icon takes the same unsaved-changes path as the back key; the right
        // "save" icon starts the save chain, guarded by isFastClick so a double tap cannot start
        // two chains.
        initTopBarForBothTxt(
                getString(R.string.user_title_my_user_profile),
                new HeaderLayout.OnLeftIconClickListener() {
                    @Override
                    public void onLeftIconClick() {
                        confirmExit();
                    }
                },
                R.string.common_actionbar_right_save,
                null,
                new HeaderLayout.OnRightIconClickListener() {
                    @Override
                    public void onRightIconClick() {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        saveProfile();
                    }
                });
        StatusBarUtils.tintStatusBar(this);
        // initViews must run before loadUserInfo, because loading reads the views and casts the
        // gender tag that initViews sets.
        initViews();
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        // Cleared before super so the static reference does not outlive the activity.
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics use the class name as key, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(MyUserProfileActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyUserProfileActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean isEventBusEnabled() {
        // Opts into the base class's event bus hook; handleAuthEvent and handleUserInfoEvent are
        // this activity's subscribers.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through confirmExit so unsaved edits prompt before the screen closes.
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        // Repeated quick taps are dropped so a picker, dialog or screen is not opened twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_avatar) {
            // The keyboard is hidden before a dialog opens over the form.
            KeyboardUtils.hideKeyboard(this);
            showAvatarPicker();
        } else if (v.getId() == R.id.et_gender) {
            KeyboardUtils.hideKeyboard(this);
            // gender is set in initViews, so getValue is safe here; the dialog gets the current
            // value under this key, and any exception while showing it is swallowed, leaving the
            // form unchanged.
            try {
                GenderPickerDialog genderPickerDialog = new GenderPickerDialog();
                Bundle args = new Bundle();
                args.putInt("intent_param_int_gender", gender.getValue());
                genderPickerDialog.setArguments(args);
                genderPickerDialog.show(getSupportFragmentManager(), "GenderSelectorDialogFragment");
            } catch (Exception e) {}
        } else if (v.getId() == R.id.et_phone) {
            // The phone number is changed on a separate screen opened in change-bind mode; this
            // screen refreshes its phone field when an UPDATE_PHONE event arrives (handler message
            // 6).
            ARouter.getInstance().build("/user/my/phone/bind/activity").withInt("openMode", PhoneBindMode.CHANGE_BIND_PHONE.getValue()).navigation(MyUserProfileActivity.this);
        } else if (v.getId() == R.id.et_email) { // 暂不进行处理
        } else if (v.getId() == R.id.et_wechat) { // 暂不进行处理
        } else if (v.getId() == R.id.ll_address) {
            // The address is not shown on this form; the row only opens the address screen.
            ARouter.getInstance().build("/user/my/address/activity").navigation(MyUserProfileActivity.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled camera or gallery leaves the avatar
        // untouched; the two request codes match forResult in takePhoto and pickFromGallery.
        if (resultCode == RESULT_OK) {
            // 909: 拍照, 188: 相册
            if (requestCode == 909 || requestCode == 188) {
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Both pickers use single selection, so only the first item matters, and both
                // enable cropping, so the cut path is the usual case; an empty list leaves
                // avatarPath at its previous value.
                if (selectList != null && selectList.size() != 0) {
                    // 裁剪过则取裁剪后的路径，否则取原图路径
                    LocalMedia localMedia = selectList.get(0);
                    if (localMedia.isCut()) {
                        avatarPath = localMedia.getCutPath();
                    } else {
                        avatarPath = localMedia.getPath();
                    }
                }
                if (avatarPath != null) {
                    avatarPath = "file://" + avatarPath;
                    showAvatar(avatarPath);
                    uploadAvatar();
                }
            }
        }
    }

    @Override
    public void onPermissionGranted(@NonNull String[] grantedPermissions) {
        super.onPermissionGranted(grantedPermissions);
        // Only a CAMERA grant launches the camera; a storage grant alone opens nothing, so after
        // granting it the album option has to be chosen again.
        for (String grantedPermission : grantedPermissions) {
            if (grantedPermission.equals(Manifest.permission.CAMERA)) {
                takePhoto();
            }
        }
    }

    public void bindWechat() {
        // Stops with a warning toast when the WeChat client is not installed; otherwise sends a
        // SendAuth request with the userinfo scope and a fixed state string, and the reply is
        // handled outside this method.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, ModuleApplication.wxAppID);
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils.warning(this, getString(R.string.common_wechat_none_client_prompt)).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "hydrus_android_wechat_login_bind";
        iwxapi.sendReq(req);
        // The info toast is shown after the request is sent, with its duration raised to long.
        Toast toast = ToastUtils.info(this, getString(R.string.user_auth_skip_wechat_loading)); toast.setDuration(Toast.LENGTH_LONG); toast.show();
    }

    public void showProgressDialog() {
        // The dialog can be cancelled with back but not by touches outside it; cancelling finishes
        // the whole activity, abandoning any save still in progress.
        progressDialog = ProgressDialog.show(
                this,
                null,
                this.getString(R.string.common_loading_update),
                false,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }
        );
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void progressDialogDismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there;
     * OSS callbacks and event subscribers post to it before touching views. Codes: 1 reloads all
     * fields, 2 is a finished upload with the object key in obj, 3 a failed upload, 5 a gender
     * choice with text in obj and value in arg1, 6 refreshes the phone, 102 shows the WeChat bind
     * failure toast.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    Bundle bundle = msg.getData();
                    String code = bundle.getString("code");
                    break;
                case 1:
                    loadUserInfo();
                    break;
                case 3:
                    restoreAvatar();
                    ToastUtils.error(MyUserProfileActivity.this, getString(R.string.common_cloud_storage_upload_error)).show();
                    break;
                case 2:
                    // obj is the OSS object key built in uploadAvatar; updateAvatar sends it to
                    // the server.
                    updateAvatar(msg.obj.toString());
                    break;
                case 6:
                    // Only the phone field is refreshed, so edits in the other fields stay.
                    showPhone(SessionManager.getInstance().getUserInfo().getTelephone());
                    break;
                case 102:
                    ToastUtils.error(MyUserProfileActivity.this, getString(R.string.user_bind_wechat_prompt_failure)).show();
                    break;
                case 5:
                    // A bad arg1 or a non-String obj is swallowed, keeping the previous selection
                    // and text.
                    try {
                        String genderName = (String) msg.obj;
                        gender = Gender.fromValue(msg.arg1);
                        genderEdit.setText(genderName);
                    } catch (Exception e) {}
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initViews() {
        // Only the avatar, gender, phone, email, WeChat and address views get click handling;
        // nickname and intro are edited in place.
        avatarView = (RoundImageView) findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        genderEdit = (EditText) findViewById(R.id.et_gender);
        genderEdit.setTag(9999);
        genderEdit.setOnClickListener(this);
        introEdit = (EditText) findViewById(R.id.et_intro);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        phoneEdit.setOnClickListener(this);
        emailEdit = (EditText) findViewById(R.id.et_email);
        emailEdit.setOnClickListener(this);
        wechatEdit = (EditText) findViewById(R.id.et_wechat);
        wechatEdit.setOnClickListener(this);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        addressLayout.setOnClickListener(this);
        // Gender starts as UNKNOWN with matching text and tag, so the int cast of the tag in
        // loadUserInfo always finds a value.
        gender = Gender.UNKNOWN;
        genderEdit.setText(getString(R.string.user_gender_0));
        genderEdit.setTag(Gender.UNKNOWN.getValue());
    }

    private void takePhoto() {
        // Opens the camera with a forced 1:1 crop to 500 by 500 and a circular dim layer, matching
        // the round avatar view; picker compression is off because uploadAvatar compresses with
        // Luban itself. The result arrives in onActivityResult under 909.
        PictureSelector.create(MyUserProfileActivity.this)
                .openCamera(PictureMimeType.ofImage())// 图片
                .theme(R.style.common_picture_tick_style)// 主题样式设置
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(1)// 单选
                .previewImage(false)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .sizeMultiplier(0.5f) // 图片列表缩放比例
                .setOutputCameraPath(StoragePaths.getCameraRelativePath())// 自定义拍照保存路径
                .compress(false)//是否压缩
                .compressSavePath(CacheManager.getAvatarPath())// //压缩图片保存地址
                .enableCrop(true)// 是否裁剪
                .withAspectRatio(1, 1)// 裁剪比例
                .hideBottomControls(true)// 是否隐藏底部裁剪控制栏
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .rotateEnabled(false)// 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .isDragFrame(false)// 是否可拖动裁剪框(固定)
                .cropWH(500, 500)
                .isGif(false)// 是否显示gif图片
                .openClickSound(false)// 是否开启点击声音
                .forResult(909);

    }

    private void pickFromGallery() {
        // Same configuration as takePhoto but opens the gallery, returning under 188; keeping the
        // two in step gives onActivityResult the same crop behaviour for both sources.
        PictureSelector.create(MyUserProfileActivity.this)
                .openGallery(PictureMimeType.ofImage())// 图片
                .theme(R.style.common_picture_tick_style)// 主题样式设置
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(1)// 单选
                .previewImage(false)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .sizeMultiplier(0.5f) // 图片列表缩放比例
                .setOutputCameraPath(StoragePaths.getCameraRelativePath())// 自定义拍照保存路径
                .compress(false)//是否压缩
                .compressSavePath(CacheManager.getAvatarPath())// //压缩图片保存地址
                .enableCrop(true)// 是否裁剪
                .withAspectRatio(1, 1)// 裁剪比例
                .hideBottomControls(true)// 是否隐藏底部裁剪控制栏
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .rotateEnabled(false)// 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .isDragFrame(false)// 是否可拖动裁剪框(固定)
                .cropWH(500, 500)
                .isGif(false)// 是否显示gif图片
                .openClickSound(false)// 是否开启点击声音
                .forResult(188);
    }

    private void confirmExit() {
        // Compares the trimmed nickname, the gender value and the trimmed intro with the session
        // copy, a null stored intro counting as "" so an untouched empty field matches. All equal
        // finishes at once; otherwise a non-cancelable dialog offers keep editing (does nothing)
        // or abandon (finishes). The avatar is not compared because it is sent to the server on
        // its own, right after picking. Any exception, such as missing session data, finishes
        // without asking.
        try {
            String nickname = nicknameEdit.getText().toString().trim();
            int genderId = gender.getValue();
            String intro = introEdit.getText().toString().trim();
            if (nickname.equals(SessionManager.getInstance().getUserInfo().getNickname())
                    && genderId == SessionManager.getInstance().getUserInfo().getProfile().getData().getGender()
                    && intro.equals(
                    SessionManager.getInstance().getUserInfo().getProfile().getData().getIntro() != null
                            ? SessionManager.getInstance().getUserInfo().getProfile().getData().getIntro()
                            : ""
            )) {
                finish();
            } else {
                AppAlertDialog.Builder dialogBuilder = new AppAlertDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.user_alert_dialog_user_info_update_prompt_title))
                        .setMessage(getString(R.string.user_alert_dialog_user_info_update_prompt_content))
                        .setNegativeButton(getString(R.string.user_alert_dialog_user_info_update_prompt_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(getString(R.string.user_alert_dialog_user_info_update_prompt_abandon), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                Dialog alertDialog = dialogBuilder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        } catch (Exception e) {
            finish();
        }
    }

    private void showAvatarPicker() {
        // PhotoPickerDialog is a shared instance: the dialog is shown first and the listener then
        // replaced, so each opening binds fresh callbacks to this activity.
        final Dialog dialog = PhotoPickerDialog.getInstance().showWithTitle(this, getString(R.string.user_photo_choose_dialog_title_change_avatar));
        PhotoPickerDialog.getInstance().setListener(new PhotoPickerDialog.OnPhotoActionListener() {
            @Override
            public void onAlbumSelected() {
                // Without storage permission only a request is made and the gallery stays closed;
                // that grant alone does not open it later either.
                if (!permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    pickFromGallery();
                }
                dialog.dismiss();
            }

            @Override
            public void take() {
                // Missing permissions are requested, but the camera opens here only when both were
                // already granted; otherwise it opens from onPermissionGranted once CAMERA is
                // granted.
                if (!permissionHelper.isGranted(Manifest.permission.CAMERA)) {
                    permissionHelper.request(Manifest.permission.CAMERA);
                }
                if (!permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permissionHelper.isGranted(Manifest.permission.CAMERA)
                && permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    takePhoto();
                }
                dialog.dismiss();
            }
        });
    }

    private void loadUserInfo() {
        // Without a logged-in user, the UserInfoService found through ARouter is asked to fetch
        // the info and no field is filled here. Otherwise session values are copied into the
        // fields; each tag keeps the last loaded value, so a reload after UPDATE_INFO overwrites
        // only fields whose session value changed, keeping other in-progress edits. A null value
        // throws inside its try and clears both text and tag.
        if (!SessionManager.getInstance().isLoggedInWithUser()) {
            UserInfoService userInfoService = (UserInfoService) ARouter.getInstance().build("/user/info/service").navigation(MyUserProfileActivity.this);
            if (userInfoService != null) {
                userInfoService.getUserInfo(MyUserProfileActivity.this);
            }
        } else {
            showAvatar(SessionManager.getInstance().getUserInfo().getAvatar());
            try {
                String __nickname = SessionManager.getInstance().getUserInfo().getNickname();
                // Example: tag "Tom", session "Tom", user has typed "Tommy", so the field stays;
                // if the session becomes "Ann", text and tag both become "Ann".
                if (!__nickname.equals(nicknameEdit.getTag())) {
                    nicknameEdit.setText(__nickname);
                    nicknameEdit.setTag(__nickname);
                }
            } catch (Exception e) {
                nicknameEdit.setText("");
                nicknameEdit.setTag("");
            }
            try {
                // An unknown value or missing profile data falls to the catch below, which resets
                // gender, text and tag to UNKNOWN.
                gender = Gender.fromValue(SessionManager.getInstance().getUserInfo().getProfile().getData().getGender());
                if (gender.getValue() != ((int)genderEdit.getTag())) {
                    // Each case writes the tag with the same int the comparison above reads, so
                    // the next reload with an unchanged gender skips the text update.
                    switch (gender) {
                        case UNKNOWN:
                            genderEdit.setText(getString(R.string.user_gender_0));
                            genderEdit.setTag(Gender.UNKNOWN.getValue());
                            break;
                        case BOY:
                            genderEdit.setText(getString(R.string.user_gender_1));
                            genderEdit.setTag(Gender.BOY.getValue());
                            break;
                        case GIRL:
                            genderEdit.setText(getString(R.string.user_gender_2));
                            genderEdit.setTag(Gender.GIRL.getValue());
                            break;
                    }
                }
            } catch (Exception e) {
                gender = Gender.UNKNOWN;
                genderEdit.setText(getString(R.string.user_gender_0));
                genderEdit.setTag(Gender.UNKNOWN.getValue());
            }
            try {
                String intro = SessionManager.getInstance().getUserInfo().getProfile().getData().getIntro();
                if (!intro.equals(introEdit.getTag())) {
                    introEdit.setText(intro);
                    introEdit.setTag(intro);
                }
            } catch (Exception e) {
                introEdit.setText("");
                introEdit.setTag("");
            }
            // showPhone applies the same tag rule to the phone field.
            showPhone(SessionManager.getInstance().getUserInfo().getTelephone());
            try {
                String email = SessionManager.getInstance().getUserInfo().getEmail();
                if (!email.equals(emailEdit.getTag())) {
                    emailEdit.setText(email);
                    emailEdit.setTag(email);
                }
            } catch (Exception e) {
                emailEdit.setText("");
                emailEdit.setTag("");
            }
        }
    }

    // 更新性别
    private void updateGender() {
        // Second step of the save chain. A gender matching the session goes straight to
        // updateIntro; if the comparison throws, as with missing profile data, the request is sent
        // anyway. onFailure dismisses the dialog and ends the chain, while onError only shows the
        // validation message.
        final int genderId = gender.getValue();
        try {
            if (genderId == SessionManager.getInstance().getUserInfo().getProfile().getData().getGender()) {
                updateIntro();
                return;
            }
        } catch (Exception e) {}
        genderRequest = AccountApi.updateGender(
                this,
                genderId,
                new ResponseCallback<Void>(this) {
                    @Override
                    public void onFailure(int statusCode, Object throwable) {
                        super.onFailure(statusCode, throwable);
                        MyUserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialogDismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, ApiResponse<?> errorResponse) {
                        super.onError(code, errorResponse);
                        MyUserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showValidationError(code, errorResponse);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int code, ApiResponse<Void> response) {
                        super.onSuccess(code, response);
                        try {
                            SessionManager.getInstance().getUserInfo().getProfile().getData().setGender(genderId);
                            // The whole session user is written back as JSON so AppPreferences
                            // stays in step; restoreAvatar later reads this JSON back.
                            AppPreferences.getInstance().setUserInfo(new Gson().toJson(SessionManager.getInstance().getUserInfo()));
                            // 触发事件总线
                            EventBus.getDefault().post(ProfileUpdateType.UPDATE_INFO);
                        } catch (Exception e) {}

                        MyUserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The next step runs on the UI thread because updateIntro reads
                                // introEdit.
                                updateIntro();
                            }
                        });
                    }
                }
        );
    }

    // 保存资料：依次更新昵称、性别、介绍
    private void saveProfile() {
        // The progress dialog stays up across all three steps and is dismissed only on a nickname
        // validation stop, an onFailure, or at the end in updateIntro.
        KeyboardUtils.hideKeyboard(this); // 收起键盘
        showProgressDialog();
        updateNickname();
    }

    // 更新介绍
    private void updateIntro() {
        // Last step. An unchanged intro dismisses the dialog and finishes without a request.
        // Unlike confirmExit, a null stored intro is not mapped to "", so equals returns false and
        // the field's text, even empty, is sent.
        final String intro = introEdit.getText().toString().trim();
        try {
            if (intro.equals(SessionManager.getInstance().getUserInfo().getProfile().getData().getIntro())) {
                progressDialogDismiss();
                finish();
                return;
            }
        } catch (Exception e) {}
        introRequest = AccountApi.updateIntro(
                this,
                intro,
                new ResponseCallback<Void>(this) {
                    @Override
                    public void onFailure(int statusCode, Object throwable) {
                        super.onFailure(statusCode, throwable);
                        MyUserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialogDismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, ApiResponse<?> errorResponse) {
                        super.onError(code, errorResponse);
                        MyUserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showValidationError(code, errorResponse);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int code, ApiResponse<Void> response) {
                        super.onSuccess(code, response);
                        MyUserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialogDismiss();
                            }
                        });
                        // 更新本地信息并触发事件总线
                        try {
                            // The session and the stored JSON are updated before UPDATE_INFO is
                            // posted, so the reload it triggers through handler message 1 sees the
                            // new intro.
                            SessionManager.getInstance().getUserInfo().getProfile().getData().setIntro(intro);
                            AppPreferences.getInstance().setUserInfo(new Gson().toJson(SessionManager.getInstance().getUserInfo()));
                            EventBus.getDefault().post(ProfileUpdateType.UPDATE_INFO);
                        } catch (Exception e) {}

                        // The screen closes only after a successful save or when nothing changed;
                        // on failure the user stays with the edits.
                        finish();
                    }
                }
        );
    }

    // 更新昵称
    private void updateNickname() {
        // First step. An unchanged nickname skips ahead to updateGender. Otherwise it must be
        // non-empty and match the pattern: 2 to 12 characters from CJK ideographs U+4E00 to
        // U+9FA5, ASCII digits and letters, underscore and hyphen. Examples: "ab_1" passes, "a" is
        // too short, "ab cd" fails on the space. A failed check shows a toast, dismisses the
        // dialog and ends the chain with no request.
        final String nickname = nicknameEdit.getText().toString().trim();
        if (nickname.equals(SessionManager.getInstance().getUserInfo().getNickname())) {
            updateGender();
            return;
        } else if (TextUtils.isEmpty(nickname)) {
            ToastUtils.warning(this, getString(R.string.user_update_nickname_hint)).show();
            progressDialogDismiss();
            return;
        } else if (!nickname.matches("([\u4e00-\u9fa50-9a-zA-Z_-]{2,12})")) {
            ToastUtils.warning(this, getString(R.string.user_update_nickname_rule)).show();
            progressDialogDismiss();
            return;
        }
        nicknameRequest = AccountApi.updateNickname(
                this,
                nickname,
                new ResponseCallback<Void>(this) {
                    @Override
                    public void onFailure(int statusCode, Object throwable) {
                        super.onFailure(statusCode, throwable);
                        MyUserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialogDismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, ApiResponse<?> errorResponse) {
                        super.onError(code, errorResponse);
                        MyUserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showValidationError(code, errorResponse);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int code, ApiResponse<Void> response) {
                        super.onSuccess(code, response);
                        try {
                            // The session nickname is set before UPDATE_INFO is posted, so the
                            // reload finds session and field equal; the next step then runs on the
                            // UI thread.
                            SessionManager.getInstance().getUserInfo().setNickname(nickname);
                            AppPreferences.getInstance().setUserInfo(new Gson().toJson(SessionManager.getInstance().getUserInfo()));
                            EventBus.getDefault().post(ProfileUpdateType.UPDATE_INFO);
                        } catch (Exception e) {}

                        MyUserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateGender();
                            }
                        });
                    }
                });
    }

    private void uploadAvatar() {
        // Requests a temporary OSS credential for public access, builds an uploader from its
        // region and keys, compresses the local image with Luban into the avatar cache directory
        // and uploads it to the returned bucket. Completion goes to the handler (2 with the key, 3
        // on failure) so updateAvatar and restoreAvatar run on the main thread. A null token body,
        // an empty Luban result (get(0) throws) or any other exception restores the previous
        // avatar and shows an error toast.
        uploadTokenRequest = Constants.requestUploadToken(
                this,
                UploadAccess.PUBLIC,
                new ResponseCallback<OssUploadToken>(this) {
                    @Override
                    public void onFailure(int statusCode, Object throwable) {
                        super.onFailure(statusCode, throwable);
                        // Without a token nothing can be uploaded, so the preview shown in
                        // onActivityResult is rolled back.
                        restoreAvatar();
                    }

                    @Override
                    public void onSuccess(int code, ApiResponse<OssUploadToken> response) {
                        super.onSuccess(code, response);
                        try {
                            final OssUploadToken result = response.body();
                            if (result == null) {
                                restoreAvatar();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.error(MyUserProfileActivity.this, getString(R.string.common_cloud_storage_upload_error)).show();
                                    }
                                });
                                return;
                            }
                            OssUploader ossUploader = (new OssUploader.Builder()).setRegion(result.getRegion()).setAccessKeyId(result.getAccessKeyId()).setAccessKeySecret(result.getAccessKeySecret()).setSecurityToken(result.getSecurityToken()).build();
                            String cacheAvatarPath = avatarPath.substring(7);
                            List<File> cacheAvatarPaths = Luban.with(MyUserProfileActivity.this).load(cacheAvatarPath)
                                    .ignoreBy(100)                  // 忽略小于100KB的压缩
                                    .setTargetDir(CacheManager.getAvatarPath())
                                    .get();
                            // The key is built from OssKeys.avatarKeyFormat, the directory from
                            // the token and a fresh UUID, so each upload gets a new object instead
                            // of overwriting an earlier one.
                            final String objectKey = String.format(OssKeys.avatarKeyFormat, result.getDir(), UUID.randomUUID());
                            ossUploader.upload(result.getBucket(), objectKey, cacheAvatarPaths.get(0).getPath(), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    Message msg = Message.obtain();
                                    msg.obj = objectKey;
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }
                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                    Message msg = Message.obtain();
                                    msg.obj = objectKey;
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                }
                            });
                        } catch (Exception e) {
                            restoreAvatar();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.error(MyUserProfileActivity.this, getString(R.string.common_cloud_storage_upload_error)).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                }
        );
    }

    // 恢复本地保存的头像
    private void restoreAvatar() {
        // Rolls the avatar back to the one in the persisted user JSON: the preview and the session
        // value set in updateAvatar's onStart are replaced, and UPDATE_AVATAR is posted so
        // listeners show the old image again. Only malformed JSON is caught here.
        progressDialogDismiss();
        try {
            ParentAccount accountInfo = ParentAccount.parse(AppPreferences.getInstance().getUserInfo());
            SessionManager.getInstance().getUserInfo().setAvatar(accountInfo.getAvatar());
            showAvatar(accountInfo.getAvatar());
            EventBus.getDefault().post(ProfileUpdateType.UPDATE_AVATAR);
        } catch (JsonSyntaxException e) {}
    }

    private void showAvatar(String __avatarPath) {
        try {
            if (!__avatarPath.equals(avatarView.getTag())) {
                String imageUrl = __avatarPath;
                if (URLUtil.isNetworkUrl(imageUrl)) {
                    imageUrl += "?x-oss-process=style/w_240";
                }
                ImageLoader.getInstance().displayImage(imageUrl, avatarView, DefaultDisplayOptions.defaultUserAvatarOptions());
                avatarView.setTag(__avatarPath);
            }
        } catch (Exception e) {
            avatarView.setTag("");
        }
    }

    /**
     * The text is set only when the number differs from the last one shown; a null number clears
     * text and tag.
     */
    private void showPhone(String phone) {
        try {
            if (!phone.equals(phoneEdit.getTag())) {
                phoneEdit.setText(phone);
                phoneEdit.setTag(phone);
            }
        } catch (Exception e) {
            phoneEdit.setText("");
            phoneEdit.setTag("");
        }
    }

    /**
     * Sends the uploaded object key to the server. Failure restores the previous avatar and shows
     * an avatar-failure toast. On success avatarPath is cleared, so a later picker result with no
     * selection does not upload again, and AccountApi.performLogin is called with UPDATE_AVATAR as
     * the event type.
     */
    private void updateAvatar(final String objectKey) {
        avatarRequest = AccountApi.updateAvatar(
                this,
                objectKey,
                new ResponseCallback<Void>(this) {

                    @Override
                    public void onFailure(int statusCode, Object throwable) {
                        super.onFailure(statusCode, throwable);
                        restoreAvatar();
                        MyUserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.error(MyUserProfileActivity.this, getString(R.string.user_avatar_update_failure)).show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int code, ApiResponse<Void> response) {
                        super.onSuccess(code, response);
                        MyUserProfileActivity.this.avatarPath = null;
                        AccountApi.performLogin(
                                MyUserProfileActivity.this,
                                false,
                                false,
                                ProfileUpdateType.UPDATE_AVATAR
                        );
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // This reads the field, not the objectKey parameter. So
                        // the session briefly holds the local file URI, and UPDATE_AVATAR
                        // listeners show the new picture before the server confirms it.
                        // restoreAvatar undoes this when the upload or the update fails.
                        SessionManager.getInstance().getUserInfo().setAvatar(MyUserProfileActivity.this.avatarPath);
                        EventBus.getDefault().post(ProfileUpdateType.UPDATE_AVATAR);
                    }
                }
        );
    }

    /**
     * Runs on the main thread; LOGOUT closes this screen and other login actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction event) {
        switch (event) {
            case LOGOUT:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * UPDATE_INFO reloads every field through handler message 1 and UPDATE_PHONE refreshes only
     * the phone through message 6; other types, such as UPDATE_AVATAR, are ignored here because
     * the upload flow shows the avatar itself.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserInfoEvent(ProfileUpdateType event) {
        switch (event) {
            case UPDATE_INFO:
                handler.sendEmptyMessage(1);
                break;
            case UPDATE_PHONE:
                handler.sendEmptyMessage(6);
                break;
            default:
                break;
        }
    }

    /**
     * Only HTTP 422 is handled: the error body is converted with the Retrofit converter into
     * ApiError, the values of its errors object are read through JavaPropertyUtils, and the first
     * non-null one, taken as a String array, has its first message shown as a toast. Other codes,
     * a null ApiError or a conversion failure show nothing from here.
     */
    private void showValidationError(int code, ApiResponse<?> errorResponse) { // 422错误
        if (code == 422) {
            try {
                ApiError apiError = (ApiError) ApiClient.getRetrofit(this).responseBodyConverter(ApiError.class, new Annotation[0]).convert(errorResponse.errorBody());
                if (apiError != null) {
                    for (Object filedValue : JavaPropertyUtils.getFiledValues(apiError.getErrors())) {
                        if (filedValue != null) {
                            ToastUtils.error(this, ((String[]) filedValue)[0]).show();
                            return;
                        }
                    }
                    return;
                }
            } catch (Exception e) {}
        }
    }

    private void noop(String value) {}
}
