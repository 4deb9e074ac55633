// Stand-in for the ad SDK (cn.sirius.nga), which can't be had here: no ad network; ads are plain placeholders.
package cn.sirius.nga;

import android.app.Activity;

import cn.sirius.nga.properties.NGAProperties;

import java.util.Map;

public interface NGASDK {
    /** Answers on the main thread: success, or fail for an unset "appId" (null, empty or "0"). */
    void init(Activity activity, Map<String, Object> config, InitCallback callback);

    /** Requests an ad; it answers on the main thread, ready or an error for an unset id. */
    void loadAd(NGAProperties properties);

    interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }
}
