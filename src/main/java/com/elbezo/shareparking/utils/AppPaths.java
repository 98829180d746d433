/*
 * Fixes the app's folder on external storage and deletes files or whole folder trees.
 */
package com.elbezo.shareparking.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files on external storage.
 */
public class AppPaths {
    /**
     * Computed once when the class loads, from the storage root at that time.
     */
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shareparking";
    public static final String DOWNLOAD_DIR = ROOT_DIR + "/download";

    private AppPaths() {
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // Children go first because a folder is deleted only when it is empty; their results are
        // not checked, so one left behind makes this return false.
        return file.delete();
    }
}
