/*
 * Process-wide entry point for HTTP DNS lookups. getSuitableDnsIp returns the first IP from
 * DnsListManager's cached or freshly fetched list, and degradationHostUnuseIp drops an IP that
 * failed. Both do nothing while the static sSwitch is false. Both report progress to one static
 * StateListener shared by all callers.
 */
package cn.uc.paysdk.common.dns.houyihttpdns;

import android.content.Context;

import cn.uc.paysdk.common.dns.houyihttpdns.utils.LogUtil;

import java.util.List;

public class DnsManager {
	private static final String TAG = "DnsManager";
	public static boolean sSwitch = true;
	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built instance. The
	 * Context from the first call is kept, and contexts passed later are ignored.
	 */
	private static volatile DnsManager instance;
	private Context context;
	private DnsListManager dnsListManager;
	/**
	 * Static, so setting it replaces the listener for every caller of every instance.
	 */
	private static StateListener listener;

	private DnsManager(Context context) {
		dnsListManager = new DnsListManager();
		this.context = context;
	}

	public static DnsManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DnsManager.class) {
				if (instance == null) {
					instance = new DnsManager(context);
				}
			}
		}
		return instance;
	}
	
	public static void setListener(StateListener listenerParam){
		listener = listenerParam;
	}

	/**
	 * 后翼降级，即不再使用返回的ip
	 * @param host
	 * @param ip
	 */
	public void degradationHostUnuseIp(String host, String ip){
		// The listener is told before the removal happens. Any Throwable from either step is
		// logged and swallowed.
		if(!sSwitch){
			return;
		}
		
		try{
			if(listener!=null){
				listener.onDegradation(host, ip);
			}
			dnsListManager.degradationHostUnuseIp(host, ip);
		}catch (Throwable e) {
            LogUtil.e(TAG,e);
        }
	}
	public interface StateListener{
		public void onStart(String host);
		public void onSuc(String host, String ip);
		public void onDegradation(String host, String ip);
		public void onError(String host,int error,String extra);
	}

	/**
	 * 获取合适的IP
	 * 
	 * @param domain
	 *            域名
	 * @return
	 */
	public String getSuitableDnsIp(String domain){
		if(!sSwitch){
			LogUtil.d("DNS_Manager_HTTPDNS_API", "后翼开关关闭");
			return null;
		}
		try{
			if(listener!=null){
				listener.onStart(domain);
			}
			
			// This call can block on the network, so the calling thread waits here.
			List<String> ips = dnsListManager.getIpList(domain, context);
			if (ips != null && !ips.isEmpty()) {
				LogUtil.d(TAG,ips.get(0));
				String ip = ips.get(0);
				if(listener!=null){
					listener.onSuc(domain, ip);
				}
				LogUtil.d("DNS_Manager", "getSuitableDnsIp：获取ip="+ip);
				return ip;
			}
		}catch (Throwable e) {
            LogUtil.e(TAG,e);
            if(listener!=null){
            	// Every failure is reported as HOUYI_SERVER_NET_WORK, whatever its cause. A null
            	// or empty list returns null without calling onError.
            	listener.onError(domain, ERROR.HOUYI_SERVER_NET_WORK, e.getMessage());
            }
        }
		return null;
	}
	public static class ERROR{
		public static final int ACCOUNT_ERROR = 1;// 账号鉴权失败
		public static final int JSON_ERROR = 2;
		public static final int HOUYI_SERVER_NET_WORK = 3;// 获取后翼服务器失败
		public static final int DNS_SERVER_NET_WORK = 4;// 获取域名ip列表失败
		public static final int JSON_ERROR_IN_DNS = 5;//后翼服务器解析失败
	}
}
