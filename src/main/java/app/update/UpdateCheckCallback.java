/*
 * Reacts to update-check outcomes. A failed check clears the update cache directory, and a user
 * cancel or ignore marks the network receiver's update as checked. Start, has-update and no-update
 * do nothing.
 */
package app.update;

import android.content.Context;

import app.webbridge.CacheManager;

import com.welvinor.module_base.receiver.ConnectionNetworkReceiver;

import org.lzh.framework.updatepluginlib.callback.UpdateCheckCB;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * 版本更新检查回调
 */
public class UpdateCheckCallback implements UpdateCheckCB {

    public Context context;
    public ConnectionNetworkReceiver networkReceiver;

    public UpdateCheckCallback(Context context, ConnectionNetworkReceiver networkReceiver) {
        this.context = context;
        this.networkReceiver = networkReceiver;
    }

    @Override
    public void onCheckStart() {
    }

    @Override
    public void hasUpdate(Update update) {
    }

    @Override
    public void noUpdate() {
    }

    @Override
    public void onCheckError(Throwable e) {
        // The match is on the exact message text. A null message does not match, so the directory
        // is cleared.
        if (!"Already have a update task running".equals(e.getMessage())) {
            CacheManager.clearUpdateDir();
        }
    }

    @Override
    public void onUserCancel() {
        // Both user declines set networkReceiver.updateChecked to true; networkReceiver must be
        // non-null.
        networkReceiver.updateChecked = true;
    }

    @Override
    public void onCheckIgnore(Update update) {
        networkReceiver.updateChecked = true;
    }
}
