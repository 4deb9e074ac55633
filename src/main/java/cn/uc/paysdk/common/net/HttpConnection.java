/*
 * Sends form-encoded POST requests whose parameters are signed natively and whose replies can be
 * validated, choosing Apache HttpClient or an HttpURLConnection wrapper by Android version and
 * proxy state. getBodyStrByPostEx is the public entry: it tries the domain URL or a resolved IP
 * URL through getBodyBySignedPost, which signs the map, posts through getBodyStrByPost and
 * validates the body with the same salt. Failures decide which IP is marked unusable or remembered
 * for the host. mUseHttpClient, mRespCode and mIsCancel are per-instance state set by each
 * request, so getRespCode reflects only the latest one and concurrent requests on one instance
 * would overwrite each other's state.
 */
package cn.uc.paysdk.common.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.common.dns.UCDNSHelper;
import cn.uc.paysdk.common.dns.UCDNSLog;
import cn.uc.paysdk.common.dns.houyihttpdns.utils.LogUtil;
import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.NativeApi;
import cn.uc.paysdk.common.webtools.ParameterUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * http请求连接，发送带sign的post请求，
 * 域名请求失败时改用后翼获取的ip请求
 * */
public class HttpConnection {
    private static final String CLASS_NAME = "HttpConnection";
    static final String CONTENT_TYPE_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    private static final String ACCEPT_ENCODING_GZIP = "gzip";
    private static final String HEADER_HOST = "Host";
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Used for both the connect and the socket timeout in buildDefaultHttpClient. getTIMEOUT
     * returns 15000 ms normally and the 40000 ms value when the APN needs a proxy.
     */
    private static final int TIMEOUT = 15000; // 非代理环境下超时时间
    private static final int TIMEOUT_CMWAP = 40000; // 代理环境下超时时间

    /**
     * Passed as the User-Agent to buildDefaultHttpClient; while it is empty, no User-Agent
     * parameter is set.
     */
    private String mUserAgent = ""; // User-Agent

    private Context mContext = null;
    // 需要执行的请求
    private HttpURLConnectionWrapper mHttpURLConn = null;
    // HttpClient cancel时需要
    private HttpClient mHttpClient = null;
    /**
     * Checked before executing and again in finally, where it forces a null result and is reset to
     * false. A cancel therefore affects only the HttpClient request in progress.
     */
    private boolean mIsCancel = false;
    // 最近一次请求是否走HttpClient，决定返回码的来源
    private boolean mUseHttpClient = false;

    /**
     * Starts at 500 and changes only after an HttpClient request executes, so a failed HttpClient
     * attempt leaves the previous value in place.
     */
    private int mRespCode = 500;
    
    private StateListener listener;

    /**
     * getBodyStrByPostEx emits CODE_START_REQ first, then the codes of whichever path runs. The
     * numbers do not follow that order: domain success is 3 while cache-IP success is 4.
     */
    public interface StateListener {
        int CODE_START_REQ = 0;// 开始请求主域名地址
        int CODE_START_FAIL = 1;// 主域名地址请求失败
        int CODE_START_USE_CACHE_IP = 2;// 开始使用缓存的ip请求
        int CODE_REQ_CACHE_IP_SUC = 4;// 使用缓存ip请求成功
        int CODE_REQ_SUC = 3;// 主域名请求成功
        int CODE_REQ_CACHE_IP_FAIL = 6;// 使用缓存的ip请求失败
        int CODE_REQ_HOUYI_IP_SUC = 5;// 使用后翼ip请求成功
        int CODE_REQ_HOUYI_IP_FAIL = 7;// 使用后翼ip请求失败
        int CODE_GET_HOUYI_IP_FAIL = 8;// 获取后翼ip失败
        
        void onStateChange(int state,String host,String ip,boolean errorState,String extra);
    }
    
    public void setStateListener(StateListener listenerParam){
        listener = listenerParam;
    }
    
    /**
     * When false, getBodyBySignedPost returns the raw body without calling NativeApi.vaildData.
     */
    private boolean needValidData = true;// 是否需要验证服务端加密返回的数据

