// Stand-in for the ad SDK (cn.sirius.nga), which can't be had here: no ad network; ads are plain placeholders.
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGABannerProperties extends NGAProperties {
    public NGABannerProperties(Activity activity, String appId, String posId, ViewGroup container) {
        super(activity, appId, posId, container);
    }

    public void setListener(NGABannerListener listener) {
        setAdListener(listener);
    }
}
