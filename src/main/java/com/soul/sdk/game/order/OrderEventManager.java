/*
 * Builds the field map of a purchase and posts it, with a status, to the SDK server as an order
 * event. packPayEventData turns a PayParams into string fields, and sendPayEvent copies that map,
 * adds the status, posts it through VolleyRequest and reports the server's code through
 * IOrderCallback. The pay type comes from OrderEventUtils' static state, so it has to be set
 * before the map is built, and packPayParams has to run first for user_id to be filled.
 */
package com.soul.sdk.game.order;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixderia.sgsdkproject.sgtool.SGLog;
import com.ixderia.sgsdkproject.sgtool.net.VolleyRequest;
import com.soul.sdk.plugin.pay.PayParams;
import com.soul.sdk.utils.json.KJSONObject;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the order events of a purchase to the SDK server.
 */
public class OrderEventManager {
    /**
     * Context handed to every VolleyRequest post.
     */
    private final Context mContext;

    public OrderEventManager(Context context) {
        mContext = context;
    }

    /**
     * Only stamps the SDK user id on the order; without it packPayEventData sends an empty
     * user_id.
     */
    public void packPayParams(PayParams payParams, String sdkUserId) {
        payParams.setUserId(sdkUserId);
    }

    /** The order's fields as the order events send them. */
    public Map<String, String> packPayEventData(PayParams payParams) {
        // Every value is a string, and a null getter becomes "" through valueOf, so all seven keys
        // are always present.
        Map<String, String> data = new HashMap<String, String>();
        data.put("order_id", valueOf(payParams.getSdkOrderId()));
        data.put("product_id", valueOf(payParams.getProductId()));
        data.put("product_name", valueOf(payParams.getProductName()));
        data.put("price", valueOf(payParams.getPrice()));
        data.put("user_id", valueOf(payParams.getUserId()));
        data.put("notify_url", valueOf(payParams.getPayNotifyUrl()));
        data.put("pay_type", valueOf(OrderEventUtils.getPayType()));
        return data;
    }

    /**
     * Posts the order with its status: "0" ordered, "1" paid, "2" failed. The callback, when
     * given, gets the server's verdict, false on a network error.
     */
    public void sendPayEvent(String url, Map<String, String> data, String status, final IOrderCallback callback) {
        // Copied so adding the status leaves the caller's map unchanged and reusable for the next
        // status of the same order.
        Map<String, String> params = new HashMap<String, String>(data);
        params.put("status", status);
        VolleyRequest.post(mContext, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean accepted = false;
                try {
                    // Accepted only for code 0; a body that is not JSON throws in the constructor
                    // and is logged, leaving false.
                    accepted = new KJSONObject(response).getInt("code") == 0;
                } catch (JSONException e) {
                    SGLog.e("order answer: " + e.getMessage());
                }
                if (callback != null) {
                    callback.onCallback(accepted);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error reports false.
                SGLog.e("order event: " + error);
                if (callback != null) {
                    callback.onCallback(false);
                }
            }
        });
    }

    /**
     * Maps null to "", so no value in the event map is null.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
