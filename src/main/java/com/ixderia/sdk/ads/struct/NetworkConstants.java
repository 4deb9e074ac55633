package com.ixderia.sdk.ads.struct;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class NetworkConstants {

    public static final String ADS_CONTROL_URL = "https://ads.sdk.example/api.php?s=/index/adsControl2";

    public static final String ADS_ADV_XOR_KEY = "2";

    public static final String ADS_ADV_ANALYSIS_URL = "https://ads.sdk.example/api.php?s=Source/advAnalysis";

    public static final String SDK_VERSION_NUM = "3.0";

    // get the ip-taobao url, https for the google channel
    public static String getIpTaobaoUrl(Context context) {
        // Only a IXDERIA_CHANNEL value of exactly "google" (case-sensitive) gets the https
        // address. Any other value, a missing key or a failed lookup falls through to the http
        // address below.
        String ipTaobaoUrl = "";
        String sgChannel = readMetaDataFromApplication(context, "IXDERIA_CHANNEL");
        if (!TextUtils.isEmpty(sgChannel)) {
            if ("google".equals(sgChannel)) {
                ipTaobaoUrl = "https://ip.taobao.com/service/getIpInfo.php?ip=myip";
            }
        }
        if (TextUtils.isEmpty(ipTaobaoUrl)) {
            ipTaobaoUrl = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
        }
        return ipTaobaoUrl;
    }

    // read meta data from application according to the input name
    private static String readMetaDataFromApplication(Context context, String name) {
        // Returns null for a null context, an empty name, a missing meta-data key or a failed
        // package lookup. Callers must handle null.
        String channelNumber = null;
        if (context != null && !TextUtils.isEmpty(name)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null && appInfo.metaData.containsKey(name)) {
                    channelNumber = appInfo.metaData.getString(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channelNumber;
    }

}
