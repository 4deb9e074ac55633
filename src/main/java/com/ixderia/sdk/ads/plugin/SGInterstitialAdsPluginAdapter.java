/*
 * Adds onBackPressed to the common ad plugin operations.
 */
package com.ixderia.sdk.ads.plugin;

public abstract class SGInterstitialAdsPluginAdapter extends SGAdsPluginAdapter {
    public abstract boolean onBackPressed();
}
