/*
 * Filters SDK logging by one static level and forwards messages to android.util.Log under the
 * fixed tag "CameraSDK", with the component tag placed in front of each message. A message prints
 * only when the current level is at least its threshold, so higher levels admit more and the
 * default of 0 suppresses everything except the line setLogLevel itself writes.
 */
package com.arcsoft.closeli;

public class Log {

    public static final int LOG_LEVEL_DISABLE = 0;

    public static final int LOG_LEVEL_WARNING = 1;

    public static final int LOG_LEVEL_DEBUG = 2;

    public static final int LOG_LEVEL_VERBOSE = 3;

    public static final int LOG_LEVEL_ALL = 0xFF;

    /**
     * Shared by all callers; starts at 0, so nothing passes the checks below until setLogLevel
     * raises it.
     */
    private static int level = LOG_LEVEL_DISABLE;

    private Log() {
    }

    /**
     * Sets the SDK log level. The default value is {@link #LOG_LEVEL_DISABLE}.
     *
     * @param level The SDK log level. Messages at or below this level are output.
     */
    public static void setLogLevel(int level) {
        // Any int is accepted: values above 3, such as LOG_LEVEL_ALL (0xFF = 255), pass every
        // check, and negative values behave like disabled.
        Log.level = level;
        // Written straight through android.util.Log, so this line appears even when the new level
        // is 0.
        android.util.Log.v("CameraSDK", String.format("Set log level to %s",
                level));
    }

    /**
     * Outputs a verbose message.
     *
     * @param tag The tag of the SDK component that the log comes from
     * @param msg The content of the log message
     */
    public static void v(String tag, String msg) {
        // E.g. at level 2 the test 2 >= 3 fails, so verbose lines are dropped while d and w still
        // print.
        if (level >= LOG_LEVEL_VERBOSE) {
            StringBuilder sb = new StringBuilder();
            sb.append(tag);
            sb.append(" ");
            sb.append(msg);
            android.util.Log.v("CameraSDK", sb.toString());
        }
    }

    /**
     * Outputs a debug message.
     *
     * @param tag The tag of the SDK component that the log comes from
     * @param msg The content of the log message
     */
    public static void d(String tag, String msg) {
        if (level >= LOG_LEVEL_DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append(tag);
            sb.append(" ");
            sb.append(msg);
            android.util.Log.d("CameraSDK", sb.toString());
        }
    }

    /**
     * Outputs a warning message.
     *
     * @param tag The tag of the SDK component that the log comes from
     * @param msg The content of the log message
     */
    public static void w(String tag, String msg) {
        if (level >= LOG_LEVEL_WARNING) {
            StringBuilder sb = new StringBuilder();
            sb.append(tag);
            sb.append(" ");
            sb.append(msg);
            android.util.Log.w("CameraSDK", sb.toString());
        }
    }

    /**
     * Outputs a warning message.
     *
     * @param tag The tag of the SDK component that the log comes from
     * @param e   The exception
     * @param msg The content of the log message
     */
    public static void info(String tag, Exception e, String msg) {
        // Logged at warning priority; a null e.getMessage() is appended as the text "null".
        if (level >= LOG_LEVEL_WARNING) {
            StringBuilder sb = new StringBuilder();
            sb.append(tag);
            sb.append(" ");
            sb.append(e.getMessage());
            sb.append(" ");
            sb.append(msg);
            android.util.Log.w("CameraSDK", sb.toString());
        }
    }

    /**
     * Outputs a warning message.
     *
     * @param tag The tag of the SDK component that the log comes from
     * @param e   The exception
     * @param msg The content of the log message
     */
    public static void info(String tag, OutOfMemoryError e, String msg) {
        // A separate overload is needed because OutOfMemoryError is an Error, not an Exception;
        // GetCameraThumbnailTask uses it when an image buffer cannot be allocated.
        if (level >= LOG_LEVEL_WARNING) {
            StringBuilder sb = new StringBuilder();
            sb.append(tag);
            sb.append(" ");
            sb.append(e.getMessage());
            sb.append(" ");
            sb.append(msg);
            android.util.Log.w("CameraSDK", sb.toString());
        }
    }

    public static boolean isSDKLogEnabled() {
        // True for any level above 0; a negative level counts as disabled.
        return level > LOG_LEVEL_DISABLE;
    }

    public static int getLogLevel() {
        return level;
    }
}
