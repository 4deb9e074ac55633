/*
 * Loads rewarded video ads ahead of time and plays one on request. Activity setup asks the shared
 * helper to start the SDK, passing a callback that begins the first load. It also builds the
 * listener that keeps the ready controller and passes events on to the host. loadAds does nothing
 * until the helper reports a successful init. isAdsPrepared checks for a cached ad and otherwise
 * starts a load, showAds plays only a ready ad, and every close starts the next load.
 */
package com.ixderia.sdk.ads.ucofficial;

import android.app.Activity;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.ixderia.sdk.ads.listener.SGAdsListener;
import com.ixderia.sdk.ads.plugin.SGMediaAdsPluginAdapter;
import com.ixderia.sdk.ads.proxy.SGAdsProxy;
import com.ixderia.sdk.ads.struct.AnalyseConstant;
import com.ixderia.sdk.ads.util.Arrays;
import com.ixderia.sgsdkproject.sgtool.SGLog;

import java.util.HashMap;
import java.util.Map;

public class UCOfficialMediaAdsPlugin extends SGMediaAdsPluginAdapter {
    private String[] supportedMethods = new String[]{"initAds", "isAdsPrepared", "loadAds", "showAds", "onDestroy"};

    private Activity mActivity;
    private String mUCAdsAppId;
    private String mUCMediaPosId;
    private NGAVideoListener mAdListener;
    private NGAVideoController mController;
    private NGAVideoProperties mNGAVideoProperties;

    public UCOfficialMediaAdsPlugin() {
        // The activity is taken once here and reused by every later load.
        mActivity = SGAdsProxy.getInstance().getActivity();
        mUCAdsAppId = SGAdsProxy.getInstance().getString("videos_24");
        if (mUCAdsAppId == null) {
            mUCAdsAppId = "0";
            SGLog.e(AnalyseConstant.SGADSLOGTAG, "UCOfficialMediaAdsPlugin::UCOfficialMediaAdsPlugin() , mUCAdsAppId is null");
        }

        mUCMediaPosId = SGAdsProxy.getInstance().getString("videos_24_AdsID");
        if (mUCMediaPosId == null) {
            mUCMediaPosId = "0";
            SGLog.e(AnalyseConstant.SGADSLOGTAG, "UCOfficialMediaAdsPlugin::UCOfficialMediaAdsPlugin() , mUCMediaPosId is null");
        }

        UCAdsTools.getInstance().addConfigPlugin("videos");
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void initPluginInApplication(final SGAdsListener sgAdsListener) {

    }

    @Override
    public void initPluginInActivity(final SGAdsListener listener) {
        // Because this plugin registers "videos", this is the init call the helper lets through.
        UCAdsTools.getInstance().initUCAdsSDK(mActivity, mUCAdsAppId, "videos", new UCSDKInitListener() {
            @Override
            public void initSuccessCallBack() {
                // The first load happens here, since any earlier loadAds call returned while init
                // was still pending.
                loadAds();
            }
        });

        mAdListener = new NGAVideoListener() {

            @Override
            public void onShowAd() {
                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialMediaAdsPlugin::onShowAd()");
                listener.onExposure();
            }

            @Override
            public void onRequestAd() {
                Map<String, String> mapData = new HashMap<>();
                mapData.put(AnalyseConstant.ADS_NETTYPE, "24");
                mapData.put(AnalyseConstant.ADS_TYPENAME, "videos");
                // The play-begin analytics event is sent when the SDK starts a request, not when
                // showAds is called.
                SGAdsProxy.getInstance().reportAnalyse(AnalyseConstant.PLAY_ADS_BEGIN, AnalyseConstant.UMENG_PLAYADSBEGIN, null, mapData);
                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialMediaAdsPlugin::onRequestAd()");
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T controller) {
                mController = (NGAVideoController) controller;
                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialMediaAdsPlugin::onReadyAd()");
                listener.onPrepared();
            }

            @Override
            public void onErrorAd(int errCode, String message) {
                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialMediaAdsPlugin::onErrorAd() , errcode is " + errCode + " , message is " + message);
                listener.onPreparedFailed(errCode);
            }

            @Override
            public void onCloseAd() {
                // Clearing the controller makes isAdsPrepared false until the reload below
                // delivers a new ad.
                mController = null;
                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialMediaAdsPlugin::onCloseAd()");
                listener.onClosed();
                loadAds();
            }

            @Override
            public void onClickAd() {
                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialMediaAdsPlugin::onClickAd()");
                listener.onClicked();

            }

            @Override
            public void onCompletedAd() {
                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCOfficialMediaAdsPlugin::onCompletedAd()");
                // The reward is reported only from the completion callback, not from close.
                listener.onIncentived();
            }
        };
    }

    @Override
    public void onDestroy() {
        if (mController != null) {
            mController.destroyAd();
            mController = null;
        }
    }

    @Override
    public boolean isAdsPrepared() {
        // Ready only when a controller is held and it reports a cached ad; right after a close the
        // controller is null, so this starts a load and returns false.
        if (mController != null) {
            if (mController.hasCacheAd()) {
                return true;
            }
        }
        loadAds();
        return false;
    }

    @Override
    public void loadAds() {
        // Skips the request until init has succeeded; the success callback set up in
        // initPluginInActivity calls this again.
        if ( !UCAdsTools.getInstance().getInitStatus() ) {
            return;
        }

        // A new properties object, with the listener attached, is built for every request.
        mNGAVideoProperties = new NGAVideoProperties(mActivity, mUCAdsAppId, mUCMediaPosId);
        mNGAVideoProperties.setListener(mAdListener);
        NGASDKFactory.getNGASDK().loadAd(mNGAVideoProperties);
    }

    @Override
    public String showAds() {
        // With no ready ad, nothing plays and no show event is reported; null is returned either
        // way.
        if (mController != null) {
            mController.showAd();

            Map<String, String> mapData = new HashMap<>();
            mapData.put(AnalyseConstant.ADS_NETTYPE, "24");
            mapData.put(AnalyseConstant.ADS_TYPENAME, "videos");
            SGAdsProxy.getInstance().reportAnalyse(AnalyseConstant.SHOW_ADS, AnalyseConstant.UEMNG_SHOWADS, getOneAnalyseData(AnalyseConstant.SENCES_NAME), mapData);
        }

        return null;
    }

}
