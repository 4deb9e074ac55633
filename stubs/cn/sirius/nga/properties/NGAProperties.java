// Stand-in for the ad SDK (cn.sirius.nga), which can't be had here: no ad network; ads are plain placeholders.
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One ad request: where it shows, its ids and its listener.
 */
public abstract class NGAProperties {
    public static final int ERROR_UNSET_ID = 40001;

    private final Activity activity;
    private final String appId;
    private final String posId;
    private final ViewGroup container;
    private NGAdListener listener;

    NGAProperties(Activity activity, String appId, String posId, ViewGroup container) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.container = container;
    }

    /** An id of null, "" or "0" is unset. */
    public static boolean isUnset(Object id) {
        return id == null || "".equals(id) || "0".equals(id);
    }

    void setAdListener(NGAdListener listener) {
        this.listener = listener;
    }

    public NGAdListener getListener() {
        return listener;
    }

    Activity getActivity() {
        return activity;
    }

    ViewGroup getContainer() {
        return container;
    }

    /** The answer to the load: an error for an unset id, otherwise a ready ad. */
    public void answer() {
        if (isUnset(appId) || isUnset(posId)) {
            listener.onErrorAd(ERROR_UNSET_ID, "appId or posId is not set");
        } else {
            listener.onReadyAd(new PlaceholderAd(this));
        }
    }
}
