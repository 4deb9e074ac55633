/*
 * Drives the channel SDK, the three ad plugins and the HTTP client once each inside Robolectric,
 * against a local StandInServer whose url is written into the app's meta-data before anything
 * reads it. Every callback ends in print, which bumps answers. awaitAnswer snapshots that count,
 * runs a call and waits for it to grow, while await idles the main looper until a condition holds
 * or ten seconds pass. Order matters: meta-data before sdk.init, the login listener before login,
 * SGAdsProxy.init before the plugins are built, and onDestroy before the last exit so the answers
 * to that exit can be counted.
 */
package com.ixnora.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.uc.paysdk.common.dns.UCDNSLog;
import cn.uc.paysdk.common.dns.houyihttpdns.DnsManager;
import cn.uc.paysdk.common.net.HttpConnection;

import com.ixderia.sdk.ads.listener.SGAdsListener;
import com.ixderia.sdk.ads.proxy.SGAdsProxy;
import com.ixderia.sdk.ads.struct.AnalyseConstant;
import com.ixderia.sdk.ads.ucofficial.UCOfficialBannersAdsPlugin;
import com.ixderia.sdk.ads.ucofficial.UCOfficialInterstitialAdsPlugin;
import com.ixderia.sdk.ads.ucofficial.UCOfficialMediaAdsPlugin;
import com.ixnora.bridge.ChannelSdk;
import com.soul.sdk.SGProxy;
import com.soul.sdk.plugin.pay.IPayCallBack;
import com.soul.sdk.plugin.pay.PayParams;
import com.soul.sdk.plugin.user.IExitListener;
import com.soul.sdk.plugin.user.ILoginListener;
import com.soul.sdk.plugin.user.UserInfos;
import com.soul.sdk.utils.json.KJSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/**
 * The game's part, with Robolectric as its host: each job once, one printed line per answer.
 * Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private static final String PAY_HOST = "pay.standin.invalid";
    /**
     * Lines printed so far; awaitAnswer compares it before and after a call to tell that a
     * callback has answered.
     */
    private int answers;

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(0, "mm", Collections.singletonMap(PAY_HOST, "127.0.0.1"));
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("NET_TYPE", "4net");
        // SG_SERVER_URL feeds BaseChannelSdk's /config and /login posts and HOUYI_SERVER_URL is
        // what HouyiServerManager gives as the HTTP-DNS server, so both go to the same local
        // server.
        meta.putString("SG_SERVER_URL", server.url());
        meta.putString("HOUYI_SERVER_URL", server.url());
        // Each ad name gets two keys, for example banners_24 = app-banners_24 and banners_24_AdsID
        // = pos-banners_24, readable through SGAdsProxy.getString.
        for (String ad : new String[]{"banners_24", "inters_24", "videos_24"}) {
            meta.putString(ad, "app-" + ad);
            meta.putString(ad + "_AdsID", "pos-" + ad);
        }
        // DeviceUtil.getAppMetaData reads metaData from getApplicationInfo, so it is written into
        // the package manager's own package info, and this must happen before sdk.init reads
        // SG_SERVER_URL.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // channel: init, login, two pays, exit, onDestroy
        ChannelSdk sdk = ChannelSdk.getInstance();
        sdk.init(activity, new KJSONObject("{urlNickname:'demo', uc:{gameid:654321},"
                + " mm:{appid:'300008', appkey:'K300008'},"
                + " payData:{coin60:{name:'60 coins', price:'600', mm:{paycode:'30000801'}, migu:{paycode:'M0601'}},"
                + " coin300:{name:'300 coins', price:'3000', mm:{paycode:'30000802'}}}}"));
        // The config comes back through Volley, which delivers on the main thread, so await keeps
        // idling the looper until SGProxy holds it; if the fetch fails it stays null and the next
        // line throws once the wait runs out.
        await(() -> SGProxy.getInstance().getVoSdkServerConfig(activity) != null);
        print("init: server config nChangeYd=" + SGProxy.getInstance().getVoSdkServerConfig(activity).getnChangeYd());
        // Moves the main looper's clock on by one second so tasks posted with a delay during init
        // run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // SGProxy drops login results while no listener is set, so this must come before login.
        SGProxy.getInstance().setLoginListener(new ILoginListener() {
            public void onLoginSuccess(UserInfos user, Map<String, String> params) {
                print("login: success userId=" + user.getUserId() + " token=" + user.getToken());
            }

            public void onLoginFail(int code, String msg, Map<String, String> params) {
                print("login: fail code=" + code + " msg=" + msg);
            }
        });
        awaitAnswer(() -> sdk.login(activity, new HashMap<String, String>()));

        IPayCallBack payCallBack = new IPayCallBack() {
            public void onSuccess(int code, String msg, PayParams p) {
                print("pay: onSuccess code=" + code + " " + describe(p));
            }

            public void onFail(int code, String msg, PayParams p) {
                print("pay: onFail code=" + code + " msg=" + msg + " " + describe(p));
            }
        };
        PayParams pay = new PayParams();
        pay.setProductId("coin60");
        pay.setPrice("600");
        awaitAnswer(() -> sdk.pay(activity, pay, payCallBack));
        // payData prices coin300 at '3000', while this request sends an empty price.
        PayParams emptyPrice = new PayParams();
        emptyPrice.setProductId("coin300");
        emptyPrice.setPrice("");
        awaitAnswer(() -> sdk.pay(activity, emptyPrice, payCallBack));
        // The order events are printed only once at least six are recorded, or after the ten
        // second limit.
        await(() -> server.orders.size() >= 6);
        for (Map<String, String> order : server.orders) {
            print("order event at " + order.get("path") + ": status=" + order.get("status")
                    + " order_id=" + order.get("order_id") + " price=" + order.get("price"));
        }

        IExitListener exitListener = data -> print("exit: onExit " + data);
        sdk.exit(activity, null, exitListener);
        // Exit answers with a dialog rather than the listener, so the test waits for ShadowDialog
        // to see one before pressing its positive button.
        await(() -> ShadowDialog.getLatestDialog() != null);
        print("exit: China Mobile dialog open, the user presses Exit");
        awaitAnswer(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick());

        sdk.onDestroy();
        // The looper is idled after this exit so any posted callback runs, then the growth of
        // answers is printed.
        int before = answers;
        sdk.exit(activity, null, exitListener);
        shadowOf(Looper.getMainLooper()).idle();
        print("onDestroy: an exit after it reached " + (answers - before) + " listener(s)");

        // ads
        SGAdsProxy.getInstance().init(activity);
        UCOfficialBannersAdsPlugin banner = new UCOfficialBannersAdsPlugin();
        banner.initPluginInActivity(adsListener("banner"));
        // Runs callbacks posted during init so onPrepared can arrive before showAds.
        shadowOf(Looper.getMainLooper()).idle();
        banner.showAds();
        banner.onDestroy();
        UCOfficialInterstitialAdsPlugin inters = new UCOfficialInterstitialAdsPlugin();
        inters.initPluginInActivity(adsListener("interstitial"));
        // Kept by SGAdsPluginAdapter for one show only: getOneAnalyseData removes it as it returns
        // it.
        inters.setOneAnalyseData(AnalyseConstant.SENCES_NAME, "level_end");
        inters.showAds();
        shadowOf(Looper.getMainLooper()).idle();
        UCOfficialMediaAdsPlugin video = new UCOfficialMediaAdsPlugin();
        video.initPluginInActivity(adsListener("video"));
        shadowOf(Looper.getMainLooper()).idle();
        print("video: isAdsPrepared=" + video.isAdsPrepared());
        video.showAds();
        shadowOf(Looper.getMainLooper()).idle();

        // HTTP with HTTP-DNS fallback
        DnsManager dns = DnsManager.getInstance(app);
        print("dns: getSuitableDnsIp(" + PAY_HOST + ")=" + dns.getSuitableDnsIp(PAY_HOST));
        HttpConnection http = new HttpConnection(activity);
        http.setStateListener((state, host, ip, error, extra) -> print("http: state " + state + (ip.isEmpty() ? "" : " ip=" + ip)));
        String url = server.url().replace("127.0.0.1", PAY_HOST) + "/pay";
        // Two posts, request=1 then request=2, each printing the body decoded as UTF-8 and the
        // last HTTP status.
        for (int i = 1; i <= 2; i++) {
            byte[] body = http.getBodyStrByPostEx(url, Collections.singletonMap("request", String.valueOf(i)), new UCDNSLog());
            print("http: answer " + new String(body, StandardCharsets.UTF_8) + " status=" + http.getRespCode());
        }
        server.stop();
    }

    /**
     * Prefixes every event with the plugin's name, e.g. "banner: onPrepared", and counts it
     * through print.
     */
    private SGAdsListener adsListener(final String name) {
        return new SGAdsListener() {
            public void onPrepared() {
                print(name + ": onPrepared");
            }

            public void onPreparedFailed(int errorCode) {
                print(name + ": onPreparedFailed " + errorCode);
            }

            public void onExposure() {
                print(name + ": onExposure");
            }

            public void onClicked() {
                print(name + ": onClicked");
            }

            public void onClosed() {
                print(name + ": onClosed");
            }

            public void onIncentived() {
                print(name + ": onIncentived");
            }
        };
    }

    private static String describe(PayParams p) {
        return "product=" + p.getProductId() + " name=" + p.getProductName() + " price=" + p.getPrice()
                + " order=" + p.getSdkOrderId() + " notify=" + p.getPayNotifyUrl();
    }

    /**
     * Every answer goes through here, so the counter grows by one per printed line.
     */
    private void print(String line) {
        answers++;
        System.out.println(line);
    }

    /** Runs the call, then waits until an answer to it has been printed. */
    private void awaitAnswer(Runnable call) throws InterruptedException {
        // Taken before the call so an answer given synchronously inside it still counts.
        int before = answers;
        call.run();
        await(() -> answers > before);
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // When the ten second deadline passes, await returns without error and the caller simply
        // finds the condition unmet.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Robolectric's main looper runs posted tasks only when idled, so Volley answers and
            // Handler posts are delivered here.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads such as Volley's network dispatchers time to work between
            // checks.
            Thread.sleep(10);
        }
    }
}
