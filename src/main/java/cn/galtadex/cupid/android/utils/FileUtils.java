/*
 * Checks that a path exists on disk; a null path gives false without touching the file system.
 */
package cn.galtadex.cupid.android.utils;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
