// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the resumed activity of the app so dialogs have a window to show in.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityManager MANAGER = new ActivityManager();

    private Context applicationContext;
    private WeakReference<Activity> top;

    public static ActivityManager get() {
        return MANAGER;
    }

    public void init(Context context) {
        if (applicationContext != context.getApplicationContext()) {
            applicationContext = context.getApplicationContext();
            top = null;
            ((Application) applicationContext).registerActivityLifecycleCallbacks(this);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Activity topActivity() {
        Activity activity = top == null ? null : top.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
