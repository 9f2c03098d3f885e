/*
 * Static helpers that empty app directories through one recursive delete; the directories
 * themselves stay, and only their contents go.
 */
package com.prinorel.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Deletes what the app keeps on disk: its caches, files and databases.
 */
public class AppCacheUtils {

    /**
     * Covers only the internal and external cache; files and databases need their own calls.
     */
    public static void clearAllCache(Context context) {
        cleanInternalCache(context);
        cleanExternalCache(context);
    }

    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    public static void cleanDatabases(Context context) {
        deleteContents(new File(context.getApplicationInfo().dataDir, "databases"));
    }

    public static void cleanExternalCache(Context context) {
        // The external cache is touched only while external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    public static void cleanFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    public static void clearIntExtCache(Context context) {
        clearAllCache(context);
    }

    private static void deleteContents(File dir) {
        // A null directory, or a plain file whose listFiles is null, ends the recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children go first, because a directory must be empty before delete can remove it.
            deleteContents(file);
            file.delete();
        }
    }
}
