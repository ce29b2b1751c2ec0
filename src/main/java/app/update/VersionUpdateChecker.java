/*
 * Decides whether an update applies. Its version code must exceed the installed one. A non-forced
 * update is also rejected when its code is in the ignored set or its version name equals the
 * installed name.
 */
package app.update;

import java.util.Set;

import app.util.ActivityUtils;

import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateChecker;
import org.lzh.framework.updatepluginlib.util.ActivityManager;
import org.lzh.framework.updatepluginlib.util.UpdatePreference;

public class VersionUpdateChecker implements UpdateChecker {

    @Override
    public boolean check(Update update) throws Exception {
        boolean result = false;

        long versionCode = ActivityUtils.getVersionCode(ActivityManager.get().getApplicationContext());
        // Example: installed 140 and a non-forced, non-ignored update 141 with a different name
        // give true. Adding "141" to the ignored set gives false, but a forced 141 is true
        // regardless.
        if (update.getVersionCode() > versionCode) {
            if (!update.isForced()) {
                Set<String> versions = UpdatePreference.getIgnoreVersions();
                if (versions.contains(String.valueOf(update.getVersionCode()))) {
                    result = false;
                } else if (update.getVersionName().equals(ActivityUtils.getVersionName(ActivityManager.get().getApplicationContext()))) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }
}
