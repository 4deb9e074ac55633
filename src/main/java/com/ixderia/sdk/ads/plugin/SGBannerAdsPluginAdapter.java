package com.ixderia.sdk.ads.plugin;

import com.ixderia.sdk.ads.listener.SGAdsListener;

public abstract class SGBannerAdsPluginAdapter extends SGAdsPluginAdapter {
    public abstract boolean isSupportMethod(String methodName);

    public abstract void onDestroy();

    public abstract void initPluginInApplication(SGAdsListener sgAdsListener);

    public abstract void initPluginInActivity(SGAdsListener sgAdsListener);

    public abstract void loadAds();

    public abstract boolean isAdsPrepared();

    public abstract String showAds();

    public abstract void hideAds();
}
