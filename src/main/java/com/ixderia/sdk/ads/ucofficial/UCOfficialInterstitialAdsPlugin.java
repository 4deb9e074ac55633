/*
 * Shows an interstitial ad by loading it on demand and displaying it as soon as the SDK reports it
 * ready. Activity setup asks the shared helper to start the SDK and builds the SDK listener that
 * passes events on to the host's listener. showAds reports two analytics events, then requests an
 * ad with that listener. onReadyAd shows the ad straight away, onCloseAd reports close and
 * incentive, and onDestroy cancels and closes any controller still held.
 */
package com.ixderia.sdk.ads.ucofficial;

import android.app.Activity;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAdController;

import com.ixderia.sdk.ads.listener.SGAdsListener;
import com.ixderia.sdk.ads.plugin.SGInterstitialAdsPluginAdapter;
import com.ixderia.sdk.ads.proxy.SGAdsProxy;
import com.ixderia.sdk.ads.struct.AnalyseConstant;
import com.ixderia.sdk.ads.util.Arrays;
import com.ixderia.sgsdkproject.sgtool.SGLog;

import java.util.HashMap;
import java.util.Map;

public class UCOfficialInterstitialAdsPlugin extends SGInterstitialAdsPluginAdapter {

    private String[] supportedMethods = new String[]{"initAds", "loadAds", "showAds", "hideAds", "onDestroy", "onBackPressed"};
    /**
     * Set when an ad becomes ready and cleared on its first show callback, so each loaded ad
     * reports exposure once.
     */
    private boolean bReportShowAd = false;

    private Activity mActivity;
    private String mUCAdsAppId;
    private String mUCIntersAdsId;
    private NGAInsertListener mUCAdsListener;
    private NGAInsertController mController;
    private NGAInsertProperties mProperties;

    public UCOfficialInterstitialAdsPlugin() {
        mActivity = SGAdsProxy.getInstance().getActivity();
        mUCAdsAppId = SGAdsProxy.getInstance().getString("inters_24");
        if( mUCAdsAppId == null ) {
            mUCAdsAppId = "0";
            SGLog.e(AnalyseConstant.SGADSLOGTAG, "UCOfficialInterstitialAdsPlugin::UCOfficialInterstitialAdsPlugin() , mUCAdsAppId is null");
        }

        mUCIntersAdsId = SGAdsProxy.getInstance().getString("inters_24_AdsID");
        if( mUCIntersAdsId == null ) {
            mUCIntersAdsId = "0";
            SGLog.e(AnalyseConstant.SGADSLOGTAG, "UCOfficialInterstitialAdsPlugin::UCOfficialInterstitialAdsPlugin() , mUCIntersAdsId is null");
        }
        UCAdsTools.getInstance().addConfigPlugin("inters");
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void initPluginInActivity(final SGAdsListener listener) {

        // No init callback is passed here, and the helper skips this call entirely once the video
        // plugin has registered, leaving SDK setup to that plugin.
        UCAdsTools.getInstance().initUCAdsSDK(mActivity, mUCAdsAppId, "inters", null);

        mUCAdsListener = new NGAInsertListener() {

            @Override
            public void onShowAd() {
                if( bReportShowAd ) {
                    bReportShowAd = false;
                    // Later onShowAd calls for the same ad find the flag cleared and only log.
                    listener.onExposure();
                }

                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialInterstitialAdsPlugin::onShowAd()");
            }

            @Override
            public void onRequestAd() {
                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialInterstitialAdsPlugin::onRequestAd()");
            }

            @Override
            public void onReadyAd(NGAdController controller) {
                bReportShowAd = true;
                listener.onPrepared();

                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialInterstitialAdsPlugin::onReadyAd()");
                mController = (NGAInsertController) controller;
                // The ad is shown as soon as it is ready, which is why showAds only has to start a
                // load.
                mController.showAd();
            }

            @Override
            public void onCloseAd() {
                mController = null;

                listener.onClosed();
                // Closing an interstitial counts as earning the incentive.
                listener.onIncentived();

                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialInterstitialAdsPlugin::onCloseAd()");
            }

            @Override
            public void onClickAd() {
                listener.onClicked();

                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialInterstitialAdsPlugin::onClickAd()");
            }

            @Override
            public void onErrorAd(int errCode, String message) {
                listener.onPreparedFailed(errCode);

                SGLog.e(AnalyseConstant.SGADSLOGTAG, "UCOfficialInterstitialAdsPlugin::onErrorAd() , errorCode:" + errCode + ", message:" + message);
            }
        };
    }

    @Override
    public void initPluginInApplication(final SGAdsListener listener) {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back-key handling to the host.
        return false;
    }

    @Override
    public void onDestroy() {
        if( mController != null ) {
            mController.cancelAd();
            mController.closeAd();
            mController = null;
        }
    }

    @Override
    public void loadAds() {

    }

    @Override
    public String showAds() {

        Map<String, String> mapData1 = new HashMap<>();
        // Both analytics events carry network type "24" and type name "inters", each in its own
        // map.
        mapData1.put(AnalyseConstant.ADS_NETTYPE, "24");
        mapData1.put(AnalyseConstant.ADS_TYPENAME, "inters");

        SGAdsProxy.getInstance().reportAnalyse(AnalyseConstant.PLAY_ADS_BEGIN, AnalyseConstant.UMENG_PLAYADSBEGIN, null, mapData1);

        Map<String, String> mapData2 = new HashMap<>();
        mapData2.put(AnalyseConstant.ADS_NETTYPE, "24");
        mapData2.put(AnalyseConstant.ADS_TYPENAME, "inters");

        SGAdsProxy.getInstance().reportAnalyse(AnalyseConstant.SHOW_ADS, AnalyseConstant.UEMNG_SHOWADS, getOneAnalyseData(AnalyseConstant.SENCES_NAME), mapData2);

        // the ad is shown as soon as it is ready, see onReadyAd
        mActivity = SGAdsProxy.getInstance().getActivity();
        // Unlike the banner, no container view is passed; missing app and position ids have
        // already been set to "0" in the constructor.
        mProperties = new NGAInsertProperties(mActivity, mUCAdsAppId, mUCIntersAdsId, null);
        mProperties.setListener(mUCAdsListener);
        NGASDKFactory.getNGASDK().loadAd(mProperties);

        // Returns null, so callers get no result string from this plugin.
        return null;
    }

    @Override
    public boolean isAdsPrepared() {
        // Always true, because showAds loads and shows in one step.
        return true;
    }

}
