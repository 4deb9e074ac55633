/*
 * Gives the HTTP-DNS server's address by reading HOUYI_SERVER_URL from the app's meta-data; a
 * missing or empty value reaches callers as an IOException rather than as null.
 */
package cn.uc.paysdk.common.dns.houyihttpdns;

import android.content.Context;
import android.text.TextUtils;

import com.ixderia.sgsdkproject.sgtool.DeviceUtil;

import java.io.IOException;

/**
 * Where the HTTP-DNS server is: the game's meta-data HOUYI_SERVER_URL.
 */
public class HouyiServerManager {

    public String getSuitableServerIp(Context context) throws IOException {
        String url = DeviceUtil.getAppMetaData(context, "HOUYI_SERVER_URL");
        if (TextUtils.isEmpty(url)) {
            throw new IOException("HOUYI_SERVER_URL is not set");
        }
        return url;
    }
}
