/*
 * Posts an already encoded form body with HttpURLConnection and returns the whole answer body,
 * keeping the status of the last answer.
 */
package cn.uc.paysdk.common.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form posts through HttpURLConnection.
 */
public class HttpURLConnectionWrapper {
    /**
     * Set as soon as the status is read, so it holds the status even when reading the body then
     * throws.
     */
    private int mHttpRespCode;

    /** Posts the form body and gives the answer's body; an HTTP error status throws. */
    public byte[] getBodyStrByPostHttpUrlConnection(Context context, String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // HttpConnection.getTIMEOUT supplies one value used for both connecting and reading.
            int timeout = HttpConnection.getTIMEOUT(context);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty(HttpConnection.HEADER_CONTENT_TYPE, HttpConnection.CONTENT_TYPE_X_WWW_FORM_URLENCODED);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            mHttpRespCode = conn.getResponseCode();
            // For an error status getInputStream throws IOException, which is how an HTTP error
            // reaches the caller.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toByteArray();
        } finally {
            // Runs on every path, including the throws above, so the connection is always
            // released.
            conn.disconnect();
        }
    }

    /** The last answer's HTTP status, 0 before any. */
    public int getHttpRespCode() {
        return mHttpRespCode;
    }
}
