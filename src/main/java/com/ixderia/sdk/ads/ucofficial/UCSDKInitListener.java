/*
 * Callback fired when an SDK reports successful initialisation.
 */
package com.ixderia.sdk.ads.ucofficial;

public interface UCSDKInitListener {
    void initSuccessCallBack();
}
