package com.ixderia.sdk.ads.plugin;

import com.ixderia.sdk.ads.listener.SGAdsListener;

import java.util.HashMap;
import java.util.Map;

/**
 * What every ad plugin does, and the analytics values that the game gives for its next show.
 */
public abstract class SGAdsPluginAdapter {
    private final Map<String, String> mOneAnalyseData = new HashMap<String, String>();

    public abstract boolean isSupportMethod(String methodName);

    public abstract void initPluginInApplication(SGAdsListener listener);

    public abstract void initPluginInActivity(SGAdsListener listener);

    public abstract void loadAds();

    public abstract boolean isAdsPrepared();

    public abstract String showAds();

    public abstract void onDestroy();

    /** A value reported once, with the next show. */
    public void setOneAnalyseData(String name, String value) {
        mOneAnalyseData.put(name, value);
    }

    /** The value given for this show as a one-entry map, consumed; null when none. */
    public Map<String, String> getOneAnalyseData(String name) {
        String value = mOneAnalyseData.remove(name);
        if (value == null) {
            return null;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put(name, value);
        return data;
    }
}
