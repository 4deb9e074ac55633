/*
 * Linear search that is true when some non-null element equals value; a null array or a null value
 * gives false.
 */
package com.ixderia.sdk.ads.util;

public class Arrays {

    public static boolean contain(String[] array, String value) {
        if (array != null) {
            for (String item : array) {
                if (item != null && item.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
