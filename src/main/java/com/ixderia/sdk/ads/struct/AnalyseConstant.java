package com.ixderia.sdk.ads.struct;

/**
 * Names of the ad analytics: events, their data keys, and the log tag.
 */
public class AnalyseConstant {
    public static final String SGADSLOGTAG = "SGAds";

    public static final String PLAY_ADS_BEGIN = "play_ads_begin";
    public static final String UMENG_PLAYADSBEGIN = "umeng_play_ads_begin";
    public static final String SHOW_ADS = "show_ads";
    public static final String UEMNG_SHOWADS = "umeng_show_ads";

    public static final String ADS_NETTYPE = "ads_nettype";
    public static final String ADS_TYPENAME = "ads_typename";
    public static final String SENCES_NAME = "scene_name";
}
