package com.ixderia.sdk.ads.plugin;

import com.ixderia.sdk.ads.listener.SGAdsListener;

public abstract class SGInterstitialAdsPluginAdapter extends SGAdsPluginAdapter {
    public abstract boolean isSupportMethod(String methodName);

    public abstract void initPluginInActivity(SGAdsListener listener);

    public abstract void initPluginInApplication(SGAdsListener listener);

    public abstract boolean onBackPressed();

    public abstract void onDestroy();

    public abstract void loadAds();

    public abstract String showAds();

    public abstract boolean isAdsPrepared();
}
