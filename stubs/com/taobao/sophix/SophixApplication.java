// Stand-in for com.taobao.sophix (Aliyun hot-fix SDK): not served on Maven Central, and the real one is native.
package com.taobao.sophix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import java.lang.reflect.Method;

/**
 * Host Application. The subclass names the real Application with @SophixEntry on one of its
 * nested classes. In onCreate (after the subclass's attachBaseContext has run, where the patch
 * manager is set up) the real Application is created, attached to this base context and its
 * onCreate is called. Unlike the real SDK, the framework keeps this object as the process
 * Application; the real one is not swapped in, so the activity lifecycle events the framework
 * reports here are handed on to the callbacks registered on the real one.
 */
public class SophixApplication extends Application {

    private Application realApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        realApplication = createRealApplication();
        attachRealApplication(realApplication, getBaseContext());
        registerActivityLifecycleCallbacks(new LifecycleForwarder(realApplication));
        realApplication.onCreate();
    }

    /** Calls the real Application's own (hidden) dispatchActivityXxx for each event. */
    private static final class LifecycleForwarder implements ActivityLifecycleCallbacks {

        private final Application target;

        LifecycleForwarder(Application target) {
            this.target = target;
        }

        private void dispatch(String name, Activity activity, Bundle state, boolean withState) {
            try {
                Method method = withState
                        ? Application.class.getDeclaredMethod(name, Activity.class, Bundle.class)
                        : Application.class.getDeclaredMethod(name, Activity.class);
                method.setAccessible(true);
                if (withState) {
                    method.invoke(target, activity, state);
                } else {
                    method.invoke(target, activity);
                }
            } catch (java.lang.reflect.InvocationTargetException e) {
                // a callback's own failure surfaces as it would from the framework
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot hand " + name + " on", e);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            dispatch("dispatchActivityCreated", activity, savedInstanceState, true);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            dispatch("dispatchActivityStarted", activity, null, false);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            dispatch("dispatchActivityResumed", activity, null, false);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            dispatch("dispatchActivityPaused", activity, null, false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            dispatch("dispatchActivityStopped", activity, null, false);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            dispatch("dispatchActivitySaveInstanceState", activity, outState, true);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            dispatch("dispatchActivityDestroyed", activity, null, false);
        }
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
