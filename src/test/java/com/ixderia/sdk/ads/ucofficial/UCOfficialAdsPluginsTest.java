/*
 * Drives the banner, interstitial and video ad plugins under Robolectric, with the ad ids set as
 * meta-data by start, and checks the SGAdsListener calls, windows and log lines each one produces.
 * listener records each callback as a word in calls, and takeCalls idles the host first so queued
 * callbacks arrive before the list is read. Each start also clears UCAdsTools' ad SDK state, and a
 * test can restart with fewer ids to see a plugin without its configuration.
 */
package com.ixderia.sdk.ads.ucofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.sirius.nga.properties.NGAdController;

import com.ixderia.sdk.ads.listener.SGAdsListener;
import com.ixderia.sdk.ads.proxy.SGAdsProxy;
import com.ixderia.sdk.ads.struct.AnalyseConstant;
import com.ixderia.sdk.ads.struct.NetworkConstants;
import com.ixnora.testing.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UCOfficialAdsPluginsTest {
    /**
     * Filled by listener and read and emptied by takeCalls.
     */
    private final List<String> calls = new ArrayList<String>();
    private Activity activity;

    private final SGAdsListener listener = new SGAdsListener() {
        public void onPrepared() {
            calls.add("prepared");
        }

        public void onPreparedFailed(int errorCode) {
            calls.add("failed " + errorCode);
        }

        public void onExposure() {
            calls.add("exposure");
        }

        public void onClicked() {
            calls.add("clicked");
        }

        public void onClosed() {
            calls.add("closed");
        }

        public void onIncentived() {
            calls.add("incentived");
        }
    };

    @Before
    public void setUp() {
        // All three ad types are configured unless a test restarts with fewer.
        start("banners_24", "inters_24", "videos_24");
    }

    /** The game's start with these ad ids set (each id and its _AdsID). */
    private void start(String... adIds) {
        Bundle meta = new Bundle();
        for (String id : adIds) {
            // Each id gets an app value and a position under id_AdsID, e.g. banners_24 →
            // app-banners_24 and banners_24_AdsID → pos-banners_24.
            meta.putString(id, "app-" + id);
            meta.putString(id + "_AdsID", "pos-" + id);
        }
        GameHost.setMetaData(meta);
        activity = GameHost.activity();
        // Initialises SGAdsProxy with the new activity, then clears UCAdsTools' ad SDK so the
        // restart does not inherit it.
        SGAdsProxy.getInstance().init(activity);
        UCAdsTools.getInstance().clearUCAdsSDK();
    }

    private List<String> takeCalls() {
        // Idles first so that posted callbacks run before the copy.
        GameHost.idle();
        List<String> taken = new ArrayList<String>(calls);
        calls.clear();
        return taken;
    }

    private List<View> windows() {
        // Robolectric's window manager shadow lists every view added as a window, which is how the
        // banner's container is found.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static String adsLog() {
        // Everything logged under the ads tag, as one string to search.
        return ShadowLog.getLogsForTag(AnalyseConstant.SGADSLOGTAG).toString();
    }

    @Test
    public void bannerShowsInItsOwnBottomWindowUntilTheUserClosesIt() {
        UCOfficialBannersAdsPlugin banner = new UCOfficialBannersAdsPlugin();
        // Init loads the banner and adds its container as the newest window, with bottom-center
        // gravity.
        banner.initPluginInActivity(listener);
        assertEquals(List.of("prepared"), takeCalls());
        ViewGroup container = (ViewGroup) windows().get(windows().size() - 1);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((WindowManager.LayoutParams) container.getLayoutParams()).gravity);

        banner.showAds();
        // Each show reports exposure and incentived; hide only sets the container GONE, so a later
        // show makes it VISIBLE again without reloading.
        assertEquals(List.of("exposure", "incentived"), takeCalls());
        assertEquals(1, container.getChildCount());
        banner.hideAds();
        assertEquals(View.GONE, container.getVisibility());
        banner.showAds();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(List.of("exposure", "incentived"), takeCalls());

        // Clicking the banner view closes it and hides the container; the next show then yields
        // only prepared, a fresh load, and no exposure.
        container.getChildAt(0).performClick();
        assertEquals(View.GONE, container.getVisibility());
        banner.showAds();
        assertEquals("a closed banner loads anew", List.of("prepared"), takeCalls());
        // Destroying twice does not throw, and the container window is removed.
        banner.onDestroy();
        banner.onDestroy();
        assertFalse(windows().contains(container));
    }

    @Test
    public void interstitialLoadsOnShowAndReportsOneExposurePerReadyAd() throws Exception {
        UCOfficialInterstitialAdsPlugin inters = new UCOfficialInterstitialAdsPlugin();
        inters.initPluginInActivity(listener);
        GameHost.idle();
        assertTrue(UCAdsTools.getInstance().getInitStatus());

        // The scene name set here shows up in the SHOW_ADS log line as one={scene_name=level_end}.
        inters.setOneAnalyseData(AnalyseConstant.SENCES_NAME, "level_end");
        // showAds starts the load and logs PLAY_ADS_BEGIN before any ad is ready.
        inters.showAds();
        assertTrue(adsLog().contains(AnalyseConstant.PLAY_ADS_BEGIN));
        assertTrue(adsLog().contains(AnalyseConstant.SHOW_ADS + " (" + AnalyseConstant.UEMNG_SHOWADS + ") one={scene_name=level_end}"));
        // Runs one queued main-thread task, then shows the ad through the plugin's private
        // mController read by reflection; the calls are prepared, exposure, closed and incentived.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Field controller = UCOfficialInterstitialAdsPlugin.class.getDeclaredField("mController");
        controller.setAccessible(true);
        ((NGAdController) controller.get(inters)).showAd();
        assertEquals(List.of("prepared", "exposure", "closed", "incentived"), takeCalls());

        // After a restart with only a banner id, an interstitial without an inters_24 id reports
        // failed 40001 on show.
        start("banners_24");
        new UCOfficialInterstitialAdsPlugin().initPluginInActivity(listener);
        inters = new UCOfficialInterstitialAdsPlugin();
        inters.initPluginInActivity(listener);
        inters.showAds();
        assertEquals(List.of("failed 40001"), takeCalls());
    }

    @Test
    public void videoPreloadsAfterInitAndReloadsAfterEachClose() {
        UCOfficialMediaAdsPlugin video = new UCOfficialMediaAdsPlugin();
        video.initPluginInActivity(listener);
        // Init preloads the video: prepared arrives and isAdsPrepared is true.
        assertEquals(List.of("prepared"), takeCalls());
        assertTrue(video.isAdsPrepared());

        video.showAds();
        assertTrue(adsLog().contains(AnalyseConstant.SHOW_ADS));
        // isAdsPrepared turns false at once on show, before any callback has been idled in.
        assertFalse("a shown video is no longer cached", video.isAdsPrepared());
        // The recorded order is exposure, incentived and closed, then prepared twice after the
        // close.
        assertEquals(List.of("exposure", "incentived", "closed", "prepared", "prepared"), takeCalls());
    }

    @Test
    public void videoLoadsNothingBeforeOrWithoutASuccessfulInit() {
        UCOfficialMediaAdsPlugin video = new UCOfficialMediaAdsPlugin();
        video.initPluginInActivity(listener);
        // loadAds right after init, before the init's success is idled in, loads nothing and adds
        // no call.
        video.loadAds();
        assertFalse(video.isAdsPrepared());
        assertEquals("only the load of the init's success", List.of("prepared"), takeCalls());

        // Without videos_24 the init brings no prepared, and even after idling, loadAds gives no
        // calls and nothing prepared.
        start("inters_24");
        video = new UCOfficialMediaAdsPlugin();
        video.initPluginInActivity(listener);
        GameHost.idle();
        video.loadAds();
        assertFalse(video.isAdsPrepared());
        assertEquals(List.of(), takeCalls());
    }

    @Test
    public void onceTheVideoIsConfiguredOnlyItInitialisesTheAdSdk() {
        // Only constructed here; after that the interstitial's init leaves the ad SDK
        // uninitialised, and it is the video's init that sets it.
        UCOfficialMediaAdsPlugin video = new UCOfficialMediaAdsPlugin();
        new UCOfficialInterstitialAdsPlugin().initPluginInActivity(listener);
        GameHost.idle();
        assertFalse(UCAdsTools.getInstance().getInitStatus());
        video.initPluginInActivity(listener);
        GameHost.idle();
        assertTrue(UCAdsTools.getInstance().getInitStatus());
    }

    @Test
    public void ipTaobaoUrlIsHttpsOnlyForTheGoogleChannel() {
        // The same Bundle is changed after setMetaData, and each getIpTaobaoUrl call sees the
        // change.
        Bundle meta = new Bundle();
        GameHost.setMetaData(meta);
        assertTrue(NetworkConstants.getIpTaobaoUrl(activity).startsWith("http:"));
        // Matching is case-sensitive: "Google" keeps http, and only "google" gives https.
        meta.putString("IXDERIA_CHANNEL", "Google");
        assertTrue(NetworkConstants.getIpTaobaoUrl(activity).startsWith("http:"));
        meta.putString("IXDERIA_CHANNEL", "google");
        assertTrue(NetworkConstants.getIpTaobaoUrl(activity).startsWith("https:"));
    }
}
