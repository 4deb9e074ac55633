/*
 * Writes debug messages to logcat under one tag, optionally prefixed with the caller's simple
 * class name.
 */
package com.soul.sdk.utils;

import android.util.Log;

/**
 * Debug logging of the SDK.
 */
public class SGDebug {
    private static final String TAG = "SGDebug";

    /**
     * The prefix is the class name plus ": ", e.g. "OrderEventManager: sent".
     */
    public static void d(Object caller, String msg) {
        Log.d(TAG, name(caller) + msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Same output as d(caller, msg), at debug level.
     */
    public static void print_d(Object caller, String msg) {
        d(caller, msg);
    }

    public static void print_i(Object caller, String msg) {
        Log.i(TAG, name(caller) + msg);
    }

    public static void print_v(Object caller, String msg) {
        Log.v(TAG, name(caller) + msg);
    }

    private static String name(Object caller) {
        // A null caller gives no prefix; an anonymous class has an empty simple name, so its
        // prefix is just ": ".
        return caller == null ? "" : caller.getClass().getSimpleName() + ": ";
    }
}
