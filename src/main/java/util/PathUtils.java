/*
 * Joins paths through java.io.File, which removes a trailing separator: join("/logs/", "a.txt")
 * gives "/logs/a.txt".
 */
package util;

import java.io.File;

/**
 * File path helpers for the log cleaner.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * Joins a directory and a file name with one separator between them.
     */
    public static String join(String dir, String name) {
        return new File(dir, name).getPath();
    }
}
