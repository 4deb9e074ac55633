package com.soul.sdk.vo;

import com.soul.sdk.utils.json.KJSONObject;

/**
 * The SDK server's config, fetched at init.
 */
public class VoSdkServerConfig {
    private final String nChangeYd;

    public VoSdkServerConfig(KJSONObject config) {
        nChangeYd = config.optString("nChangeYd", "");
    }

    /** "mm" or "jd": which China Mobile billing a product with both pay codes takes. */
    public String getnChangeYd() {
        return nChangeYd;
    }
}
