package com.arcsoft.closeli.utils;

import android.content.Context;

/**
 * Util class to init app's important directory path and provide a way to query them.
 */
public class DirectoryUtils {

    /**
     * These are null until init runs, so the getters return null before then.
     */
    private static String dataDir;
    private static String filesDir;
    private static String cacheDir;
    private static String libDir;

    private DirectoryUtils() {
    }

    /**
     * Initialize app's interesting directory.
     *
     * @param context an app context.
     */
    public static void init(Context context) {
        // Each stored path gets a trailing '/', so callers can append file names directly.
        dataDir = context.getApplicationInfo().dataDir;
        if (!dataDir.endsWith("/")) {
            dataDir = dataDir + "/";
        }

        filesDir = context.getFilesDir().getAbsolutePath();
        if (!filesDir.endsWith("/")) {
            filesDir = filesDir + "/";
        }

        cacheDir = context.getCacheDir().getAbsolutePath();
        if (!cacheDir.endsWith("/")) {
            cacheDir = cacheDir + "/";
        }

        // Built from dataDir after dataDir has its trailing '/', which gives ".../lib/".
        libDir = dataDir + "lib/";
    }

    /**
     * Get our app's files directory path.
     *
     * @return Our app's files directory path.
     * @see android.content.Context#getFilesDir()
     */
    public static String getAppFilesDir() {
        return filesDir;
    }

    /**
     * Get our app's cache directory path.
     *
     * @return Our app's cache directory path.
     * @see android.content.Context#getCacheDir()
     */
    public static String getAppCacheDir() {
        return cacheDir;
    }

    /**
     * Get our app's lib directory path.
     *
     * @return Our app's lib directory path.
     */
    public static String getAppLibDir() {
        return libDir;
    }
}
