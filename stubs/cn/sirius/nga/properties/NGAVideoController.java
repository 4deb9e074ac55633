// Stand-in for the ad SDK (cn.sirius.nga), which can't be had here: no ad network; ads are plain placeholders.
package cn.sirius.nga.properties;

public interface NGAVideoController extends NGAdController {
    /** True while a loaded video has not been shown or destroyed. */
    boolean hasCacheAd();

    void destroyAd();
}
