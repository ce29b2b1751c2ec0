/*
 * Reports an update only when the server's version code is strictly greater than the installed
 * one; any exception gives false.
 */
package app.update;

import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateChecker;
import org.lzh.framework.updatepluginlib.util.ActivityManager;

import app.util.ActivityUtils;

public class VersionUpdateChecker2 implements UpdateChecker {

    @Override
    public boolean check(Update update) throws Exception {
        boolean result = false;
        try {
            long myVersion = ActivityUtils.getVersionCode(ActivityManager.get().getApplicationContext());
            // E.g. server 42 against installed 41 returns true, but 41 against 41 returns false.
            if (update.getVersionCode() > myVersion) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
