/*
 * Reports build details read from the MyApplication instance: the version name with a debug or
 * release suffix, and a patch id that is always the fixed text "0".
 */
package app.util;

import com.welvinor.module_base.utils.MyApplication;

/**
 * Build and hot-patch details of the running app, for the settings and debug screens.
 */
public class VersionInfo {

    /**
     * The version name and whether the build is debuggable, e.g. "1.3.7_release".
     */
    public String getBuildInfo() {
        // Masks the debuggable bit out of the application flags; when it is set, the suffix is
        // "_debug".
        boolean debuggable = (MyApplication.getInstance().getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return ActivityUtils.getVersionName(MyApplication.getInstance()) + (debuggable ? "_debug" : "_release");
    }

    /**
     * The id of the loaded hot patch; "0" while none is loaded (the hot-fix SDK has no patch here).
     */
    public String getPatchId() {
        return "0";
    }

    /**
     * Delegates to getPatchId, so it also returns "0".
     */
    public String getTinkerId() {
        return getPatchId();
    }
}
