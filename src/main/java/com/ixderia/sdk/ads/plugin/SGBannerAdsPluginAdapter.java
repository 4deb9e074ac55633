/*
 * Adds hideAds to the common ad plugin operations.
 */
package com.ixderia.sdk.ads.plugin;

public abstract class SGBannerAdsPluginAdapter extends SGAdsPluginAdapter {
    public abstract void hideAds();
}
