// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.strategy;

import android.content.Context;

import org.lzh.framework.updatepluginlib.model.Update;

public interface InstallStrategy {
    void install(Context context, String apkPath, Update update);
}
