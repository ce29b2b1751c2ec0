// Stand-in for com.taobao.sophix (Aliyun hot-fix SDK): not served on Maven Central, and the real one is native.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
