/*
 * Maps each update to its APK path in the update cache directory, creating the directory first.
 * Version name 2.0.1 gives update_v_2.0.1, so the same version always reuses one file.
 */
package app.update;

import java.io.File;

import app.util.FileUtils;
import app.webbridge.CacheManager;

import org.lzh.framework.updatepluginlib.creator.ApkFileCreator;
import org.lzh.framework.updatepluginlib.model.Update;

public class UpdateApkFileCreator implements ApkFileCreator {

    @Override
    public File create(Update update) {
        FileUtils.ensureDir(CacheManager.getUpdatePath());
        return new File(CacheManager.getUpdatePath(), "update_v_" + update.getVersionName());
    }
}
