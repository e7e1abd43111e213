/*
 * Static wrappers over android.util.Log that write debug and error messages under one shared tag.
 */
package lib.log;

import android.util.Log;

/**
 * Writes messages to the Android log under one tag.
 */
public final class Logger {

    /**
     * Filtering logcat by this tag shows every message written here.
     */
    private static final String TAG = "app";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
