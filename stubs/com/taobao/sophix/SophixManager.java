// Stand-in for com.taobao.sophix (Aliyun hot-fix SDK): not served on Maven Central, and the real one is native.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Patch manager with no patch server: it keeps its settings, and queryAndLoadNewPatch always
 * reports "no patch" to the load-status listener, synchronously on the calling thread.
 */
public class SophixManager {

    /** Mode passed to onLoad for a query. Stand-in value. */
    public static final int MODE_QUERY = 1;
    /** Code passed to onLoad when there is no new patch. Stand-in value. */
    public static final int CODE_NO_PATCH = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private volatile Application context;
    private volatile String appVersion;
    private volatile PatchLoadStatusListener listener;
    private volatile List<String> tags = Collections.emptyList();
    private volatile boolean initialized;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Would load a locally stored patch; there never is one.
     */
    public void initialize() {
        initialized = true;
    }

    public void setTags(List<String> tags) {
        this.tags = tags == null ? Collections.<String>emptyList() : new ArrayList<>(tags);
    }

    public void queryAndLoadNewPatch() {
        PatchLoadStatusListener l = listener;
        if (l != null) {
            l.onLoad(MODE_QUERY, CODE_NO_PATCH, "no patch: this build has no patch server", 0);
        }
    }
}
