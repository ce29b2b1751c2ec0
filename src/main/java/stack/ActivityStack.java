/*
 * Tracks live activities in a list ordered by creation, together with the activity resumed most
 * recently. Only the Application's lifecycle callbacks fill the list, so init must run before
 * anything is recorded, and activities created earlier never appear. The single shared instance
 * guards the list and the current pointer with its own monitor. Created appends an activity and
 * makes it current, resumed moves the current pointer, and destroyed removes the activity and
 * falls back to the new top.
 */
package stack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in start order. init registers lifecycle callbacks, so an
 * activity is on the stack from its own onCreate on, whatever class it extends.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;

    public static ActivityStack getInstance() {
        return instance;
    }

    public void init(Context appContext) {
        Application application = (Application) appContext.getApplicationContext();
        // Unregistering first means a repeated init call cannot register this object twice, which
        // would deliver every lifecycle event to it twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The most recently created activity that is still alive.
     */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * The activity last resumed, or the top one when none has resumed yet.
     */
    public synchronized Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity : getTopActivity();
    }

    public Activity currentActivity() {
        return getCurrentActivity();
    }

    /**
     * The first activity of the stack; null when the stack is empty.
     */
    public synchronized Activity getBottomActivity() {
        return activities.isEmpty() ? null : activities.get(0);
    }

    public synchronized void finishAll() {
        // The loop runs over a copy, so a change to the list while finish runs cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is cleared at once rather than waiting for each onActivityDestroyed, so
        // getTopActivity returns null right after this call.
        activities.clear();
        currentActivity = null;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing before adding means an activity reported as created twice is never listed
        // twice; it moves to the top instead.
        activities.remove(activity);
        activities.add(activity);
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        currentActivity = activity;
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
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        // When the destroyed activity was current, the current pointer falls back to the new top,
        // or to null if the list is now empty.
        if (currentActivity == activity) {
            currentActivity = getTopActivity();
        }
    }
}
