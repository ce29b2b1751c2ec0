/*
 * Manages folders on disk: creating them, measuring their size, wiping their contents and writing
 * byte arrays into them. The clearing methods recurse through the private delete helper, which
 * empties a directory before removing it because File.delete removes only empty directories.
 * Results are combined with &=, so one failure makes the result false while the remaining entries
 * are still tried.
 */
package app.util;

import java.io.File;
import java.io.IOException;

/**
 * File and directory helpers. None of them throw; failures show only in the return value.
 */
public class FileUtils {
    public FileUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Creates the directory and its parents if missing. True if it exists afterwards.
     */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // isDirectory is tested first because mkdirs returns false when the directory already
        // exists. A regular file at path makes both tests false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates dir and an empty file name inside it if missing (e.g. ".nomedia"). True if the file
     * exists afterwards.
     */
    public static boolean ensureFile(String dir, String name) {
        if (!ensureDir(dir)) {
            return false;
        }
        File file = new File(dir, name);
        try {
            // An existing file is left untouched, so its content survives.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes everything inside dir, keeping dir itself. True if all entries were deleted.
     */
    public static boolean clearDirectory(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        boolean success = true;
        // listFiles returns null on an I/O error. That case is treated as nothing to delete, so
        // the result stays true.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                success &= delete(child);
            }
        }
        return success;
    }

    /**
     * Deletes the entries of dir whose name does not contain date, e.g. with "2024-05-01" only
     * files named for that day are kept. True if all such entries were deleted.
     */
    public static boolean clearIfNotDated(File dir, String date) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        boolean success = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // A null date deletes every entry. Matching is a substring test, so "2024-05-01"
                // also keeps "log_2024-05-01.txt".
                if (date == null || !child.getName().contains(date)) {
                    success &= delete(child);
                }
            }
        }
        return success;
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            // The inner result is ignored here. If any child survives, file.delete fails on the
            // non-empty directory, and that false is what gets reported.
            clearDirectory(file);
        }
        return file.delete();
    }

    /**
     * The total size in bytes of the files under dir (0 if it does not exist).
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            // Recursion ends at files; a directory's own length is never added.
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * A byte count as megabytes with two decimals, e.g. "1.50MB".
     */
    public static String formatMegabytes(long bytes) {
        // Dividing by 1024 twice turns 1572864 bytes into "1.50MB", and Locale.US keeps the
        // decimal separator a dot.
        return String.format(java.util.Locale.US, "%.2fMB", bytes / 1024f / 1024f);
    }

    /**
     * Writes bytes to the file at path, replacing its content and creating its folder.
     */
    public static void writeBytes(String path, byte[] bytes) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of ensureDir is not checked. If the folder could not be made, the
            // FileOutputStream constructor throws FileNotFoundException.
            ensureDir(file.getParent());
        }
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            // close in finally releases the stream even when write throws. An IOException from
            // close itself also propagates.
            out.close();
        }
    }
}
