/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message or throwable into the
 * text "null".
 */
package cn.uc.paysdk.common.dns.houyihttpdns.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
