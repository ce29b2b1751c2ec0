/*
 * Start-up hook of module_common. init runs on the calling thread: it starts the router, installs
 * the update plugin configuration and reads the WeChat app id from the manifest. initAsync then
 * attaches the push message and click handlers. The id is kept in a static field that other code
 * reads after init has run.
 */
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
import app.update.ApkDownloadWorker;
import app.update.ApkInstallStrategy;
import app.update.DefaultUpdateStrategy;
import app.update.InstallDialogCreator;
import app.update.UpdateApkFileCreator;
import app.update.UpdateCheckWorker;
import app.update.UpdateDialogCreator;
import app.update.UpdateDownloadCallback;
import app.update.UpdateJsonParser;
import app.update.VersionUpdateChecker;
import toast.ToastUtils;

import com.welvinor.module_common.R;

import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.callback.UpdateCheckCB;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.util.ActivityManager;

/**
 * module_common's start-up step: the router, the push handlers and the WeChat app id (manifest
 * meta-data WECHAT_APPID).
 */
@Keep
public class ModuleApplication implements AppInitializer {

    /**
     * Null until init has run, and it stays null when the manifest has no meta-data or no
     * WECHAT_APPID entry.
     */
    public static String wxAppID;

    @Override
    public void init(Application application) {
        // The router is started first, so later start-up code can already navigate by path.
        ARouter.init(application);
        // The updates are configured before the meta-data lookup, so a failed lookup cannot leave
        // them unset.
        configureUpdates(application);
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all, so it is checked
            // before reading.
            wxAppID = info.metaData == null ? null : info.metaData.getString("WECHAT_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed, so wxAppID keeps whatever value it had before.
            e.printStackTrace();
        }
    }

    @Override
    public void initAsync(Application application) {
        // The handlers are set on the shared PushAgent instance, so a later call replaces them.
        PushAgent pushAgent = PushAgent.getInstance(application);
        pushAgent.setMessageHandler(new PushMessageHandler());
        pushAgent.setNotificationClickHandler(new PushClickHandler());
    }

    /**
     * The update plugin's workers, parser, strategy, dialogs and installer; checks without their
     * own callback (the manual one in settings) say so when the app is up to date.
     */
    private static void configureUpdates(final Application application) {
        // The plugin's activity tracker is given the application before the configuration is
        // built.
        ActivityManager.get().init(application);
        // The checker, parser, strategy, dialogs and installer are chained on the single shared
        // UpdateConfig. Calling this again replaces each setting.
        UpdateConfig.getConfig()
                .checkWorker(UpdateCheckWorker.class)
                .jsonParser(new UpdateJsonParser())
                .updateChecker(new VersionUpdateChecker())
                .strategy(new DefaultUpdateStrategy())
                .updateDialogCreator(new UpdateDialogCreator())
                .installDialogCreator(new InstallDialogCreator())
                .downloadWorker(ApkDownloadWorker.class)
                .fileCreator(new UpdateApkFileCreator())
                .installStrategy(new ApkInstallStrategy())
                .downloadCB(new UpdateDownloadCallback(application))
                .checkCB(new UpdateCheckCB() {
                    // Only noUpdate does anything in this callback; the other events pass through
                    // it without effect.
                    @Override
                    public void onCheckStart() {
                    }

                    @Override
                    public void hasUpdate(Update update) {
                    }

                    @Override
                    public void noUpdate() {
                        // The application context is used for the toast because a check may finish
                        // after the screen that started it has closed.
                        ToastUtils.info(application, application.getString(R.string.common_update_latest_prompt)).show();
                    }

                    @Override
                    public void onCheckError(Throwable t) {
                    }

                    @Override
                    public void onUserCancel() {
                    }

                    @Override
                    public void onCheckIgnore(Update update) {
                    }
                });
    }
}
