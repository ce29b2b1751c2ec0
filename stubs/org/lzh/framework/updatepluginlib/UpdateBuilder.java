// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.callback.UpdateCheckCB;

/**
 * Update check entry. No check URL can be configured in this stand-in, so check() reports
 * onCheckStart and then onCheckError, synchronously on the calling thread.
 */
public class UpdateBuilder {

    private UpdateCheckCB checkCB;

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public UpdateBuilder checkCB(UpdateCheckCB checkCB) {
        this.checkCB = checkCB;
        return this;
    }

    public void check() {
        if (checkCB != null) {
            checkCB.onCheckStart();
            checkCB.onCheckError(new IllegalStateException(
                    "No update check URL is configured (UpdateConfig has no URL set)"));
        }
    }
}
