/*
 * Writes debug and error messages under one fixed tag, and only when BuildConfig.DEBUG is set, so
 * release builds log nothing.
 */
package cn.galtadex.cupid.android.utils;

import android.util.Log;

import cn.galtadex.cupid.android.BuildConfig;

public class LogUtils {
    private static final String TAG = "cupid";

    public static void log(String message) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void log(String message, Throwable e) {
        if (BuildConfig.DEBUG) {
            Log.e(TAG, message, e);
        }
    }
}
