// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.creator;

import android.app.Activity;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * Builds the "install now" dialog shown after a download when the strategy does not auto-install.
 */
public abstract class InstallCreator {

    private UpdateBuilder builder;
    private Update update;

    public void setBuilder(UpdateBuilder builder, Update update) {
        this.builder = builder;
        this.update = update;
    }

    public abstract Dialog create(Update update, String path, Activity activity);

    public void sendToInstall(String path) {
        builder.install(update, path);
    }

    public void sendUserCancel() {
        builder.userCancel();
    }

    public void sendCheckIgnore(Update update) {
        builder.userIgnore(update);
    }
}
