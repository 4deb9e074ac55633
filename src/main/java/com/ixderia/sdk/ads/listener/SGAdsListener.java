package com.ixderia.sdk.ads.listener;

/**
 * The game's listener for one ad plugin.
 */
public interface SGAdsListener {
    void onPrepared();

    void onPreparedFailed(int errorCode);

    void onExposure();

    void onClicked();

    void onClosed();

    void onIncentived();
}
