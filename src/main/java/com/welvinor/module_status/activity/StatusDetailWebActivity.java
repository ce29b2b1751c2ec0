/*
 * Shows a status's detail page in the shared web activity. It takes the status id from the last
 * segment of the loaded url, fetches a cover thumbnail for the operation dialog, and offers report
 * or delete from the top bar's more icon. Messages from the page arrive on handler, which copies
 * each one to superHandler. Message 2 stores the page's status arguments and works out ownership,
 * and message 1002 opens the comment editor. Comment and delete requests report back on the UI
 * thread, either by calling a page JavaScript function, by posting message 1, or by notifying
 * StatusFragment and closing.
 */
package com.welvinor.module_status.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import toast.ToastUtils;

import api.CommentApi;
import api.StatusApi;

import api.response.ProfileResponse;

import app.common.ui.SessionManager;
import app.config6.AppConstants;
import app.dialog.AppAlertDialog;
import app.events.EventNotifier;
import app.status.dialog.CommentEditDialog;
import app.status.dialog.OperationDialog;
import app.util.IconFont;

import bridge.BridgeMessage;
import bridge.BridgeRequest;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_common.activity.BaseWebActivity;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_status.R;

import router.Router;

import http.ApiResponse;

import module.status.StatusFragment;

import callback.ResponseCallback;

/**
 * 广场状态详细WEB界面
 */
@Route(name = "广场状态详细Web", path = "/status/detail/web/activity")
public class StatusDetailWebActivity extends BaseWebActivity {

    /**
     * Parsed from the url in onCreate, then replaced by the id in each 1002 comment request, so
     * later reports and cover loads use the latest one.
     */
    public long statusId;
    /**
     * Becomes true only when message 2 shows the logged-in user owns the status. It is never reset
     * to false, and it decides what OperationDialog is shown with.
     */
    public boolean isOwner;
    /**
     * Set by loadCoverUrl and left null until a detail request succeeds with an image or a video.
     */
    public String coverUrl;
    /**
     * Holds the most recently created instance; onDestroy clears it.
     */
    public static StatusDetailWebActivity mInstance = null;

    // Web界面传递参数数据
    public BridgeMessage.BridgeArgs status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        title = getString(R.string.status_title_status_detail);

        // Takes the last path segment as the id. For example, ".../detail/123" gives 123, and
        // because split drops trailing empty strings, ".../detail/123/" also gives 123. A null url
        // or a non-numeric segment makes the activity finish before the top bar or the cover
        // request is set up.
        try {
            String[] urls = url.split("/");
            statusId = Long.parseLong(urls[urls.length - 1]);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        // 初始化TopBar布局widget参数（Title和右侧图标）
        initTopBarForBothTxt(title == null ? getString(R.string.common_title_web_loading) : title, R.string.icon_more,
                IconFont.getTypeface(), new HeaderLayout.OnRightIconClickListener() {
                    @Override
                    public void onRightIconClick() {
                        showOperationDialog();
                    }
                });

        // Runs on create and again on every pull-to-refresh, so the operation dialog can open
        // before coverUrl has a value.
        loadCoverUrl();
    }

