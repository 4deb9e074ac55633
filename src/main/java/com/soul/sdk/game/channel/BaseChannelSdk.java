/*
 * Base for channel integrations. init records the activity, orientation and delivery flag, points
 * OrderEventUtils at the meta-data SG_SERVER_URL and fetches the server config into SGProxy;
 * loginBoundRequest posts a channel session to /login and turns the answer into one
 * ISGLoginCallback call. Both requests go through VolleyRequest, so their answers arrive later on
 * the main thread. The lifecycle hooks do nothing here and are left for subclasses to override.
 */
package com.soul.sdk.game.channel;

import android.app.Activity;
import android.content.res.Configuration;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixderia.sgsdkproject.sgtool.DeviceUtil;
import com.ixderia.sgsdkproject.sgtool.SGLog;
import com.ixderia.sgsdkproject.sgtool.net.VolleyRequest;
import com.soul.sdk.SGProxy;
import com.soul.sdk.game.order.OrderEventManager;
import com.soul.sdk.game.order.OrderEventUtils;
import com.soul.sdk.utils.json.KJSONObject;
import com.soul.sdk.vo.VoSdkServerConfig;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * What every channel shares: the SDK server's login bind, order events and config.
 */
public abstract class BaseChannelSdk {
    protected Activity mActivity;
    /**
     * Empty until a subclass sets it; init sends it to /config and builds payEventUrl from it, so
     * it must be set before init.
     */
    protected String urlNickname = "";
    protected boolean isLandScape;
    protected OrderEventManager mOrderEventMrg;
    protected String payEventUrl = "";
    /**
     * The user id from the last successful login bind, set before that callback runs.
     */
    protected String mSdkUserId = "";
    protected boolean isServerNotifyDeliverGoods;

    /** Subclasses set urlNickname before calling this. */
    public void init(Activity activity, KJSONObject sdkParams) {
        mActivity = activity;
        isLandScape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only the exact string "true" turns this on; null params or any other value leave it off.
        isServerNotifyDeliverGoods = sdkParams != null && "true".equals(sdkParams.optString("isServerNotifyDeliverGoods"));
        mOrderEventMrg = new OrderEventManager(activity);
        // Must come before payEventUrl and the /config url, which are both built from the server
        // url.
        OrderEventUtils.setServerUrl(DeviceUtil.getAppMetaData(activity, "SG_SERVER_URL"));
        payEventUrl = OrderEventUtils.getOrderUrl(urlNickname);

        Map<String, String> params = new HashMap<String, String>();
        params.put("urlNickname", urlNickname);
        VolleyRequest.post(activity, OrderEventUtils.getServerUrl() + "/config", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // An unparsable answer is logged and SGProxy's config stays null, as on a
                    // network error.
                    SGProxy.getInstance().setVoSdkServerConfig(new VoSdkServerConfig(new KJSONObject(response)));
                } catch (JSONException e) {
                    SGLog.e("server config: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SGLog.e("server config: " + error);
            }
        });
    }

    /**
     * Binds the channel's session to an SDK user. The callback gets the user id (the answer's
     * idKey) and token, or false with the server's or the network's message.
     */
    public void loginBoundRequest(Activity activity, String channel, final String idKey, String sid,
                                  KJSONObject params, final ISGLoginCallback callback) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("channel", channel);
        // A null sid is sent as an empty string, and params goes as its text, "null" when it is
        // null.
        body.put("sid", sid == null ? "" : sid);
        body.put("params", String.valueOf(params));
        VolleyRequest.post(activity, OrderEventUtils.getServerUrl() + "/login", body, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    KJSONObject answer = new KJSONObject(response);
                    // A nonzero code fails with the server's msg and leaves mSdkUserId as it was.
                    if (answer.getInt("code") != 0) {
                        callback.onCallback(false, null, answer.optString("msg"));
                        return;
                    }
                    VoSGLoginData data = new VoSGLoginData();
                    // The id is read from the field named by idKey, so channels whose answers name
                    // it differently can share this method.
                    data.mid = answer.optString(idKey);
                    data.token = answer.optString("token");
                    mSdkUserId = data.mid;
                    callback.onCallback(true, data, answer.optString("msg"));
                } catch (JSONException e) {
                    callback.onCallback(false, null, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors reach the callback as a failure carrying the error's
                // text.
                callback.onCallback(false, null, String.valueOf(error));
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
