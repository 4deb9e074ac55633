// Stand-in for the pay SDK's native signing library, which can't be had here. A plain scheme
// that the server stand-in (standin.StandInServer) shares: "salt.base64(data).signature",
// where the signature is the hex MD5 of the key, the salt and the base64 text.
package cn.uc.paysdk.common.utils;

import cn.uc.paysdk.common.dns.houyihttpdns.utils.Md5Util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class NativeApi {
    private static final String KEY = "standin-signing-key";

    /** The data signed with the salt. */
    public static byte[] signData(int salt, byte[] data, int flag) {
        String payload = salt + "." + Base64.getEncoder().encodeToString(data);
        return (payload + "." + signature(payload)).getBytes(StandardCharsets.UTF_8);
    }

    /** The data inside a text that signData made with this salt; anything else throws. */
    public static byte[] vaildData(int salt, byte[] signed) {
        String text = new String(signed, StandardCharsets.UTF_8);
        int last = text.lastIndexOf('.');
        String payload = last < 0 ? "" : text.substring(0, last);
        if (!payload.startsWith(salt + ".") || !text.substring(last + 1).equals(signature(payload))) {
            throw new IllegalArgumentException("data is not signed with this salt");
        }
        return Base64.getDecoder().decode(payload.substring(payload.indexOf('.') + 1));
    }

    private static String signature(String payload) {
        return Md5Util.MD5(KEY + payload);
    }
}
