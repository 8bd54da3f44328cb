/*
 * Recursive file deletion for directory trees built on java.io.File.
 */
package com.calroto.sdk.internal.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes everything inside the directory, keeping the directory; true when all went. */
    public static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be read.
        if (files == null) return false;
        boolean ok = true;
        for (File file : files) {
            // A subdirectory is emptied first because File.delete fails on a non-empty one; &=
            // keeps going after a failure.
            if (file.isDirectory()) ok &= deleteContents(file);
            ok &= file.delete();
        }
        return ok;
    }

    /** Deletes the directory with everything in it. */
    public static boolean deleteDirectory(File dir) {
        if (!dir.exists()) return false;
        if (dir.isDirectory()) deleteContents(dir);
        return dir.delete();
    }
}
