/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text null
 * instead of passing null on.
 */
package com.ixnevel.corelib.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
