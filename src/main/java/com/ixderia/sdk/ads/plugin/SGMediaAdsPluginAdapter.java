/*
 * Names the video ad kind, with only the common operations.
 */
package com.ixderia.sdk.ads.plugin;

public abstract class SGMediaAdsPluginAdapter extends SGAdsPluginAdapter {
}
