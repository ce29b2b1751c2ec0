// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.creator;

import android.app.Activity;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * Builds the "new version" dialog; its buttons report back through the send methods.
 */
public abstract class DialogCreator {

    private UpdateBuilder builder;

    public void setBuilder(UpdateBuilder builder) {
        this.builder = builder;
    }

    public abstract Dialog create(Update update, Activity activity);

    public void sendDownloadRequest(Update update) {
        builder.download(update);
    }

    public void sendUserCancel() {
        builder.userCancel();
    }

    public void sendUserIgnore(Update update) {
        builder.userIgnore(update);
    }
}
