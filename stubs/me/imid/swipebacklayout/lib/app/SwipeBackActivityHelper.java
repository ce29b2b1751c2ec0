// Stand-in for me.imid.swipebacklayout (SwipeBackLayout): not served on Maven Central.
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Call onActivityCreate from Activity.onCreate and onPostCreate from Activity.onPostCreate.
 */
public class SwipeBackActivityHelper {

    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes the window background transparent and creates the SwipeBackLayout.
     */
    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackground(null);
        // Made without a swipe listener, so nothing here turns the window translucent; the
        // library's helper does so when an edge drag begins.
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    /**
     * Wraps the decor view's content in the SwipeBackLayout.
     */
    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    /**
     * Looks the id up in the SwipeBackLayout; null before onActivityCreate.
     */
    public View findViewById(int id) {
        return swipeBackLayout != null ? swipeBackLayout.findViewById(id) : null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
