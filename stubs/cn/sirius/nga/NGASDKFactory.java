// Stand-in for the ad SDK (cn.sirius.nga), which can't be had here: no ad network; ads are plain placeholders.
package cn.sirius.nga;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.properties.NGAProperties;

import java.util.Map;

public class NGASDKFactory {
    private static final NGASDK sdk = new NGASDK() {
        @Override
        public void init(Activity activity, final Map<String, Object> config, final InitCallback callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (NGAProperties.isUnset(config == null ? null : config.get("appId"))) {
                        callback.fail(new IllegalArgumentException("appId is not set"));
                    } else {
                        callback.success();
                    }
                }
            });
        }

        @Override
        public void loadAd(final NGAProperties properties) {
            properties.getListener().onRequestAd();
            post(new Runnable() {
                @Override
                public void run() {
                    properties.answer();
                }
            });
        }
    };

    public static NGASDK getNGASDK() {
        return sdk;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
