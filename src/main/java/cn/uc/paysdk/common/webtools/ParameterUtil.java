/*
 * Builds a form-encoded string from a map, in the map's iteration order.
 */
package cn.uc.paysdk.common.webtools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ParameterUtil {

    /** The map form-encoded: k1=v1&k2=v2. */
    public static String mapToUrl(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Puts an ampersand before every pair but the first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are UTF-8 encoded, so {a: "x y"} gives "a=x+y"; String.valueOf
                // writes a null value as "null".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
