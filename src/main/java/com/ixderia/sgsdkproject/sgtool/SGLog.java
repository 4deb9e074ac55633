/*
 * Logs errors and info through android.util.Log, using the SGLog tag when the caller gives none.
 */
package com.ixderia.sgsdkproject.sgtool;

import android.util.Log;

public class SGLog {
    private static final String TAG = "SGLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
