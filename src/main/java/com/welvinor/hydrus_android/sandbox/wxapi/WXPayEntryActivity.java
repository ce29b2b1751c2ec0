/*
 * Receives WeChat payment callbacks. The IWXAPI built in onCreate parses each incoming intent and
 * calls onResp. For a payment response, onResp hands the result to a HandlerMessageService found
 * by route path, and the activity finishes for every response type.
 */
package com.welvinor.hydrus_android.sandbox.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvinor.module_base.activity.BaseActivity;
import com.welvinor.module_common.R;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_common.utils.ModuleApplication;

import router.Router;

import app.util.Logger;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String TAG = WXPayEntryActivity.class.getSimpleName();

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
        setIntent(intent);
        // Handles a result delivered to the already-created activity; the new intent replaces the
        // stored one before it is parsed.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debugTagged(TAG, "resp.errCode = " + resp.errCode);
        Logger.debugTagged(TAG, "resp.errStr = " + resp.errStr);

        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errCode = resp.errCode;
            // The service is looked up on each response; if the route yields nothing, the payment
            // result is dropped, though the activity still finishes.
            HandlerMessageService serviceIns = (HandlerMessageService) Router.getInstance()
                    .build("/shop/payment/method/dialog/fragment/service").navigation(this);
            if (serviceIns != null) {
                Message message = Message.obtain();
                // arg1 carries the raw SDK code, so ERR_OK (0) means success, while the negative
                // codes mark a cancel or a failure.
                message.arg1 = errCode;
                message.what = 2;
                serviceIns.sendMessage(message);
            }
        }

        // 关闭支付结果处理界面
        finish();
    }

}
