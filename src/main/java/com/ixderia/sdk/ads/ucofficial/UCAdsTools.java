/*
 * Gives the banner, interstitial and video plugins one shared point for setting up the ad SDK.
 * Each plugin registers its type through addConfigPlugin in its constructor. Each then calls
 * initUCAdsSDK from its activity setup, and once "videos" is registered, only the video plugin's
 * call reaches the SDK. A successful init sets a flag that the video plugin checks through
 * getInitStatus before loading.
 */
package com.ixderia.sdk.ads.ucofficial;

import android.app.Activity;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;

import com.ixderia.sdk.ads.struct.AnalyseConstant;
import com.ixderia.sdk.ads.util.Arrays;
import com.ixderia.sgsdkproject.sgtool.DeviceUtil;
import com.ixderia.sgsdkproject.sgtool.SGLog;

import java.util.HashMap;
import java.util.Map;

public class UCAdsTools {

    private static UCAdsTools instance             = null;
    /**
     * Slot 0 becomes "inters" and slot 1 becomes "videos" when those types register; an empty
     * string means that type has not registered.
     */
    private        String[]   configPluginList     = new String[]{"", ""};
    private        boolean    bHasFinishInit       = false;

    private UCAdsTools() {
    }

      public static UCAdsTools getInstance() {
        if (instance == null) {
            instance = new UCAdsTools();
        }

        return instance;
    }

    public void initUCAdsSDK(final Activity activity, String uCAdsAppId, String gameAdsType, final UCSDKInitListener initListener) {

        // once the videos plugin is configured, only it initializes the SDK
        if( Arrays.contain(configPluginList, "videos") && !gameAdsType.equals("videos") ) return;

        // Debug mode is on only when the SG_DEBUG meta-data value is exactly "true"; a missing key
        // leaves it off.
        String debug = DeviceUtil.getAppMetaData(activity.getApplicationContext(), "SG_DEBUG");
        boolean bDebugMode = false;
        if (debug != null) {
            if (debug.equals("true")) {
                bDebugMode = true;
            }
        }

        Map<String, Object> initMap = new HashMap<>();
        initMap.put("appId", uCAdsAppId);
        initMap.put("debugMode", bDebugMode);
        NGASDKFactory.getNGASDK().init(activity, initMap, new NGASDK.InitCallback() {
            @Override
            public void success() {
                // The failure callback below only logs, so after a failed init this flag stays
                // false and video loads keep returning early.
                bHasFinishInit = true;
                SGLog.i(AnalyseConstant.SGADSLOGTAG, "UCAdsTools::initUCAdsSDK() init success");
                if (initListener != null) {
                    initListener.initSuccessCallBack();
                }
            }

            @Override
            public void fail(Throwable throwable) {
                SGLog.e(AnalyseConstant.SGADSLOGTAG, "UCAdsTools::initUCAdsSDK() init fail=" + throwable);
            }
        });
    }

    public void clearUCAdsSDK() {
        // Drops the shared instance, so the next getInstance builds a new one with no registered
        // types and an init status of false.
        instance = null;
    }

    /**
     * Any other type, such as the banner plugin's "banners", leaves the list unchanged.
     */
    public void addConfigPlugin(String gameAdsType) {
        if( gameAdsType.equals("inters") ) {
            this.configPluginList[0] = "inters";
        }
        else if( gameAdsType.equals("videos") ) {
            this.configPluginList[1] = "videos";
        }
    }

    public boolean getInitStatus() {
        return this.bHasFinishInit;
    }

}
