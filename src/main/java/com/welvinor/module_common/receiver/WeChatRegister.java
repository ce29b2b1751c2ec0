/*
 * Registers ModuleApplication.wxAppID with the WeChat open SDK on every broadcast it receives; the
 * intent itself is never read.
 */
package com.welvinor.module_common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvinor.module_common.utils.ModuleApplication;

public class WeChatRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Created with a null app ID; the ID is supplied only by the registerApp call that
        // follows.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(ModuleApplication.wxAppID);
    }
}
