package com.ixderia.sdk.ads.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the analytics values that the game gives for the next show of a plugin.
 */
public abstract class SGAdsPluginAdapter {
    private final Map<String, String> mOneAnalyseData = new HashMap<String, String>();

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
