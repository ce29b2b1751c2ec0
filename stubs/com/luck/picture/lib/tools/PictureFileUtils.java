// Stand-in for com.luck.picture.lib (PictureSelector 2.x): not served on Maven Central (JitPack only).
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

/**
 * Deletes the picture selector's cache files: the plain files directly in a cache dir (camera,
 * crop and compress output) and the files in its "picture_cache" and "luban_disk_cache"
 * folders there. Other folders in the cache dir are left alone.
 */
public class PictureFileUtils {

    private static final String[] CACHE_FOLDERS = {"picture_cache", "luban_disk_cache"};

    public static void deleteExternalCacheDirFile(Context context) {
        deleteSelectorFiles(context.getExternalCacheDir());
    }

    public static void deleteCacheDirFile(Context context) {
        deleteSelectorFiles(context.getCacheDir());
    }

    private static void deleteSelectorFiles(File cacheDir) {
        if (cacheDir == null) {
            return;
        }
        deleteFilesIn(cacheDir);
        for (String folder : CACHE_FOLDERS) {
            deleteFilesIn(new File(cacheDir, folder));
        }
    }

    private static void deleteFilesIn(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
