/*
 * Receives WeChat SDK callbacks for the login and share requests this app started. onCreate and
 * onNewIntent pass the incoming intent to the IWXAPI instance, which calls back onResp. A login
 * result is posted on EventBus as a StatusResult, and a share result goes to a new
 * ShareResultListener. Every response ends by finishing the activity.
 */
package com.welvinor.hydrus_android.sandbox.wxapi;

import toast.ToastUtils;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welvinor.module_base.activity.BaseActivity;
import com.welvinor.module_common.R;
import com.welvinor.module_common.utils.ModuleApplication;

import app.events.StatusResult;

import app.common.ui.ShareResultListener;

import app.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String TAG = WXEntryActivity.class.getSimpleName();

    /**
     * Built in onCreate with the app id held by ModuleApplication and reused for each later
     * intent.
     */
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_wx_result);
        api = WXAPIFactory.createWXAPI(this, ModuleApplication.wxAppID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the response now being parsed.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests sent from WeChat are ignored, and the activity does not finish on this path.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response is logged with its code and message before being dispatched, whatever its
        // type.
        Logger.debugTagged(TAG, "resp.errCode = " + resp.errCode);
        Logger.debugTagged(TAG, "resp.errStr = " + resp.errStr);
        switch (resp.getType()) {
            // 用于微信登录
            case ConstantsAPI.COMMAND_SENDAUTH:
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // Responses of type COMMAND_SENDAUTH are SendAuth.Resp, so this cast
                        // holds; its code field is the authorization code passed on.
                        SendAuth.Resp response = (SendAuth.Resp) resp;
                        // 通过事件传递授权过程中的code
                        EventBus.getDefault().post(new StatusResult(StatusResult.ResultCode.SUCCESS, response.code));

                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        // Cancelling only shows a toast; no StatusResult is posted, so EventBus
                        // subscribers get no event for it.
                        ToastUtils.create(this, getString(R.string.common_wechat_auth_cancel_prompt)).show();

                        finish();
                        break;
                    // Any other code, ERR_SENT_FAILED included, reaches this branch and posts
                    // FAILURE with a null payload.
                    case BaseResp.ErrCode.ERR_COMM:
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                    case BaseResp.ErrCode.ERR_BAN:
                    default:
                        /*
                         * 微信返回错误类型：
                         * 0    正确
                         * -1   普通错误类型
                         * -2   用户点击取消并返回
                         * -3   发送失败
                         * -4   授权失败
                         * -5   微信不支持
                         */
                        // 登录出错进行通知
                        EventBus.getDefault().post(new StatusResult(StatusResult.ResultCode.FAILURE, null));

                        finish();
                        break;
                }
                break;
            // 用于微信分享
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // 使用UMEng分享回调
                switch (resp.errCode) {
                    // ERR_COMM and any code outside ERR_BAN..ERR_OK
                    // produce no callback.
                    case BaseResp.ErrCode.ERR_OK:
                        //分享成功
                        new ShareResultListener().onResult(SHARE_MEDIA.WEIXIN);
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        //分享出错
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        // Each outcome creates a fresh ShareResultListener instead of keeping one.
                        new ShareResultListener().onCancel(SHARE_MEDIA.WEIXIN);
                        //发送取消
                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        new ShareResultListener().onError(SHARE_MEDIA.WEIXIN, new Throwable("失败"));
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        new ShareResultListener().onError(SHARE_MEDIA.WEIXIN, new Throwable("用户拒绝"));
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        new ShareResultListener().onError(SHARE_MEDIA.WEIXIN, new Throwable("不支持"));
                        break;
                    case BaseResp.ErrCode.ERR_BAN:
                        new ShareResultListener().onError(SHARE_MEDIA.WEIXIN, new Throwable("禁令"));
                        break;
                }
                // Finishes after every share code, including those that fired no callback.
                finish();
                break;
            // Responses of any other type close the activity without further action.
            default:
                finish();
                break;
        }
    }

}
