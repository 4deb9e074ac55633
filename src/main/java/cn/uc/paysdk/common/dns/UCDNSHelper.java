package cn.uc.paysdk.common.dns;

import android.text.TextUtils;

import cn.uc.paysdk.common.dns.houyihttpdns.DnsManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ips that HTTP-DNS gave for each host, and the hosts that are to be reached by ip.
 * DnsManager.getInstance(context) must have been called before an ip is asked for.
 */
public class UCDNSHelper {
    private static final Map<String, String> sIpCache = new ConcurrentHashMap<String, String>();
    private static final Map<String, Boolean> sNeedUserIp = new ConcurrentHashMap<String, Boolean>();

    /** The url's host, empty when it has none. */
    public static String getHostName(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    public static boolean needUserIp(String host) {
        return Boolean.TRUE.equals(sNeedUserIp.get(host));
    }

    public static void setNeedUserIp(String host, boolean needUserIp) {
        sNeedUserIp.put(host, needUserIp);
    }

    /** The url with its host replaced by the cached ip; empty when no ip is cached. */
    public static String replaceHostURLToIpURL(String url) {
        return replaceHostURLToIpURL(url, sIpCache.get(getHostName(url)));
    }

    /** The url with its host replaced by the ip; empty when there is no ip or no host. */
    public static String replaceHostURLToIpURL(String url, String ip) {
        if (TextUtils.isEmpty(ip)) {
            return "";
        }
        try {
            URL u = new URL(url);
            return new URL(u.getProtocol(), ip, u.getPort(), u.getFile()).toString();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /** Asks HTTP-DNS for the host's ip and caches it; empty when there is none. */
    public static String requestUCDNSForIP(String host) {
        // an ip literal has nothing to resolve
        if (TextUtils.isEmpty(host) || host.matches("[0-9.]+|\\[.*\\]")) {
            return "";
        }
        String ip = DnsManager.getInstance(null).getSuitableDnsIp(host);
        if (TextUtils.isEmpty(ip)) {
            return "";
        }
        sIpCache.put(host, ip);
        return ip;
    }

    /** The ip failed: it leaves the cache here and in DnsManager. */
    public static void setUnusedIPFromCacheByHostName(String host, String ip) {
        if (ip != null && ip.equals(sIpCache.get(host))) {
            sIpCache.remove(host);
        }
        DnsManager.getInstance(null).degradationHostUnuseIp(host, ip);
    }
}
