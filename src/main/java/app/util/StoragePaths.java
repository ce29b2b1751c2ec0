/*
 * Resolves external storage locations: the DCIM/Camera folder (created if absent), its path
 * relative to the storage root, the root itself with a trailing separator, and whether storage is
 * mounted.
 */
package app.util;

import android.os.Environment;

import java.io.File;

/**
 * 路径帮助类。
 */

public class StoragePaths {
    public StoragePaths() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取相机图片保存地址。
     */
    public static String getCameraDirectory() {
        File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (cameraDir != null) {
            File cameraFolder = new File(cameraDir.getAbsolutePath() + File.separator + "Camera" + File.separator);
            if (!cameraFolder.exists()) {
                // The mkdirs result is not checked; the path is returned either way.
                cameraFolder.mkdirs();
            }
            return cameraFolder.getAbsolutePath();
        }
        return null;
    }

    public static String getCameraRelativePath() {
        String cameraDir = getCameraDirectory();
        // Strips the storage-root prefix, so /storage/emulated/0/DCIM/Camera becomes /DCIM/Camera.
        // This needs getCameraDirectory to return a non-null path under that root.
        return cameraDir.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length());
    }

    /**
     * 返回外部存储路径。
     */
    public static String getExternalStorageRoot() {
        return android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 判断外部存储是否挂载。
     */
    public static boolean isExternalStorageMounted() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
}
