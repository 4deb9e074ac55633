package com.ixderia.sgsdkproject.sgtool.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Form posts through one Volley queue, each tagged with the context that sent it.
 */
public class VolleyRequest {
    private static RequestQueue sQueue;
    private static Context sAppContext;

    private static synchronized RequestQueue queue(Context context) {
        Context appContext = context.getApplicationContext();
        if (sQueue == null || sAppContext != appContext) {
            if (sQueue != null) {
                sQueue.stop();
            }
            sAppContext = appContext;
            sQueue = Volley.newRequestQueue(appContext);
        }
        return sQueue;
    }

    /** Posts the params form-encoded; the answer's body reaches the listener on the main thread. */
    public static void post(Context context, String url, final Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setTag(context);
        queue(context).add(request);
    }

    /** Cancels the requests that this context sent and that have not been answered. */
    public static void stopRequest(Context context) {
        if (sQueue != null) {
            sQueue.cancelAll(context);
        }
    }
}
