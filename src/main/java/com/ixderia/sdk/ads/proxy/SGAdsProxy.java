package com.ixderia.sdk.ads.proxy;

import android.app.Activity;

import com.ixderia.sdk.ads.struct.AnalyseConstant;
import com.ixderia.sgsdkproject.sgtool.DeviceUtil;
import com.ixderia.sgsdkproject.sgtool.SGLog;

import java.util.Map;

/**
 * What the ad plugins read from the game: its activity and the ad ids of its meta-data.
 */
public class SGAdsProxy {
    private static final SGAdsProxy instance = new SGAdsProxy();

    private Activity mActivity;

    public static SGAdsProxy getInstance() {
        return instance;
    }

    /** The game's start: hands in its activity before it creates the plugins. */
    public void init(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /** A value of the game's meta-data, such as an ad id; null when missing. */
    public String getString(String key) {
        return DeviceUtil.getAppMetaData(mActivity, key);
    }

    /** No analytics service runs here: each report goes to the log. */
    public void reportAnalyse(String event, String umengEvent, Map oneData, Map data) {
        SGLog.i(AnalyseConstant.SGADSLOGTAG, "reportAnalyse " + event + " (" + umengEvent + ") one=" + oneData + " data=" + data);
    }
}
