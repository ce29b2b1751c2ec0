// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.creator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.lzh.framework.updatepluginlib.model.Update;

/**
 * Tells whether the file of an update is already downloaded: it exists and its MD5 is the one the
 * update carries (hex, either case).
 */
public class FileChecker {
    public boolean checkForDownload(Update update, String path) {
        File file = new File(path);
        if (!file.isFile() || update.getMd5() == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(update.getMd5());
        } catch (Exception e) {
            return false;
        }
    }
}
