/*
 * Runnable that, when run, opens the install settings screen through ActivityUtils.
 */
package app.update;

import app.util.ActivityUtils;

/**
 * 安装执行器
 */
public class InstallRunnable implements Runnable {
    public final ApkInstallStrategy strategy;

    public InstallRunnable(ApkInstallStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void run() {
            ActivityUtils.openInstallSettings();
    }
}
