// Stand-in for the ad SDK (cn.sirius.nga), which can't be had here: no ad network; ads are plain placeholders.
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGAInsertProperties extends NGAProperties {
    public NGAInsertProperties(Activity activity, String appId, String posId, ViewGroup container) {
        super(activity, appId, posId, container);
    }

    public void setListener(NGAInsertListener listener) {
        setAdListener(listener);
    }
}
