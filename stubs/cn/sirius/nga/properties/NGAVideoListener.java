// Stand-in for the ad SDK (cn.sirius.nga), which can't be had here: no ad network; ads are plain placeholders.
package cn.sirius.nga.properties;

public interface NGAVideoListener extends NGAdListener {
    /** The video was watched to the end. */
    void onCompletedAd();
}
