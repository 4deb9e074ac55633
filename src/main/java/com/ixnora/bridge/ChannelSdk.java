/*
 * Connects the game's channel layer to the UC game SDK for login, payment and exit, and picks
 * operator SMS pay codes per product. init builds a VoPayParam from config, registers the event
 * receiver and starts UC initialization a second later. login, pay and exit then call into UC, and
 * each outcome arrives later through one of the receiver's numbered events. Those events carry no
 * caller context, so every request first stores its callback, listener and parameter map in fields
 * that the receiver reads. As a result, only the most recent request of each kind gets an answer.
 * Payments also report order events to the server with status "0" when placed, "1" on success and
 * "2" on failure.
 */
package com.ixnora.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.cmgame.billing.api.GameInterface;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.soul.sdk.SGProxy;
import com.soul.sdk.game.channel.BaseChannelSdk;
import com.soul.sdk.game.channel.ISGLoginCallback;
import com.soul.sdk.game.channel.VoSGLoginData;
import com.soul.sdk.game.order.IOrderCallback;
import com.soul.sdk.game.order.OrderEventUtils;
import com.soul.sdk.plugin.pay.IPayCallBack;
import com.soul.sdk.plugin.pay.PayParams;
import com.soul.sdk.plugin.user.IExitListener;
import com.soul.sdk.plugin.user.UserInfos;
import com.soul.sdk.plugin.user.UserProxy;
import com.soul.sdk.utils.OperatorUtils;
import com.soul.sdk.utils.SGDebug;
import com.soul.sdk.utils.json.KJSONObject;
import com.soul.sdk.vo.VoSdkServerConfig;
import com.ixderia.sgsdkproject.sgtool.AmountUtils;
import com.ixderia.sgsdkproject.sgtool.DeviceUtil;
import com.ixderia.sgsdkproject.sgtool.SGLog;
import com.ixderia.sgsdkproject.sgtool.ToastUtil;
import com.ixderia.sgsdkproject.sgtool.net.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

public class ChannelSdk extends BaseChannelSdk {

    /**
     * Single eagerly created instance returned by getInstance; all per-request state below lives
     * on it.
     */
    private static final ChannelSdk instance = new ChannelSdk();

    /**
     * Built in init; initUCSdk, pay and getPaycode all read it, so they depend on init having run
     * first.
     */
    private VoPayParam mVoPayParam;

    public static ChannelSdk getInstance() {
        return instance;
    }

    /**
     * Sent as app_name with every payment; init replaces a null app name with "", so it is never
     * null afterwards.
     */
    private String appName = "";

    private Map<String, String> loginCustomParams;
    private IExitListener mExitListener;
    private Map<String, String> exitCustomParams;
    private PayParams mPayParams;
    private IPayCallBack mPayCallBack;
    private Map<String, String> mPayEventParmsMap;
    /**
     * Read from the NET_TYPE manifest meta-data. It decides whether the mm keys go to UC init,
     * whether SMS order events and pay_code are sent ("no4net" turns both off), and which exit
     * path is taken.
     */
    private String      netType      = "";
    /**
     * SMS order-event endpoint. init sets the "/jd" path, and getPaycode may switch it to "/mm" or
     * back to "/jd" on each China Mobile payment.
     */
    private String      payEventUrl_sms = "";
    /**
     * Operator string compared against "chinamobile", "chinaunicom" and "chinatele" to choose pay
     * codes and the exit dialog.
     */
    private String      operator         = "";

