package com.ixderia.sdk.ads.plugin;

import com.ixderia.sdk.ads.listener.SGAdsListener;

public abstract class SGMediaAdsPluginAdapter extends SGAdsPluginAdapter {
    public abstract boolean isSupportMethod(String methodName);

    public abstract void initPluginInApplication(SGAdsListener sgAdsListener);

    public abstract void initPluginInActivity(SGAdsListener listener);

    public abstract void onDestroy();

    public abstract boolean isAdsPrepared();

    public abstract void loadAds();

    public abstract String showAds();
}