    @Override
    public void onDestroy() {
        mInstance = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells EventNotifier listeners that something may have changed whenever the page is left,
        // before the analytics page-end call.
        EventNotifier.getInstance().notifyChanged();
        MobclickAgent.onPageEnd(StatusDetailWebActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        loadCoverUrl();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(StatusDetailWebActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * An empty or null text only closes the editor and sends nothing. Otherwise the request's
     * outcome is handled by CommentCallback, which receives the page's callback name.
     */
    public void sendStatusCommentApi(final long id, final String text, final String jsFunction) {
        // 评论文字内容为空，直接关闭Dialog弹窗
        if (TextUtils.isEmpty(text)) {
            CommentEditDialog.getInstance().dismiss();
            return;
        }
        // The activity is passed twice: once to keep for UI work and once as the Context that
        // ResponseCallback needs.
        CommentApi.sendComment(this, id, text, new CommentCallback(this, this, jsFunction));
    }

    /**
     * A static nested class holding an explicit activity reference, so it can touch the web view,
     * the handler and the strings after the request returns.
     */
    private static class CommentCallback extends ResponseCallback<Void> {
        private final StatusDetailWebActivity activity;
        private final String jsFunction;

        public CommentCallback(StatusDetailWebActivity activity, Context context, String jsFunction) {
            super(context);
            this.activity = activity;
            this.jsFunction = jsFunction;
        }

        @Override
        public void onFailure(int code, Object msg) {
            super.onFailure(code, msg);
            // The UI work is posted with runOnUiThread, so it does not matter which thread the
            // callback arrives on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeText(activity, activity.getString(R.string.common_btn_failure)).show();
                }
            });
        }

        @Override
        public void onSuccess(int code, ApiResponse<Void> response) {
            super.onSuccess(code, response);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 回调JS函数完成评论，若JS函数不为空，则执行成功回调函数
                    if (jsFunction != null) {
                        if (activity.webView != null) {
                            activity.webView.loadUrl("javascript:" + jsFunction + "()");
                        }
                    } else {
                        // 否则直接发送Handler处理事件
                        activity.handler.sendEmptyMessage(1);
                    }
                    // The editor is closed on success whichever branch ran. On failure it stays
                    // open and only a toast is shown.
                    CommentEditDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Handler处理事件
     */
    @SuppressLint("HandlerLeak") public Handler handler = new Handler() {
        // Every page message goes through here.
        @Override
        public void handleMessage(Message msg) {
            // A copy is forwarded because the message being handled is still in use and cannot be
            // enqueued again. It is sent before the switch, so superHandler sees every message,
            // including 1002 when the user is not logged in.
            Message newMessage = Message.obtain();
            newMessage.copyFrom(msg);
            superHandler.sendMessage(newMessage);

            switch (msg.what) {
                // 设置被检测状态数据
                case 2:
                    try {
                        status = (BridgeMessage.BridgeArgs) msg.obj;
                        // Ownership is checked only for a logged-in user. A bad obj type or a
                        // missing user throws, the exception is printed, and isOwner keeps its old
                        // value.
                        if (SessionManager.getInstance().isLoggedInWithUser()) {
                            long userId = SessionManager.getInstance().getUserInfo().getId();
                            long statusUserId = status.getUser().getId();
                            if (userId == statusUserId) {
                                isOwner = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // 评论说说
                case 1002:
                    // With no logged-in user, the user info service is asked to get user info and
                    // the message ends here, skipping super.handleMessage.
                    if (!SessionManager.getInstance().isLoggedInWithUser()) {
                        UserInfoService service = (UserInfoService) Router.getInstance().build("/user/info/service").navigation(StatusDetailWebActivity.this);
                        if (service != null) {
                            service.getUserInfoWithFlags(StatusDetailWebActivity.this, true, true);
                        }
                        return;
                    }
                    try {
                        final BridgeRequest request = (BridgeRequest) msg.obj;
                        // The request's status id overwrites statusId before the editor opens, and
                        // onSend reads the field when Send is pressed, not when the dialog opens.
                        statusId = request.getArgs().getStatusId();
                        CommentEditDialog.getInstance().show(StatusDetailWebActivity.this, new CommentEditDialog.CommentSendListener() {
                            @Override
                            public void onSend(String text) {
                                sendStatusCommentApi(statusId, text, request.getCallback());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
            // Reached for every message except the not-logged-in 1002 case, which returns early.
            super.handleMessage(msg);
        }
    };

    /**
     * 底部边动画标题下标选择监听（举报、删除和取消）
     */
    private void showOperationDialog() {
        // isOwner, the url and coverUrl are read when the more icon is tapped, so an ownership or
        // cover result that has not arrived yet is not reflected.
        OperationDialog.getInstance().show(this, isOwner, url, coverUrl, new OperationDialog.OperationListener() {

            /** 状态 -> 举报 */
            @Override
            public void onPrimaryAction() {
                try {
                    // 通过Url传递参数到Web界面进行处理
                    String format = String.format(AppConstants.reportUrlFormat, "status", statusId);
                    Router.getInstance().build("/common/web/activity")
                            .withString("url", format)
                            .withBoolean("isProgressBar", false)
                            .navigation(StatusDetailWebActivity.this);
                } catch (Exception ignored) {}
            }

            /** 状态 -> 删除 */
            @Override
            public void onSecondaryAction() {
                // A confirmation comes first. The positive button carries the cancel label and
                // does nothing; deleting is tied to the negative button.
                AppAlertDialog.Builder builder = new AppAlertDialog.Builder(StatusDetailWebActivity.this);
                builder.setTitle(getString(R.string.status_alert_dialog_status_detail_web_delete_prompt_title))
                        .setMessage(getString(R.string.status_alert_dialog_status_detail_web_delete_prompt_content))
                        .setPositiveButton(getString(R.string.status_alert_dialog_status_detail_web_delete_prompt_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .setNegativeButton(getString(R.string.status_alert_dialog_status_detail_web_delete_prompt_delete),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteStatusApi();
                                    }
                                });
                builder.create().show();
            }
        });
    }

    private void loadCoverUrl() {
        // Picks the cover in order: the first image if the images list has at least one entry,
        // otherwise the video's thumb if it is non-empty, otherwise a snapshot query on the video
        // url. If there is neither images nor video, coverUrl keeps its previous value.
        StatusApi.getStatusDetail(this, statusId, new ResponseCallback<ProfileResponse>(this) {
            @Override
            public void onSuccess(int code, ApiResponse<ProfileResponse> response) {
                super.onSuccess(code, response);
                try {
                    ProfileResponse profile = response.getData();
                    if (profile != null) {
                        if (profile.getData().getImages() != null && profile.getData().getImages().getData().size() >= 1) {
                            // Appends a resize query asking for a 100 by 100 fill of the image.
                            coverUrl = profile.getData().getImages().getData().get(0).getUrl() + "?x-oss-process=image/resize,m_fill,w_100,h_100";
                        } else if (profile.getData().getVideo() != null) {
                            if (!TextUtils.isEmpty(profile.getData().getVideo().getData().getThumb())) {
                                coverUrl = profile.getData().getVideo().getData().getThumb() + "?x-oss-process=image/resize,m_fill,w_100,h_100";
                            } else {
                                // With no thumb, a frame is requested from the video itself
                                // through a snapshot query, at the same 100 by 100 size.
                                coverUrl = profile.getData().getVideo().getData().getUrl() + "?x-oss-process=video/snapshot,t_10,m_fast,w_100,h_100";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除状态
     */
    public void deleteStatusApi() {
        // Deletion needs the page's status arguments from message 2. Until they arrive, the
        // confirmed delete does nothing.
        if (status == null) {
            return;
        }
        // Uses the id from the bridge arguments, not statusId, so it deletes the status the page
        // reported.
        StatusApi.deleteStatus(this, status.getId(), new ResponseCallback(this) {
            @Override
            public void onFailure(int code, Object msg) {
                super.onFailure(code, msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.makeText(StatusDetailWebActivity.this, getString(R.string.common_btn_failure)).show();
                    }
                });
            }

            @Override
            public void onSuccess(int code, ApiResponse response) {
                super.onSuccess(code, response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tells the status list, if one exists, to handle message 1004 before this
                        // page closes.
                        if (StatusFragment.current != null) StatusFragment.current.handler.sendEmptyMessage(1004);
                        finish();
                    }
                });
            }
        });
    }

}
