package com.welvinor.module_common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;

import com.alibaba.android.arouter.launcher.ARouter;
import com.umeng.message.PushAgent;

import app.common.ui.PushClickHandler;
import app.common.ui.PushMessageHandler;
import app.init.AppInitializer;

/**
 * module_common's start-up step: the router, the push handlers and the WeChat app id (manifest
 * meta-data WECHAT_APPID).
 */
@Keep
public class ModuleApplication implements AppInitializer {

    public static String wxAppID;

    @Override
    public void init(Application application) {
        ARouter.init(application);
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            wxAppID = info.metaData == null ? null : info.metaData.getString("WECHAT_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initAsync(Application application) {
        PushAgent pushAgent = PushAgent.getInstance(application);
        pushAgent.setMessageHandler(new PushMessageHandler());
        pushAgent.setNotificationClickHandler(new PushClickHandler());
    }
}
