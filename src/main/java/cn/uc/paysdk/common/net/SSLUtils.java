/*
 * Adds an https scheme on port 443 to the given registry, using Apache HttpClient's default
 * SSLSocketFactory.
 */
package cn.uc.paysdk.common.net;

import android.content.Context;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class SSLUtils {

    /** Registers https, with the system's trusted certificates, for the client. */
    public static void setCertificate(Context context, SchemeRegistry registry, DefaultHttpClient httpClient) {
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    }
}
