// Stand-in for com.taobao.sophix (Aliyun hot-fix SDK): not served on Maven Central, and the real one is native.
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;

/**
 * Host Application. The subclass names the real Application with @SophixEntry on one of its
 * nested classes. In onCreate (after the subclass's attachBaseContext has run, where the patch
 * manager is set up) the real Application is created, attached to this base context and its
 * onCreate is called. Unlike the real SDK, the framework keeps this object as the process
 * Application; the real one is not swapped in.
 */
public class SophixApplication extends Application {

    private Application realApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        realApplication = createRealApplication();
        attachRealApplication(realApplication, getBaseContext());
        realApplication.onCreate();
    }

    private Application createRealApplication() {
        Class<? extends Application> entry = findEntry();
        try {
            return entry.getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + entry.getName(), e);
        }
    }

    private Class<? extends Application> findEntry() {
        for (Class<?> c = getClass(); c != null && c != SophixApplication.class; c = c.getSuperclass()) {
            for (Class<?> nested : c.getDeclaredClasses()) {
                SophixEntry entry = nested.getAnnotation(SophixEntry.class);
                if (entry != null) {
                    return entry.value();
                }
            }
        }
        throw new IllegalStateException("No nested class of " + getClass().getName()
                + " carries @SophixEntry");
    }

    private static void attachRealApplication(Application application, Context base) {
        try {
            // ContextWrapper.attachBaseContext is protected; the call still dispatches to the
            // real Application's override.
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(application, base);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot attach " + application.getClass().getName(), e);
        }
    }
}