    @Override
    public void init(Activity activity, final KJSONObject sdkParams) {
        // UCGameSdk.defaultSdk() 注册SDKEventReceiver
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        OrderEventUtils.setPayType("uc");
        // The wrapper must exist before urlNickname is read from it, and both are set before
        // super.init runs.
        mVoPayParam = new VoPayParam(sdkParams);
        urlNickname = mVoPayParam.getUrlNickname();
        super.init(activity, sdkParams);

        // 设定弹出退出框
        UserProxy.getInstance().setHasExitDialog(true);
        // 拼接sms的url
        payEventUrl_sms = NetUtils.getOrderUrl(urlNickname, "/jd");
        appName = DeviceUtil.getAppName(mActivity);
        if (appName == null) {
            appName = "";
        }
        operator = OperatorUtils.getOperatorType(mActivity);
        netType = DeviceUtil.getAppMetaData(activity, "NET_TYPE");
        SGDebug.d("netType == " + netType);

        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one. UC SDK init starts 1000 ms later, so a login made before then reaches an SDK
        // that is not initialized yet, and fails with 202.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延时初始化UC SDK
                initUCSdk();
            }
        }, 1000);

    }

    /**
     * Builds the UC init params: the game id from config and the orientation from the inherited
     * isLandScape flag. When netType is mmSingleNet, mm3net, 4net or mmAndmigu, it also adds the
     * appid and appkey from the "mm" config object, which are "" when absent. A missing activity
     * is only logged here, and no failure is reported to the game.
     */
    private void initUCSdk() {

        GameParamInfo gpi = new GameParamInfo();
        gpi.setGameId(mVoPayParam.getGameId());
        UCOrientation orientation = UCOrientation.PORTRAIT;
        if (isLandScape) {
            orientation = UCOrientation.LANDSCAPE;
        }
        gpi.setOrientation(orientation);
        SDKParams params = new SDKParams();
        params.put("gameParams", gpi);
        // 4网或mm单机 或mm三网 传入mm的appkey、appid
        if ("mmSingleNet".equals(netType) || "mm3net".equals(netType) || "4net".equals(netType) || "mmAndmigu".equals(netType)) {
            String mmAppid = mVoPayParam.getContent("mm", "appid");
            String mmAppkey = mVoPayParam.getContent("mm", "appkey");

            SGDebug.v("mmAppid = " + mmAppid);
            SGDebug.v("mmAppkey set = " + !TextUtils.isEmpty(mmAppkey));

            params.put("app_key", mmAppkey);
            params.put("app_id", mmAppid);
        }
        try {
            UCGameSdk.defaultSdk().initSdk(mActivity, params);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered with UC in init and unregistered in onDestroy. UC dispatches each private method
     * by the event number in its Subscribe annotation.
     */
    private SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            SGDebug.d("初始化成功");
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            SGDebug.d("初始化失败" + msg);

        }

        // 登陆成功事件,sid为用户标识
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            SGDebug.d("sid == " + sid);
            // Login continues here: the UC sid is exchanged with the server for a user id and
            // token. The customParams stored by login are passed along, so the game receives its
            // own params back with the result.
            loginBoundRequest(loginCustomParams, sid);
        }

        // 登陆失败事件
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {

            // Code 202 matches the code that login uses for synchronous failures and that
            // loginBoundRequest uses for a failed server binding.
            SGProxy.getInstance().notifyLoginFail(202, msg, loginCustomParams);
        }

        // 支付成功事件
        @Subscribe(event = 7)
        private void onPaySucc(Bundle bundle) {
            SGDebug.d("pay succ "+bundle);
            bundle.putString("result", "00");
            // The callback, params and event map come from the fields set by the latest
            // startUcPay; nothing is reported if no payment has started yet.
            if (mPayCallBack != null) {
                mPayCallBack.onSuccess(301, "支付成功", mPayParams);
                mOrderEventMrg.sendPayEvent(payEventUrl, mPayEventParmsMap, "1", null);
            }
        }

        // 支付失败事件
        @Subscribe(event = 8)
        private void onPayFail(String msg) {
            SGDebug.d("pay fail " + msg);
            if (mPayCallBack != null) {
                // Failure mirrors the success path, using code 302 and order-event status "2".
                mPayCallBack.onFail(302, "支付失败", mPayParams);
                mOrderEventMrg.sendPayEvent(payEventUrl, mPayEventParmsMap, "2", null);
            }
        }

        // 用户点击退出
        @Subscribe(event = 15)
        private void onExit(String msg) {
            // The migu dialog needs both a migu-related netType and the "chinamobile" operator.
            // For example, netType "migu3net" on China Mobile shows the dialog, while "mm3net", or
            // any other operator, goes straight to exitCallback. Both paths use the listener and
            // params stored by exit.
            SGDebug.d("游戏即将退出");
            // 中国移动且为咪咕相关网络类型时，弹出咪咕退出确认框
            if (("4net".equals(netType) || "migu3net".equals(netType) || "miguSingleNet".equals(netType) || "mmAndmigu".equals(netType))
                    && (operator.equals("chinamobile"))) {
                showMiguExitDialog(exitCustomParams, mExitListener);
            } else {
                exitCallback(exitCustomParams, mExitListener);

            }

        }

        // 子游戏取消退出
        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            // Cancelling leaves the stored exit listener uncalled, so the game keeps running and
            // receives no callback.
            SGDebug.d("取消退出");
        }

    };

    /**
     * SDK登录
     *
     * @param pActivity
     * @param customParams 自定义参数
     */
    public void login(Activity pActivity, Map<String, String> customParams) {
        // Stored for the receiver, which reports login success or failure later. An SDK exception
        // here (no activity, or UC not initialized yet) is reported as a login failure at once.
        loginCustomParams = customParams;
        SGDebug.d(this, "login");
        try {
            SDKParams params = new SDKParams();
            params.put("offline_login", false);
            UCGameSdk.defaultSdk().login(mActivity, params);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            SGProxy.getInstance().notifyLoginFail(202, e.getMessage(), customParams);
        } catch (AliNotInitException e) {
            e.printStackTrace();
            SGProxy.getInstance().notifyLoginFail(202, e.getMessage(), customParams);
        }
    }


    /**
     * 绑定账号的服务端请求
     *
     * @param customParams
     * @param sid
     */
    private void loginBoundRequest(final Map<String, String> customParams,
                                   String sid) {
        KJSONObject params = KJSONObject.createJsonObject();
        params.put("is_single_game", "true");//针对联网游戏，true表示为单机游戏，false表示为联网游戏

        ISGLoginCallback callback = new ISGLoginCallback() {

            @Override
            public void onCallback(boolean result, VoSGLoginData data, String msg) {
                // A success with null data still reports success, but the UserInfos then has no id
                // or token set.
                if (result) {
                    UserInfos userInfos = new UserInfos();
                    if (data != null) {
                        userInfos.setUserId(data.mid);
                        userInfos.setToken(data.token);
                    }
                    SGProxy.getInstance().notifyLoginSuccess(userInfos, customParams);
                } else {
                    SGProxy.getInstance().notifyLoginFail(202, msg, customParams);
                }
            }
        };

        // Hands off to the inherited overload with channel "uc", id field "mid" and the UC sid.
        // The callback above turns its result into the game's login success or failure, carrying
        // the same customParams.
        loginBoundRequest(mActivity, "uc", "mid", sid, params, callback);
    }

    public void switchLogin(Activity pActivity, Map<String, String> customParams) {
    }

    /**
     * 支付接口
     *
     * @param pActivity
     */
    public void pay(Activity pActivity, PayParams pPayParams, final IPayCallBack pPayCallBack) {
        // Runs these steps in order: fill in missing price and name from config, set the notify
        // URL, pack the params, assign an order id, build the event map, choose the pay code, then
        // report the order and open UC payment.
        SGDebug.d(this, "pay");
        // Missing arguments only show a toast. No callback is made, because the callback itself
        // may be the null argument.
        if (pPayParams == null || pPayCallBack == null) {
            ToastUtil.showShort(mActivity, "PayParams & IPayCallBack 均不能为 null");
            return;
        }

        final String productId = pPayParams.getProductId();
        String tmpPrice = pPayParams.getPrice();
        // Example: product "p1" with price "" or "0" takes payData.p1.price from config, or "0"
        // again if config has no price for it.
        if (TextUtils.isEmpty(tmpPrice) || "0".equals(tmpPrice)) {
            pPayParams.setPrice(mVoPayParam.getPayPrice(productId));
        }
        if (TextUtils.isEmpty(pPayParams.getProductName())) {
            pPayParams.setProductName(mVoPayParam.getPayProductName(productId));
        }

        //SDK服务器的支付回调
        String tmpOrderCbUrl = OrderEventUtils.getPayCallbackUrl(urlNickname);
        pPayParams.setPayNotifyUrl(tmpOrderCbUrl);
        SGDebug.d("NotifyUrl = " + pPayParams.getPayNotifyUrl());

        mOrderEventMrg.packPayParams(pPayParams, mSdkUserId);
        //本地随机订单号
        // Built with length argument 16. It is sent as both cp_order_id and attach_info.
        pPayParams.setSdkOrderId(OrderEventUtils.getOrderId(16));

        //拼接CP参数
        final Map<String, String> payEventParmsMap = mOrderEventMrg.packPayEventData(pPayParams);

        // Computed before the order events below, because getPaycode may repoint payEventUrl_sms,
        // which the SMS order event then uses.
        final String payCode = getPaycode(productId);
        // netType=no4net, 不是四网
        if (!"no4net".equals(netType)) {
            // Reached for every netType except "no4net", including an empty one, and sends the SMS
            // order event with status "0".
            mOrderEventMrg.sendPayEvent(payEventUrl_sms, payEventParmsMap, "0", null);
        }
        // The callback only acts in server-delivery mode: success opens UC payment and failure
        // reports 302. In SDK-delivery mode it does nothing, and payment opens straight away
        // below.
        mOrderEventMrg.sendPayEvent(payEventUrl, payEventParmsMap, "0", new IOrderCallback() {
            @Override
            public void onCallback(boolean isSucc) {
                SGDebug.d("order onCallback");
                if (isServerNotifyDeliverGoods) {//发货路线是服务器，在此等待服务器通知，再调用sdk支付
                    if (isSucc) {
                        SGDebug.d("isOnlineGame order succ , start pay");
                        startUcPay(payCode,pPayParams, pPayCallBack, payEventParmsMap);//服务器返回下单成功再出支付页
                    } else {
                        pPayCallBack.onFail(302, "支付下单失败", pPayParams);
                    }
                }
            }
        });
        if (!isServerNotifyDeliverGoods) {//发货路线是sdk，在此直接调用sdk支付
            startUcPay(payCode, pPayParams, pPayCallBack, payEventParmsMap);//不用等后台下单结果，直接出支付页
        }
    }

    /**
     * Stores the callback, params and event map for the receiver's pay events, overwriting those
     * of any earlier payment. The receiver therefore reports to whichever payment was started
     * last.
     */
    private void startUcPay(String payCode, final PayParams pPayParams, final IPayCallBack pPayCallBack, final Map<String, String> pPayEventParmsMap) {
        mPayCallBack = pPayCallBack;
        mPayEventParmsMap = pPayEventParmsMap;
        mPayParams = pPayParams;

        // 把支付参数发给UC服务器
        String orderAmount = AmountUtils.changeF2Y(pPayParams.getPrice());
        final SDKParams upLoadParams = new SDKParams();
        //应用名称
        upLoadParams.put("app_name", appName);
        //商品名称
        upLoadParams.put("product_name", pPayParams.getProductName());
        //订单金额
        upLoadParams.put("order_amount", orderAmount);
        //回调地址
        upLoadParams.put("notify_url", pPayParams.getPayNotifyUrl());
        //订单号
        upLoadParams.put("cp_order_id", pPayParams.getSdkOrderId());
        //透传订单号
        upLoadParams.put("attach_info", pPayParams.getSdkOrderId());

        // 运营商短信计费点
        if (!"no4net".equals(netType) && !(TextUtils.isEmpty(payCode))) {
            // Reached only when netType is not "no4net" and a code was found. getPaycode returns
            // null for operators other than the three it checks.
            SGDebug.i("contain sms,payCode=" + payCode);
            upLoadParams.put("pay_code", payCode);
        }
        // UC pay runs on the UI thread. Any exception there becomes a 302 failure plus a status
        // "2" order event, the same outcome as the receiver's failure event.
        SGProxy.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().pay(mActivity, upLoadParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    SGLog.e("支付错误:" + e.toString());
                    if (pPayCallBack != null) {
                        pPayCallBack.onFail(302, "支付异常", pPayParams);
                    }
                    mOrderEventMrg.sendPayEvent(payEventUrl, pPayEventParmsMap, "2", null);
                }
            }
        });
    }

    /**
     * Picks the operator's pay code for a product. On China Mobile with both an "mm" and a "migu"
     * code, server config nChangeYd decides: "mm" in any case gives the mm code and the "/mm" SMS
     * URL, and "jd" gives the migu code and "/jd". With only one non-empty code, mm is used if
     * present, otherwise migu. Unicom uses the "woshop" code and Telecom the "egame" code.
     */
    private String getPaycode(String productId) {
        String paycode = null;
        boolean isChinaMobile =operator.equals("chinamobile");
        if (isChinaMobile) {
            // 单独处理移动的多种计费方式
            String mmPaycode = mVoPayParam.getPayCode(productId, "mm");
            String miguPaycode = mVoPayParam.getPayCode(productId, "migu");
            SGDebug.print_d(this, "mmPaycode=" + mmPaycode);
            SGDebug.print_d(this, "miguPaycode=" + miguPaycode);
            if (!TextUtils.isEmpty(mmPaycode) && !TextUtils.isEmpty(miguPaycode)) {
                //都可以计费，由服务端配置决定走mm还是jd
                VoSdkServerConfig voSdkServerConfig = SGProxy.getInstance().getVoSdkServerConfig(mActivity);
                // If the config is null, or nChangeYd is neither "mm" nor "jd", paycode stays null
                // and payEventUrl_sms keeps its previous value.
                if (voSdkServerConfig != null) {
                    String ydPayType = voSdkServerConfig.getnChangeYd();
                    SGDebug.print_i(this, "ydPayType=" + ydPayType);
                    if ("mm".equalsIgnoreCase(ydPayType)) {
                        payEventUrl_sms = NetUtils.getOrderUrl(urlNickname, "/mm");
                        paycode = mmPaycode;
                    } else if ("jd".equalsIgnoreCase(ydPayType)) {
                        payEventUrl_sms = NetUtils.getOrderUrl(urlNickname, "/jd");
                        paycode = miguPaycode;
                    }
                }
            } else {
                //只有一个可以计费，就走那个
                if (!TextUtils.isEmpty(mmPaycode)) {
                    payEventUrl_sms = NetUtils.getOrderUrl(urlNickname, "/mm");
                    paycode = mmPaycode;
                } else {
                    payEventUrl_sms = NetUtils.getOrderUrl(urlNickname, "/jd");
                    paycode = miguPaycode;
                }
            }

        } else if (operator.equals("chinaunicom")) {//联通
            paycode = mVoPayParam.getPayCode(productId, "woshop");
        } else if (operator.equals("chinatele")) {// 电信
            paycode = mVoPayParam.getPayCode(productId, "egame");
        }
        return paycode;
    }

    @Override
    public void onPause() {
        super.onPause();
        SGDebug.d(this, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        SGDebug.d(this, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops UC events from reaching this receiver after destroy; pending Volley
        // requests for the activity are stopped as well.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        VolleyRequest.stopRequest(mActivity);
        SGDebug.d(this, "onDestroy");
    }


    /**
     * 退出游戏
     *
     * @param pActivity
     */
    public void exit(final Activity pActivity, Map<String, String> pData, IExitListener pExitListener) {
        SGDebug.d(this, "exit");
        exitCustomParams = pData;
        mExitListener = pExitListener;
        // Listener and params are stored before the UC exit call because the outcome arrives
        // later, in the receiver's exit event. When UC refuses the call (no activity, not
        // initialized), the game is told to exit at once.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the activity's UI thread. On a normal exit, the receiver's exit event
                // later chooses between the migu dialog and exitCallback.
                try {
                    UCGameSdk.defaultSdk().exit(pActivity,null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                    exitCallback(exitCustomParams, mExitListener);
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                    exitCallback(exitCustomParams, mExitListener);
                }
            }
        });
    }

    /**
     * 调用移动计费点退出
     *
     * @param pData
     * @param pExitListener
     */
    private void showMiguExitDialog(final Map<String, String> pData, final IExitListener pExitListener) {
        SGDebug.print_d(this, "showMiguExitDialog");
        // Shows the operator's exit confirmation. Only a confirm calls exitCallback; a cancel
        // leaves the game running with no callback.
        GameInterface.exit(mActivity, new GameInterface.GameExitCallback() {
            @Override
            public void onConfirmExit() {
                SGDebug.print_v(this, "showMiguExitDialog onConfirmExit");
                exitCallback(pData, pExitListener);
            }

            @Override
            public void onCancelExit() {
                SGDebug.print_v(this, "showMiguExitDialog onCancelExit");
            }
        });
    }

    /**
     * Tells the game to exit by putting "isExit"="true" into its params. It writes into the
     * caller's own map, or into a new one when that map is null. Without a listener nothing
     * happens.
     */
    private void exitCallback(Map<String, String> pData, IExitListener pExitListener) {
        if (pExitListener != null) {
            if (pData == null) {
                pData = new HashMap<String, String>();
            }
            pData.put("isExit", "true");
            pExitListener.onExit(pData);
        }
    }

}
