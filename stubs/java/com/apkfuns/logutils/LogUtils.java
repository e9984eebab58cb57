package com.apkfuns.logutils;

import android.util.Log;

/**
 * Stand-in for the LogUtils logging library, which no registry here serves: the one member that
 * NYPlayer calls, written to android.util.Log.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void e(Object msg) {
        Log.e(TAG, msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
    }
}
