/*
 * Module start-up hook run through AppInitializer. The synchronous init does nothing. The async
 * path starts the X5 web kernel environment through QbSdk, lets that kernel download on non-Wi-Fi
 * networks, and then initialises ScreenScale with the application.
 */
package com.welvinor.module_class_room.utils;

import android.app.Application;
import android.support.annotation.Keep;

import com.talmeno.tools.ScreenScale;
import com.tencent.smtt.sdk.QbSdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.init.AppInitializer;

@Keep
public class ModuleApplication
        implements AppInitializer {

    @Override
    public void init(Application application) {

    }

    @Override
    public void initAsync(Application application) {
        // All of the module's start-up work happens here; init leaves nothing to run on the
        // synchronous path.
        initYSSDK(application);
    }


    private void initYSSDK(Application application) {
        //x5内核初始化接口
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        // Both callback methods are empty, so the kernel load result is not acted on here.
        QbSdk.initX5Environment(application.getApplicationContext(), cb);

        // Allows the X5 kernel to download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);

        // Runs after the X5 calls have been issued, and uses the application itself rather than
        // its context.
        ScreenScale.init(application);
    }

    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }
}