    public HttpConnection(Context context, boolean needvaliddata) {
        this(context);
        needValidData = needvaliddata;
    }

    public HttpConnection(Context context) {
        this.mContext = context;
        mHttpURLConn = new HttpURLConnectionWrapper();
    }

    /**
     * 使用HttpClient，设置gzip压缩
     * 
     * @param sObjectName User-Agent，为空时不设置
     * 
     * @param context 上下文
     * @return httpclient对象
     */
    protected static DefaultHttpClient buildDefaultHttpClient(Context context, String sObjectName) {

        // Only plain http on port 80 is registered before SSLUtils.setCertificate receives the
        // registry. sObjectName must not be null, because its length is read. Each call builds a
        // new connection manager, which getBodyStrByPostHttpClient shuts down after use.
        SchemeRegistry supportedSchemes = new SchemeRegistry();

        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        HttpParams httpParams = new BasicHttpParams();
        ClientConnectionManager connectionMgr = new ThreadSafeClientConnManager(httpParams,
                supportedSchemes);
        if (sObjectName.length() > 0) {
            httpParams.setParameter(CoreProtocolPNames.USER_AGENT, sObjectName);
        }

        HttpConnectionParams.setConnectionTimeout(httpParams, getTIMEOUT(context));// 连接接超时
        HttpConnectionParams.setSoTimeout(httpParams, getTIMEOUT(context));// 请求超时

        DefaultHttpClient httpClient = new DefaultHttpClient(connectionMgr, httpParams);

        // 设置自签名证书
        SSLUtils.setCertificate(context, supportedSchemes, httpClient);

        // 设置代理
        checkAndSettingProxy(httpClient, context);

        // Add gzip header to request
        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(final HttpRequest request, final HttpContext context)
                    throws HttpException, IOException {
                // Leaves an Accept-Encoding header the caller already set untouched.
                if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
                    request.addHeader(HEADER_ACCEPT_ENCODING, ACCEPT_ENCODING_GZIP);
                }
            }
        });
        // Add handling for gzipped response
        httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(final HttpResponse response, final HttpContext context)
                    throws HttpException, IOException {
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                // The entity is wrapped when the first gzip element in Content-Encoding is found,
                // so EntityUtils reads decompressed bytes. Other encodings pass through unchanged.
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    for (HeaderElement element : contentEncoding.getElements()) {
                        if (element.getName().equalsIgnoreCase(ACCEPT_ENCODING_GZIP)) {
                            response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }
        });
        return httpClient;
    }

    private static void checkAndSettingProxy(DefaultHttpClient httpClient, Context context) {
        boolean needSetProxy = APNUtil.needSetProxy(context);
        // The proxy is set only when the APN asks for one and an address is known; otherwise
        // requests go direct.
        if (needSetProxy) {
            String proxy = APNUtil.getApnProxyIP(context);
            if (proxy != null) {
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                        new HttpHost(proxy, APNUtil.getApnPortInt(context)));
            }
        }
    }

    /**
     * 将参数签名后以post方式请求，需要时校验服务端返回的数据
     * 
     * @param hostUrl 原始域名地址
     * @param requestUrl 实际请求的地址
     * @param parameters post参数
     */
    private byte[] getBodyBySignedPost(String hostUrl,String requestUrl, Map<String, String> parameters)
            throws ClientProtocolException, IOException, NullPointerException {
        // The parameter map becomes a JSON string. Its UTF-8 bytes are signed with a random salt
        // from 0 to 10000000 inclusive, and the result is posted as the single form field d. The
        // same salt goes to NativeApi.vaildData, so a reply is checked only against the request
        // that produced it.
        JSONObject jsonObject = new JSONObject(parameters);
        Random random = new Random();
        int saltKey = random.nextInt(10000000 + 1);
        byte[] signParam = NativeApi.signData(saltKey, jsonObject.toString().getBytes("UTF-8"), 0);
        HashMap<String, String> signPostData = new HashMap<String, String>();
        if (signParam != null) {
            signPostData.put("d", new String(signParam, "UTF-8"));
        } else {
            // A null signature stops the request before anything is sent.
            throw new NullPointerException("sign parameter occur error!");
        }

        byte[] body = getBodyStrByPost(hostUrl,requestUrl, signPostData);
        // A null or zero-length body gives null, not an exception.
        if (body != null && body.length > 0) {
            if (needValidData) {
                try {
                    // Any Throwable during validation becomes an IOException. getBodyStrByPostEx
                    // treats that like a network failure, so it marks the IP unusable or falls
                    // back to resolution.
                    return NativeApi.vaildData(saltKey, body);
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw new IOException("data is invalid");
                }
            } else
                return body;
        } else
            return null;
    }

    /**
     * 根据手机系统版本，决定是否使用HttpUrlConnection获取网络数据。
     * 系统版本低于2.3且需要代理，或版本不高于7时，使用HttpClient，否则使用HttpUrlConnection
     * 
     * @param hostUrl
     * @param originalUrl 请求地址
     * @param postData post参数
     * @return
     * @throws IOException
     * @throws ClientProtocolException
     */
    private byte[] getBodyStrByPost(String hostUrl,String originalUrl, Map<String, String> postData)
            throws ClientProtocolException, IOException {
        // Reset first, so getRespCode reads the wrapper's code unless the HttpClient branch sets
        // this back to true. Build.VERSION.SDK is a string parsed on each check. SDK 9 or higher
        // always uses the wrapper. Below 9, a proxy forces HttpClient, SDK 8 without a proxy uses
        // the wrapper, and SDK 7 or lower uses HttpClient.
        mUseHttpClient = false;

        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD) {
            if (APNUtil.needSetProxy(mContext)) {
                return getBodyStrByPostHttpClient(hostUrl,originalUrl, postData);
            } else if (Integer.parseInt(Build.VERSION.SDK) > 7) {
                // The wrapper receives only the request URL and the URL-encoded body, not hostUrl.
                return mHttpURLConn.getBodyStrByPostHttpUrlConnection(mContext, originalUrl, ParameterUtil
                        .mapToUrl(postData).getBytes());
            } else {
                return getBodyStrByPostHttpClient(hostUrl,originalUrl, postData);
            }
        } else {
            return mHttpURLConn.getBodyStrByPostHttpUrlConnection(mContext, originalUrl, ParameterUtil
                    .mapToUrl(postData).getBytes());
        }

    }

    /**
     * 用于HttpClient方式post请求方式获取返回数据
     * 
     * @param hostUrl 用于取Host头的地址
     * @param requestUrl 请求地址
     * @param parameters post参数
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */

    private byte[] getBodyStrByPostHttpClient(String hostUrl,String requestUrl, Map<String, String> parameters)
            throws ClientProtocolException, IOException {
        byte[] response = null;
        // Set before the network check, so getRespCode uses mRespCode even when this path returns
        // null for lack of network.
        mUseHttpClient = true;
        
        // 如果连接错误直接返回,不进行重试.
        if (!APNUtil.isNetworkAvailable(mContext)) {
            // Returns null rather than throwing when no network is available.
            return null;
        }

        try {
            mHttpClient = HttpConnection.buildDefaultHttpClient(mContext, mUserAgent);
            HttpPost httpPost = new HttpPost(requestUrl);
            httpPost.setHeader(HttpConnection.HEADER_CONTENT_TYPE,
                    HttpConnection.CONTENT_TYPE_X_WWW_FORM_URLENCODED);
            
            //在ip直连时，需要增加host
            String hostName = UCDNSHelper.getHostName(hostUrl);
            // The host name comes from hostUrl, not requestUrl, so a request sent to an IP URL
            // still names the original domain.
            if(!TextUtils.isEmpty(hostName)){
                httpPost.setHeader(HttpConnection.HEADER_HOST,hostName);
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (parameters != null) {
                // A null map gives an empty form body.
                for (String key : parameters.keySet()) {
                    params.add(new BasicNameValuePair(key, parameters.get(key)));
                }
            }
            httpPost.setEntity(new UrlEncodedFormEntity(params, CHARSET_UTF8));
            if (!mIsCancel){
                HttpResponse httpResponse = mHttpClient.execute(httpPost);
                response=EntityUtils.toByteArray(httpResponse.getEntity());
                mRespCode = httpResponse.getStatusLine().getStatusCode();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // ClientProtocolException extends IOException, so it has to be caught first. Both are
            // rethrown unless the request was cancelled. Any other exception is only printed and
            // leaves response null.
            if (!mIsCancel){
                throw e;
            }else{
                LogUtil.d("getBodyStrByPostHttpClient","主动断开HTTP连接");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!mIsCancel){
                throw e;
            }else{
                LogUtil.d("getBodyStrByPostHttpClient","主动断开HTTP连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike. A cancel discards any bytes read, the client's
            // connections are shut down, and the fields are cleared for the next request.
            if (mIsCancel) {
                response=null;
            }
            
            if(mHttpClient!=null){
                mHttpClient.getConnectionManager().shutdown();
            }
            mIsCancel = false;
            mHttpClient = null;
        }
        
        return response;
    }

    /**
     * 获取网络连接的超时时间 如果使用代理,如wap net,超时时间为40s,否则为15s
     * 
     * @param cnt Context
     * @return The timeout of the current APN
     */
    public static int getTIMEOUT(Context cnt) {
        // The same proxy check drives the proxy setting in buildDefaultHttpClient, so the timeout
        // follows the APN.
        boolean needSetProxy = APNUtil.needSetProxy(cnt);
        if (needSetProxy) {
            return TIMEOUT_CMWAP;
        } else {
            return TIMEOUT;
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyState(int state, String host, String ip, boolean errorState, String extra) {
        if (listener != null) {
            listener.onStateChange(state, host, ip, errorState, extra);
        }
    }

    /** GZIP解压缩entity. */
    private static class GzipDecompressingEntity extends HttpEntityWrapper {

        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException {

            // Each call wraps a new GZIPInputStream over the wrapped content.
            InputStream wrappedin = wrappedEntity.getContent();

            return new GZIPInputStream(wrappedin);
        }

        @Override
        public long getContentLength() {
            // Returns -1 to report an unknown length, since the decompressed size differs from the
            // compressed Content-Length.
            return -1;
        }
    }
    
    /**
     * 带sign的post请求，流程：
     * 1、如果该域名需要使用ip，则使用缓存或后翼获取的ip请求，失败时标记该ip不可用并抛出异常
     * 2、否则直接使用域名请求数据，成功则直接返回
     * 3、如果遇到IO异常可能因为dns劫持，则通过后翼获取ip，获取不到则返回null
     * 4、使用后翼ip请求，成功则记录该域名需要使用ip，并返回数据
     * 5、如果请求失败，则标记该ip不可用并抛出异常
     * @param hostUrl
     * @param postData
     * @param ucdnsLog
     * @return
     */
    public byte[] getBodyStrByPostEx(String hostUrl,Map<String, String> postData,UCDNSLog ucdnsLog) 
            throws ClientProtocolException, IOException{
        // When the host is marked for direct IP use, a cached IP URL is tried first and a fresh
        // resolution second. Otherwise resolvedIP stays null and the domain is used.
        String resolvedIP = null;
        if(UCDNSHelper.needUserIp(UCDNSHelper.getHostName(hostUrl))){
            resolvedIP = UCDNSHelper.replaceHostURLToIpURL(hostUrl);
            if(TextUtils.isEmpty(resolvedIP)){//缓存中没有，通过ucdns获取
                resolvedIP = UCDNSHelper.replaceHostURLToIpURL(hostUrl, UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName(hostUrl)));
            }
        }
        // Emitted only after any IP lookup above, so a slow resolution delays it.
        notifyState(StateListener.CODE_START_REQ, hostUrl, "", false, "");
        //已有可用ip时直接使用ip请求
        if(!TextUtils.isEmpty(resolvedIP)){
            notifyState(StateListener.CODE_START_USE_CACHE_IP, hostUrl, resolvedIP, false, "");
            try{
                LogUtil.d("HTTPDNS_API", "getBodyStrByPostEx 使用后翼缓存的ip："+resolvedIP);
                
                byte[] content = getBodyBySignedPost(hostUrl,resolvedIP,postData);
                
                notifyState(StateListener.CODE_REQ_CACHE_IP_SUC, hostUrl, "", false, "");
                
                return content;
            }catch(IOException e){
                //ip无效
                UCDNSHelper.setUnusedIPFromCacheByHostName(UCDNSHelper.getHostName(hostUrl), UCDNSHelper.getHostName(resolvedIP));
                
                // The IP's host is taken from the IP URL and marked unusable. The exception is
                // rethrown without retrying by domain, so the next call must pick another IP or
                // resolve again.
                notifyState(StateListener.CODE_REQ_CACHE_IP_FAIL, hostUrl, "", false, "");
                
                throw e;
            }
        }
        try {
            //采用域名去请求
            LogUtil.d("HTTPDNS_API", "getBodyStrByPostEx 使用域名访问："+hostUrl);
            
            // Here hostUrl is both the Host source and the request target.
            byte[] content = getBodyBySignedPost(hostUrl,hostUrl,postData);
            
            notifyState(StateListener.CODE_REQ_SUC, hostUrl, "", false, "");
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(CLASS_NAME, " " + e.getMessage());
            
            notifyState(StateListener.CODE_START_FAIL, hostUrl, "", true, e.getMessage());

            // Only an IOException leads to resolution, because it may come from a failing or
            // hijacked DNS lookup. An empty result returns null instead of throwing.
            resolvedIP = UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName(hostUrl));
            
            //获取不到后翼ip，直接返回
            if(TextUtils.isEmpty(resolvedIP)){
                notifyState(StateListener.CODE_GET_HOUYI_IP_FAIL, hostUrl, "", true, e.getMessage());
                return null;
            }
        } catch (Exception e) {
            // Other exceptions, such as the NullPointerException from a failed signature, are
            // wrapped as IOException without trying an IP.
            notifyState(StateListener.CODE_START_FAIL, hostUrl, "", false, e.getMessage());
            throw new IOException(e.getMessage(), e);
        }
        //域名请求失败，则更换后翼ip加载
        try{
            // Reached only when the domain request threw IOException and an IP was resolved; the
            // IP replaces the host in hostUrl.
            resolvedIP = UCDNSHelper.replaceHostURLToIpURL(hostUrl, resolvedIP);
            LogUtil.d("HTTPDNS_API", "getBodyStrByPostEx 域名失败使用后翼ip："+resolvedIP);
            
            byte[] content = getBodyBySignedPost(hostUrl,resolvedIP,postData);
            
            // After a success the host is marked, so later calls skip the domain attempt and take
            // the IP branch at the top.
            UCDNSHelper.setNeedUserIp(UCDNSHelper.getHostName(hostUrl), true);
            notifyState(StateListener.CODE_REQ_HOUYI_IP_SUC, hostUrl, "", true, "");
            
            return content;
        }catch(IOException e){
            //ip无效
            UCDNSHelper.setUnusedIPFromCacheByHostName(UCDNSHelper.getHostName(hostUrl), UCDNSHelper.getHostName(resolvedIP));
            
            // The resolved IP is marked unusable, and the failure of this IP request is rethrown.
            notifyState(StateListener.CODE_REQ_HOUYI_IP_FAIL, hostUrl, "", true, "");
            
            LogUtil.d("HTTPDNS_API", "getBodyStrByPostEx ,无效ip，标记一下："+resolvedIP);
            
            throw e;
        }
        
    }
    
    /**
     * 获取当前连接信息的返回码
     * @return
     */
    public int getRespCode(){
        // The constructors always create the wrapper, so its code is used unless the latest
        // request took the HttpClient path. For example, an HttpClient reply with status 200 gives
        // 200. On a fresh instance whose HttpClient path returned early for lack of network, the
        // result is 500.
        if (mHttpURLConn!=null && !mUseHttpClient){
            return mHttpURLConn.getHttpRespCode();
        }
        return mRespCode;
    }
}
