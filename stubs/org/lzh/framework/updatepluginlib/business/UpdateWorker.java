// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.business;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.CheckEntity;

/**
 * Fetches the update description on a worker thread and hands the answer to the builder.
 */
public abstract class UpdateWorker implements Runnable {

    private UpdateBuilder builder;
    private CheckEntity entity = new CheckEntity();

    public void setBuilder(UpdateBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        try {
            if (useAsync()) {
                asyncCheck(entity);
            } else {
                String response = check(entity);
                if (response == null) {
                    throw new IllegalStateException("The update check gave no answer");
                }
                onResponse(response);
            }
        } catch (Throwable t) {
            onError(t);
        }
    }

    public abstract String check(CheckEntity entity) throws Exception;

    public boolean useAsync() {
        return false;
    }

    public void asyncCheck(CheckEntity entity) {
    }

    public void onResponse(String response) {
        builder.checkAnswered(response);
    }

    public void onError(Throwable t) {
        builder.checkFailed(t);
    }
}
