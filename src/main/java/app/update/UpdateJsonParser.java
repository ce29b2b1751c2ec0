/*
 * Turns the server's update response into the library's Update. It parses the text with
 * PaymentResponse and marks the update forced when the installed version code is below the one in
 * the compel block. For non-forced updates it switches the global download dialog creator to
 * notifications if they are enabled. Any parse failure or missing data yields a fixed non-forced,
 * ignorable update instead.
 */
package app.update;

import app.model.AppUpdate;
import api.response.PaymentResponse;

import app.util.ActivityUtils;

import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_base.utils.NotificationUtils;

import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateParser;

/**
 * 解析器
 */
public class UpdateJsonParser implements UpdateParser {

    @Override
    public Update parse(String response) throws Exception {

        try {
            final PaymentResponse json = PaymentResponse.parse(response);
            if (json != null && json.getData() != null) {
                AppUpdate appUpdate = json.getData();

                // Example: installed 140 and compel version code 141 give forced. Any error in
                // this block is swallowed, and the server's forced value stands.
                try {
                    //判断是否需要强制更新，版本号小于此版本
                    if (appUpdate.getCompel() != null) {
                        AppUpdate compel = appUpdate.getCompel().getData();
                        long versionCode = ActivityUtils.getVersionCode(MyApplication.getInstance().getApplicationContext());
                        if (versionCode < compel.getVersionCode()) {
                            appUpdate.setForced(true);
                        }
                    }
                } catch (Exception ex) {
                }

                if (!appUpdate.isForced()) {
                    //非强制升级时先判断是否已开启了通知权限
                    if (NotificationUtils.isNotificationEnabled(MyApplication.getInstance().getApplicationContext())) {
                        // This changes the shared UpdateConfig, so the notification creator stays
                        // in place for later checks.
                        UpdateConfig.getConfig().downloadDialogCreator(new NotificationDownloadCreator());
                    }
                }
                return new Update(appUpdate.isForced(), appUpdate.isIgnore(), appUpdate.getContent(), appUpdate.getUrl(), appUpdate.getVersionCode(), appUpdate.getVersionName(), appUpdate.getMd5());

            }
        } catch (Exception ex) {
        }


        // With version code 1, VersionUpdateChecker reports an update only if the installed code
        // is below 1.
        AppUpdate appUpdate = new AppUpdate();
        appUpdate.setForced(false);
        appUpdate.setIgnore(true);
        appUpdate.setContent("application oneself create empty update object!");
        appUpdate.setVersionCode(1);// 此apk包的版本号
        appUpdate.setVersionName("1.0.0");// 此apk包的版本名称
        appUpdate.setMd5("md5 values"); // 此apk包的md5值
        appUpdate.setUrl("download address"); // 此apk包的下载地址
        return new Update(appUpdate.isForced(), appUpdate.isIgnore(), appUpdate.getContent(), appUpdate.getUrl(), appUpdate.getVersionCode(), appUpdate.getVersionName(), appUpdate.getMd5());
    }
}
