/*
 * Hands a downloaded APK to the system installer. install builds an ACTION_VIEW intent typed as an
 * Android package archive, picks a content URI from UpdateInstallProvider on API 24 and above or a
 * plain file URI below it, and launches it. The onBeforeInstall hook is called directly on older
 * devices and passed as a callback to the provider on newer ones.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.strategy.InstallStrategy;
import org.lzh.framework.updatepluginlib.util.UpdateInstallProvider;

/**
 * apk安装策略
 */
public class ApkInstallStrategy implements InstallStrategy {
    // FragmentActivity only takes 16-bit request codes; the lower 16 bits of the first value (65793)
    public static final int INSTALL_REQUEST_CODE = 0x0101;

    @Override
    public void install(final Context context, String apkPath, final Update update) {
        final Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        File file = new File(apkPath);
        Uri apkUri = null;
        // Since API 24 a file URI may not leave the app, so a content URI is used. The authority
        // is built from the package name and has to equal the one the provider is registered
        // under.
        if (Build.VERSION.SDK_INT >= 24) {//Android 7.0 及以上
            apkUri = UpdateInstallProvider.getUriByFile(file, "update.plugin." + context.getPackageName() + ".UpdateInstallProvider", new Runnable() {
                @Override
                public void run() {
                    onBeforeInstall(context, update);
                }
            });
            // Without this grant the installer could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(file);
            onBeforeInstall(context, update);
        }
        // 执行的数据类型
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Only an Activity can receive a result, which comes back under INSTALL_REQUEST_CODE.
        // Other contexts rely on the NEW_TASK flag set above.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, INSTALL_REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Empty hook that subclasses can override; install either calls it or hands it to the
     * provider.
     */
    @Deprecated
    public void onBeforeInstall(Context context, Update update) {
    }
}
