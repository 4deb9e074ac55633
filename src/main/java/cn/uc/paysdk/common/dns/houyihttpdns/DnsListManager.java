/*
 * Resolves a domain to a list of IP addresses by asking a remote HTTP DNS server, and caches each
 * answer in memory by domain. getIpList first checks the cache; otherwise it picks a server
 * through HouyiServerManager, builds a query URL in getIpListFromRemoteServer and hands the JSON
 * reply to parse. degradationHostUnuseIp removes a failed IP from the cached list so later lookups
 * skip it. Both public methods synchronize on the instance, so cache reads, removals and the
 * blocking network fetch never overlap.
 */
package cn.uc.paysdk.common.dns.houyihttpdns;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.common.dns.UCDNSLog;
import cn.uc.paysdk.common.dns.houyihttpdns.utils.LogUtil;
import cn.uc.paysdk.common.dns.houyihttpdns.utils.Md5Util;
import cn.uc.paysdk.common.net.HttpConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于管理 域名与ip之间的映射关系
 * 
 */
public class DnsListManager {
	private final static String TAG = "DnsListManager";

	/** 获取后翼服务器列表 */
	private HouyiServerManager houyiServerManager = null;

	/** 后翼client用到的安全key */
	private String secret = "YOUR_HOUYI_SECRET";

	/**
	 * Maps each domain to its IP list. The lists stored here are the same objects getIpList
	 * returns, so removals made by degradationHostUnuseIp are seen by callers already holding a
	 * list. A null entry can be stored when a fetch fails.
	 */
	private Map<String, List<String>> domainIps;

	public DnsListManager() {
		houyiServerManager = new HouyiServerManager();
		domainIps = new HashMap<String, List<String>>();
	}

	/**
	 * 从后翼服务器 获取ip列表
	 * 
	 * @param suitableServerIp
	 * @param dn
	 */
	private List<String> getIpListFromRemoteServer(String suitableServerIp,
			String dn, Context context) {
		// The valid parameter is the MD5 of the domain followed by the secret. For server S and
		// domain D the URL becomes S + "/v2/d?dn=D&accountId=...&valid=" + MD5(D + secret). The
		// empty params map still goes through getBodyStrByPostEx. Returns null when the body is
		// null or an IOException occurs.
		String valid = Md5Util.MD5(dn + secret);

		String url = suitableServerIp + "/v2/d?"
				+ "dn=" + dn + "&accountId=YOUR_ACCOUNT_ID" + "&valid=" + valid;

		HttpConnection httpConn = new HttpConnection(context, false);// 考虑到效率，此处不对返回值做校验
		Map<String, String> params = new HashMap<String, String>();

		try {
			UCDNSLog ucdnsLog = new UCDNSLog();
			byte[] content = httpConn.getBodyStrByPostEx(url, params, ucdnsLog);
			if (content == null) {
				LogUtil.d("DNS_Manager", "getIpListFromRemoteServer：content=null");
			} else {
				String jsonString = new String(content, "utf-8");
				LogUtil.d("DNS_Manager", "getIpListFromRemoteServer：content="+jsonString);
				return parse(context, jsonString);
			}
		} catch (IOException e) {
			notifyError(DnsManager.ERROR.DNS_SERVER_NET_WORK, e.getMessage());
		}
		return null;
	}

	/**
	 * Only logs. The code and the text are concatenated directly, so error 4 with message
	 * "timeout" is logged as "4timeout".
	 */
	private void notifyError(int error, String extra) {
		LogUtil.d(TAG, error + extra);
	}

	/**
	 * 
	 * @param json
	 * @return
	{"success":true,"resCode":"0","msg":null,
		"res":[
			{"dn":"...","ttl":"600","ips":["...","..."]}
		]
	}
	 */
	private List<String> parse(Context context, String json) {
		// Entries whose ips field is missing or null are skipped, and only the first remaining
		// entry's list is returned. With res [{dn:A, no ips}, {dn:B, ips:[x,y]}] the result is
		// [x,y]. A missing dn or ttl throws and voids the whole reply. Empty input, an empty res
		// array and any parse failure all give null.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray res = new JSONObject(json).getJSONArray("res");
				List<DnsResponse.IpDomain> ipDomains = new ArrayList<DnsResponse.IpDomain>();

				for (int i = 0, count = res.length(); i < count; i++) {
					JSONObject ipDomJson = res.getJSONObject(i);
					DnsResponse.IpDomain ipDomain = (new DnsResponse()).new IpDomain();

					ipDomain.setDn(ipDomJson.getString("dn"));
					ipDomain.setTtl(ipDomJson.getString("ttl"));
					if (!ipDomJson.isNull("ips")) {
						JSONArray ipsJson = ipDomJson.getJSONArray("ips");
						int ipLength = ipsJson.length();
						List<String> ips = new ArrayList<String>(ipLength);

						for (int j = 0; j < ipLength; j++) {
							ips.add(ipsJson.getString(j));
						}

						ipDomain.setIps(ips);

						ipDomains.add(ipDomain);
					}
				}
				if (!ipDomains.isEmpty()) {
					return ipDomains.get(0).getIps();
				}
			} catch (JSONException e) {
				notifyError(DnsManager.ERROR.JSON_ERROR_IN_DNS, e.getMessage());
			} catch (Exception e) {
				notifyError(DnsManager.ERROR.JSON_ERROR_IN_DNS, e.getMessage());
			}
		}
		return null;
	}

	/**
	 * 剔除不可用ip
	 * 
	 * @param host
	 * @param ip
	 */
	public synchronized void degradationHostUnuseIp(String host, String ip) {
		// Removes only the first matching occurrence of ip from the host's cached list. An unknown
		// host or ip leaves the cache unchanged.
		if (domainIps!=null&&!domainIps.isEmpty()) {
			List<String> ips = domainIps.get(host);
			if(ips!=null){
				ips.remove(ip);
			}
		}
	}

	/**
	 * 获取域名与ip的对应列表
	 * 请注意，本接口会同步调用，需要放于线程中使用。
	 * @param domain
	 * @return
	 */
	public synchronized List<String> getIpList(String domain, Context context) {
		// A cached non-empty list is returned as is. A missing list, or one emptied because every
		// IP was removed, triggers a new remote fetch. Because that fetch runs while the lock is
		// held, concurrent callers wait for it.
		if (domainIps != null) {
			List<String> ips = domainIps.get(domain);
			if (ips != null && !ips.isEmpty()) {
				return ips;
			}
		}
		
		String houyiServerIp = null;
		try {
			houyiServerIp = houyiServerManager.getSuitableServerIp(context);
            List<String> ips = getIpListFromRemoteServer(houyiServerIp, domain, context);
            if(domainIps==null){
            	domainIps = new HashMap<String, List<String>>();
            }
            // The result is stored even when it is null, so a failed lookup is retried on the next
            // call rather than kept as an answer.
            domainIps.put(domain, ips);
            return ips;
		} catch (IOException e) {
			// Reached when choosing the server fails. The domain is then left uncached and null is
			// returned.
			notifyError(DnsManager.ERROR.HOUYI_SERVER_NET_WORK, e.getMessage());
			LogUtil.d(TAG, houyiServerIp);
		}
		return null;
	}

}
