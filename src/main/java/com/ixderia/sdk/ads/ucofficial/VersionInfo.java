/*
 * Holds this plugin's version string and update-time string as public fields.
 */
package com.ixderia.sdk.ads.ucofficial;

public class VersionInfo {
    public String mVersion    = "2.5.40";
    public String mUpdateTime = "2019-3-8";
}
