// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.creator;

import java.io.File;

import org.lzh.framework.updatepluginlib.model.Update;

/**
 * Tells whether the file of an update is already downloaded (it exists and is not empty).
 */
public class FileChecker {
    public boolean checkForDownload(Update update, String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
