/*
 * Shows a banner ad in its own window, pinned to the bottom centre of the current activity.
 * Activity setup stores the host listener and calls loadAd. loadAd builds a fresh container,
 * attaches it through the window manager and asks the SDK to load an ad into it. The SDK listener
 * keeps the controller once the ad is ready and passes events on to the host. showAds displays a
 * ready ad or starts a new load, hideAds and the close callback only hide the container, and
 * onDestroy removes the container from the window and closes the controller.
 */
package com.ixderia.sdk.ads.ucofficial;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGABannerController;
import cn.sirius.nga.properties.NGABannerListener;
import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAdController;

import com.ixderia.sdk.ads.listener.SGAdsListener;
import com.ixderia.sdk.ads.plugin.SGBannerAdsPluginAdapter;
import com.ixderia.sdk.ads.proxy.SGAdsProxy;
import com.ixderia.sdk.ads.struct.AnalyseConstant;
import com.ixderia.sdk.ads.util.Arrays;
import com.ixderia.sgsdkproject.sgtool.SGLog;

public class UCOfficialBannersAdsPlugin extends SGBannerAdsPluginAdapter {

    /**
     * Method names the host may call on this plugin, answered through isSupportMethod.
     */
    private String[] supportedMethods = new String[]{"initBanner", "loadBanner", "showBanner", "hideBanner", "onDestroy"};

    private SGAdsListener       sgAdsListener;
    private NGABannerController mController;
    // 装载广告容器的窗口管理器
    private ViewManager         mWindowManager;
    private RelativeLayout      mBannerContainer;
    // 广告属性对象
    private NGABannerProperties mProperties;
    private String              mAppId;
    private String              mPosId;

    private NGABannerListener mAdListener = new NGABannerListener() {
        /***
         * 广告准备完成
         */
        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            // Kept until the ad is closed or the plugin is destroyed; showAds uses a non-null
            // controller to choose between showing and reloading.
            mController = (NGABannerController) controller;
            sgAdsListener.onPrepared();
        }

        /***
         * 广告展现
         */
        @Override
        public void onShowAd() {
            sgAdsListener.onExposure();
            // A banner reports an incentive on every display, together with the exposure.
            sgAdsListener.onIncentived();
        }

        /***
         * 广告点击
         */
        @Override
        public void onClickAd() {
            sgAdsListener.onClicked();
        }

        /***
         * 广告被关闭
         */
        @Override
        public void onCloseAd() {
            // Clearing the controller makes the next showAds reload instead of show; the container
            // stays attached to the window, only hidden.
            mController = null;
            mBannerContainer.setVisibility(View.GONE);
        }

        /***
         * 广告填充异常，以及展示异常
         */
        @Override
        public void onErrorAd(int errcode, String message) {
            sgAdsListener.onPreparedFailed(errcode);
        }

        @Override
        public void onRequestAd() {
        }
    };

    public UCOfficialBannersAdsPlugin() {
        // A missing app id or position id falls back to "0" and is logged, so the ad request still
        // runs with that value.
        mAppId = SGAdsProxy.getInstance().getString("banners_24");
        if (mAppId == null) {
            mAppId = "0";
            SGLog.e(AnalyseConstant.SGADSLOGTAG, "UCOfficialBannersAdsPlugin::UCOfficialBannersAdsPlugin() , mAppId is null");
        }

        mPosId = SGAdsProxy.getInstance().getString("banners_24_AdsID");
        if (mPosId == null) {
            mPosId = "0";
            SGLog.e(AnalyseConstant.SGADSLOGTAG, "UCOfficialBannersAdsPlugin::UCOfficialBannersAdsPlugin() , mPosId is null");
        }

        // Registering "banners" does not change the shared list, which records only "inters" and
        // "videos".
        UCAdsTools.getInstance().addConfigPlugin("banners");
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void onDestroy() {
        if (mWindowManager != null) {
            mWindowManager.removeView(mBannerContainer);
            mWindowManager = null;
        }

        if (mController != null) {
            mController.closeAd();
            mController = null;
        }
    }

    @Override
    public void initPluginInApplication(SGAdsListener sgAdsListener) {

    }

    @Override
    public void initPluginInActivity(SGAdsListener sgAdsListener) {
        this.sgAdsListener = sgAdsListener;
        loadAd();
    }

    @Override
    public void loadAds() {

    }

    @Override
    public boolean isAdsPrepared() {
        // Always reports ready, because showAds itself starts a load when no ad is ready.
        return true;
    }

    @Override
    public String showAds() {
        if (mController != null) {
            mController.showAd();
            mBannerContainer.setVisibility(View.VISIBLE);
        } else {
            // With no ready ad, this replaces the container and sends a new request; the call
            // returns before any ad is ready.
            loadAd();
        }
        return "";
    }

    @Override
    public void hideAds() {
        mBannerContainer.setVisibility(View.GONE);
    }

    /***
     * 重新创建广告容器并加到窗口底部，然后加载广告
     */
    private void loadAd() {
        // The old container is detached before a new one is created, so repeated loads leave only
        // one banner window in place.
        if (mBannerContainer != null && mBannerContainer.getParent() != null) {
            mWindowManager.removeView(mBannerContainer);
        }

        mBannerContainer = new RelativeLayout(SGAdsProxy.getInstance().getActivity());
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The window is not focusable, so key input keeps going to the activity's own window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowManager = (WindowManager) SGAdsProxy.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mBannerContainer, layoutParams);

        mProperties = new NGABannerProperties(SGAdsProxy.getInstance().getActivity(), mAppId, mPosId, mBannerContainer); // 初始化广告属性对象
        mProperties.setListener(mAdListener); // 为mProperties添加广告的事件监听器
        NGASDKFactory.getNGASDK().loadAd(mProperties);
        // The new container is made visible before the SDK reports the ad ready.
        mBannerContainer.setVisibility(View.VISIBLE);
    }

    private void closeAd() {
        if (mController != null) {
            mBannerContainer.setVisibility(View.GONE);
            mController.closeAd();
        }
    }
}
