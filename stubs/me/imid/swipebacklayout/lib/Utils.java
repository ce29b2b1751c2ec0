// Stand-in for me.imid.swipebacklayout (SwipeBackLayout): not served on Maven Central.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class Utils {

    private Utils() {
    }

    /**
     * Makes the Activity's window translucent so the Activity below shows while this one slides
     * away. Uses the public Activity.setTranslucent on API 30+, which only works for Activities
     * whose theme is translucent; on older versions it does nothing.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        // Below API 30 nothing happens; the library uses reflection there.
        if (Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(true);
        }
    }
}
