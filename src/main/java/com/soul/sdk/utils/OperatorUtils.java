/*
 * Maps the SIM's MCC+MNC code to an operator name by matching it against three fixed code lists,
 * checked in order.
 */
package com.soul.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's operator, from its MCC+MNC code.
 */
public class OperatorUtils {
    /**
     * Each list holds exact five-digit codes and only a whole-string match counts, so "460000"
     * matches none.
     */
    private static final String[] CHINA_MOBILE = {"46000", "46002", "46004", "46007", "46008", "46020"};
    private static final String[] CHINA_UNICOM = {"46001", "46006", "46009"};
    private static final String[] CHINA_TELECOM = {"46003", "46005", "46011"};

    /** "chinamobile", "chinaunicom", "chinatele", or "unknown"; never null. */
    public static String getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager gives a null code, which no list contains, so the answer is
        // "unknown"; an empty code with no SIM falls through the same way.
        String code = tm == null ? null : tm.getSimOperator();
        if (java.util.Arrays.asList(CHINA_MOBILE).contains(code)) {
            return "chinamobile";
        } else if (java.util.Arrays.asList(CHINA_UNICOM).contains(code)) {
            return "chinaunicom";
        } else if (java.util.Arrays.asList(CHINA_TELECOM).contains(code)) {
            return "chinatele";
        }
        return "unknown";
    }
}
