/*
 * Runs ChannelSdk's init, login, pay, exit and destroy against a local SDK server and UCGameSdk's
 * test controls, asserting what reaches the game's listeners and which order events the server
 * recorded. start sets meta-data, the SIM operator and a new activity, then waits for SGProxy's
 * server config. Login and pay answers land in the shared answers list, which awaitAnswer drains
 * one at a time. The server's second constructor argument is the nChangeYd value its config
 * serves, and it decides the pay code for China Mobile SIMs.
 */
package com.ixnora.bridge;

import static com.ixnora.testing.GameHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.param.SDKParams;

import com.ixnora.testing.GameHost;
import com.soul.sdk.SGProxy;
import com.soul.sdk.plugin.pay.IPayCallBack;
import com.soul.sdk.plugin.pay.PayParams;
import com.soul.sdk.plugin.user.ILoginListener;
import com.soul.sdk.plugin.user.UserInfos;
import com.soul.sdk.utils.json.KJSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    /**
     * MCC+MNC codes that OperatorUtils maps to chinamobile and chinaunicom.
     */
    private static final String CHINA_MOBILE = "46000";
    private static final String CHINA_UNICOM = "46001";
    /**
     * Game params with nickname demo, game id 1001 and one product, coin60, priced 600 fen with a
     * pay code for each of mm, migu and woshop.
     */
    private static final String PARAMS = "{urlNickname:'demo', isServerNotifyDeliverGoods:'false', uc:{gameid:1001},"
            + " mm:{appid:'3000', appkey:'K3000'}, payData:{"
            + " coin60:{name:'60 coins', price:'600', mm:{paycode:'MM60'}, migu:{paycode:'MG60'}, woshop:{paycode:'WO60'}}}}";

    private final ChannelSdk sdk = ChannelSdk.getInstance();
    private final List<String> answers = new ArrayList<String>();
    private StandInServer server;
    private Activity activity;

    private final IPayCallBack payCallBack = new IPayCallBack() {
        @Override
        public void onSuccess(int code, String msg, PayParams p) {
            // Recorded as "code msg price", with the price PayParams holds once the SDK is done,
            // e.g. "302 支付失败 600" for a price given as "".
            answers.add(code + " " + msg + " " + p.getPrice());
        }

        @Override
        public void onFail(int code, String msg, PayParams p) {
            answers.add(code + " " + msg + " " + p.getPrice());
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server's config answers jd, and it maps no hosts.
        server = new StandInServer(0, "jd", Collections.<String, String>emptyMap());
        // The UC user refuses payment and completes login unless a test flips these.
        UCGameSdk.defaultSdk().setUserPays(false);
        UCGameSdk.defaultSdk().setUserCancelsLogin(false);
        // Cleared so that start's await waits for the config fetched by this test's init.
        SGProxy.getInstance().setVoSdkServerConfig(null);
        SGProxy.getInstance().setLoginListener(new ILoginListener() {
            @Override
            public void onLoginSuccess(UserInfos user, Map<String, String> params) {
                answers.add("login " + user.getUserId() + " " + user.getToken());
            }

            @Override
            public void onLoginFail(int code, String msg, Map<String, String> params) {
                answers.add(code + " " + msg);
            }
        });
    }

    @After
    public void tearDown() {
        sdk.onDestroy();
        server.stop();
    }

    /** The game's init: meta-data, SIM, activity; waits for the server config and UC init. */
    private void start(String netType, String sim, String sdkParams) throws Exception {
        Bundle meta = new Bundle();
        meta.putString("NET_TYPE", netType);
        meta.putString("SG_SERVER_URL", server.url());
        GameHost.setMetaData(meta);
        GameHost.setSimOperator(sim);
        activity = GameHost.activity();
        sdk.init(activity, new KJSONObject(sdkParams));
        // After the config arrives, runs a second's worth of main-looper tasks so that UC's init
        // callbacks come in.
        await(() -> SGProxy.getInstance().getVoSdkServerConfig(activity) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String awaitAnswer() {
        await(() -> !answers.isEmpty());
        // Null if the list is still empty after await returns, otherwise the oldest answer.
        return answers.isEmpty() ? null : answers.remove(0);
    }

    private String pay(String productId, String price) {
        PayParams params = new PayParams();
        params.setProductId(productId);
        params.setPrice(price);
        sdk.pay(activity, params, payCallBack);
        return awaitAnswer();
    }

    /** The order events the server recorded, as "path status", sorted. */
    private List<String> orderEvents(int count) {
        // Waits for at least count events; any extra ones are included, and all of them are
        // cleared.
        await(() -> server.orders.size() >= count);
        List<String> events = new ArrayList<String>();
        for (Map<String, String> order : server.orders) {
            events.add(order.get("path") + " " + order.get("status"));
        }
        // Sorted, so the assertions do not depend on the order of arrival.
        Collections.sort(events);
        server.orders.clear();
        return events;
    }

    private static Object payParam(String key) {
        // Params of UC's last pay call, or null before any.
        SDKParams params = UCGameSdk.defaultSdk().getLastPayParams();
        return params == null ? null : params.get(key);
    }

    @Test
    public void initFetchesServerConfigAndInitialisesUcWithTheGameId() throws Exception {
        // With game id 0, UC init does not succeed, so login answers 202.
        start("4net", CHINA_MOBILE, PARAMS.replace("gameid:1001", "gameid:0"));
        // The config came from the server built with "jd".
        assertEquals("jd", SGProxy.getInstance().getVoSdkServerConfig(activity).getnChangeYd());
        sdk.login(activity, null);
        assertEquals("login before a successful UC init", "202 initSdk has not succeeded", awaitAnswer());

        // With the uc block renamed to channel, init goes through and login succeeds.
        start("4net", CHINA_MOBILE, PARAMS.replace("uc:", "channel:"));
        sdk.login(activity, null);
        assertTrue(awaitAnswer().startsWith("login "));
    }

    @Test
    public void loginBindsTheUcSessionToTheServersUser() throws Exception {
        start("4net", CHINA_MOBILE, PARAMS);
        sdk.login(activity, new HashMap<String, String>());
        String[] login = awaitAnswer().split(" ");
        assertEquals("login", login[0]);
        // The bound user id has 16 characters and the token 32.
        assertEquals(16, login[1].length());
        assertEquals(32, login[2].length());
    }

    @Test
    public void loginFailuresReachTheGameWith202() throws Exception {
        start("4net", CHINA_MOBILE, PARAMS);
        UCGameSdk.defaultSdk().setUserCancelsLogin(true);
        sdk.login(activity, null);
        assertEquals("202 login cancelled", awaitAnswer());

        final String[] refused = new String[1];
        // An empty sid is refused by the bind call itself, with result false and the message
        // "empty sid".
        sdk.loginBoundRequest(activity, "uc", "mid", "", KJSONObject.createJsonObject(),
                (result, data, msg) -> refused[0] = result + " " + msg);
        await(() -> refused[0] != null);
        assertEquals("false empty sid", refused[0]);

        UCGameSdk.defaultSdk().setUserCancelsLogin(false);
        // With the server stopped, the bind fails and the login failure again reaches the game as
        // 202.
        server.stop();
        sdk.login(activity, null);
        assertTrue(awaitAnswer().startsWith("202 "));
    }

    @Test
    public void unpaidPurchaseFailsWith302AndReportsTheOrder() throws Exception {
        start("4net", CHINA_MOBILE, PARAMS);
        // The price is given as "" and the SDK fills it from payData: 600 fen becomes order_amount
        // 6.00, and the notify URL is the server + /notify/ + nickname.
        assertEquals("302 支付失败 600", pay("coin60", ""));
        assertEquals("60 coins", payParam("product_name"));
        assertEquals("6.00", payParam("order_amount"));
        assertEquals(server.url() + "/notify/demo", payParam("notify_url"));
        assertEquals(16, ((String) payParam("cp_order_id")).length());
        assertEquals(payParam("cp_order_id"), payParam("attach_info"));
        // A China Mobile SIM with config jd on 4net takes the migu code.
        assertEquals("MG60", payParam("pay_code"));
        // Three events: ordered and failed on /order/demo, plus an ordered event on
        // /order/demo/jd.
        assertEquals(List.of("/order/demo 0", "/order/demo 2", "/order/demo/jd 0"), orderEvents(3));

        // A paying user gets 301, and the order's status turns 1 instead of 2.
        UCGameSdk.defaultSdk().setUserPays(true);
        assertEquals("301 支付成功 600", pay("coin60", "600"));
        assertEquals(List.of("/order/demo 0", "/order/demo 1", "/order/demo/jd 0"), orderEvents(3));
    }

    @Test
    public void payCodeFollowsOperatorServerConfigAndNetType() throws Exception {
        server.stop();
        // Replaced with a server whose config answers mm.
        server = new StandInServer(0, "mm", Collections.<String, String>emptyMap());
        start("4net", CHINA_MOBILE, PARAMS);
        pay("coin60", "600");
        // Config mm picks the mm code and sends the extra event to /order/demo/mm.
        assertEquals("MM60", payParam("pay_code"));
        assertTrue(orderEvents(3).contains("/order/demo/mm 0"));

        start("4net", CHINA_UNICOM, PARAMS);
        pay("coin60", "600");
        // A Unicom SIM takes the woshop code.
        assertEquals("WO60", payParam("pay_code"));
        // Drains this pay's three events so the next count starts from zero.
        orderEvents(3);

        start("no4net", CHINA_MOBILE, PARAMS);
        pay("coin60", "600");
        // no4net on China Mobile gives no pay code and no third event, only statuses 0 and 2.
        assertNull(payParam("pay_code"));
        assertEquals(List.of("/order/demo 0", "/order/demo 2"), orderEvents(2));
    }

    @Test
    public void serverDeliveryOpensUcPayOnlyForAnAcceptedOrder() throws Exception {
        // Server delivery is turned on by setting isServerNotifyDeliverGoods to true.
        start("no4net", CHINA_MOBILE, PARAMS.replace("'false'", "'true'"));
        assertEquals("302 支付失败 600", pay("coin60", ""));
        // The cp_order_id of the order the server accepted, which did reach UC's pay.
        Object acceptedOrder = payParam("cp_order_id");

        // An unknown product's order is refused with 302 and price 0, and UC's pay is not called,
        // so the last cp_order_id stays the accepted one.
        assertEquals("302 支付下单失败 0", pay("unknown", ""));
        assertEquals("the refused order never reached UC", acceptedOrder, payParam("cp_order_id"));
    }

    @Test
    public void payWithoutParamsOnlyShowsAToast() throws Exception {
        start("4net", CHINA_MOBILE, PARAMS);
        // Null params only bring a toast and no callback.
        sdk.pay(activity, null, payCallBack);
        GameHost.idle();
        assertEquals("PayParams & IPayCallBack 均不能为 null", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void exitAsksChinaMobileMiguUsersFirst() throws Exception {
        // migu3net with a China Mobile SIM shows a confirmation dialog before the exit.
        start("migu3net", CHINA_MOBILE, PARAMS);
        Map<String, String> data = new HashMap<String, String>();
        sdk.exit(activity, data, d -> answers.add("exit " + d));
        GameHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameHost.idle();
        assertTrue("cancel tells nothing", answers.isEmpty());

        sdk.exit(activity, data, d -> answers.add("exit " + d));
        GameHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("exit {isExit=true}", awaitAnswer());

        // With mm3net, exit answers at once without a new dialog.
        start("mm3net", CHINA_MOBILE, PARAMS);
        Object dialog = ShadowDialog.getLatestDialog();
        sdk.exit(activity, null, d -> answers.add("exit " + d));
        assertEquals("exit {isExit=true}", awaitAnswer());
        assertEquals("no dialog", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void onDestroyUnregistersAndCancelsPendingRequests() throws Exception {
        start("4net", CHINA_UNICOM, PARAMS);
        // After onDestroy, UC's exit events no longer reach the listener.
        sdk.onDestroy();
        sdk.exit(activity, null, d -> answers.add("exit " + d));
        GameHost.idle();
        assertTrue("no UC event reaches a destroyed bridge", answers.isEmpty());

        SGProxy.getInstance().setVoSdkServerConfig(null);
        // Init followed at once by destroy: even after waiting, the server config is still null,
        // so the pending config request was cancelled.
        sdk.init(activity, new KJSONObject(PARAMS));
        sdk.onDestroy();
        Thread.sleep(500);
        GameHost.idle();
        assertNull(SGProxy.getInstance().getVoSdkServerConfig(activity));
        assertNotEquals(0, server.url().length());
    }
}
