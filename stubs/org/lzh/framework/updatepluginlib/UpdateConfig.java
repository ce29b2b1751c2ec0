// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.business.DownloadWorker;
import org.lzh.framework.updatepluginlib.business.UpdateWorker;
import org.lzh.framework.updatepluginlib.callback.UpdateCheckCB;
import org.lzh.framework.updatepluginlib.callback.UpdateDownloadCB;
import org.lzh.framework.updatepluginlib.creator.ApkFileCreator;
import org.lzh.framework.updatepluginlib.creator.DialogCreator;
import org.lzh.framework.updatepluginlib.creator.DownloadCreator;
import org.lzh.framework.updatepluginlib.creator.InstallCreator;
import org.lzh.framework.updatepluginlib.model.UpdateChecker;
import org.lzh.framework.updatepluginlib.model.UpdateParser;
import org.lzh.framework.updatepluginlib.strategy.InstallStrategy;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;

/**
 * The global settings every UpdateBuilder falls back to.
 */
public class UpdateConfig {

    private static final UpdateConfig CONFIG = new UpdateConfig();

    /**
     * The fields start as null in this stub, and no getter fills them in. Anything left unset is
     * skipped or reported as an error by UpdateBuilder. The library instead supplies built-in
     * workers, dialogs and a strategy for settings that are left unset.
     */
    Class<? extends UpdateWorker> checkWorker;
    Class<? extends DownloadWorker> downloadWorker;
    UpdateParser jsonParser;
    UpdateChecker updateChecker;
    UpdateStrategy strategy;
    DialogCreator updateDialogCreator;
    DownloadCreator downloadDialogCreator;
    InstallCreator installDialogCreator;
    ApkFileCreator fileCreator;
    InstallStrategy installStrategy;
    UpdateCheckCB checkCB;
    UpdateDownloadCB downloadCB;

    public static UpdateConfig getConfig() {
        return CONFIG;
    }

    public UpdateConfig checkWorker(Class<? extends UpdateWorker> checkWorker) {
        this.checkWorker = checkWorker;
        return this;
    }

    public UpdateConfig downloadWorker(Class<? extends DownloadWorker> downloadWorker) {
        this.downloadWorker = downloadWorker;
        return this;
    }

    public UpdateConfig jsonParser(UpdateParser jsonParser) {
        this.jsonParser = jsonParser;
        return this;
    }

    public UpdateConfig updateChecker(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
        return this;
    }

    public UpdateConfig strategy(UpdateStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    public UpdateConfig updateDialogCreator(DialogCreator creator) {
        this.updateDialogCreator = creator;
        return this;
    }

    public UpdateConfig downloadDialogCreator(DownloadCreator creator) {
        this.downloadDialogCreator = creator;
        return this;
    }

    public UpdateConfig installDialogCreator(InstallCreator creator) {
        this.installDialogCreator = creator;
        return this;
    }

    public UpdateConfig fileCreator(ApkFileCreator fileCreator) {
        this.fileCreator = fileCreator;
        return this;
    }

    public UpdateConfig installStrategy(InstallStrategy installStrategy) {
        this.installStrategy = installStrategy;
        return this;
    }

    public UpdateConfig checkCB(UpdateCheckCB checkCB) {
        this.checkCB = checkCB;
        return this;
    }

    public UpdateConfig downloadCB(UpdateDownloadCB downloadCB) {
        this.downloadCB = downloadCB;
        return this;
    }
}
