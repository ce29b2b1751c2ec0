// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The version codes the user chose to ignore, kept in shared preferences.
 */
public class UpdatePreference {

    private static SharedPreferences preferences() {
        return ActivityManager.get().getApplicationContext()
                .getSharedPreferences("update_preference", Context.MODE_PRIVATE);
    }

    public static Set<String> getIgnoreVersions() {
        return new HashSet<>(preferences().getStringSet("ignoreVersions", new HashSet<String>()));
    }

    public static void saveIgnoreVersion(int versionCode) {
        Set<String> versions = getIgnoreVersions();
        versions.add(String.valueOf(versionCode));
        preferences().edit().putStringSet("ignoreVersions", versions).apply();
    }
}
