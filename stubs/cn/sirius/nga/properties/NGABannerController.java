// Stand-in for the ad SDK (cn.sirius.nga), which can't be had here: no ad network; ads are plain placeholders.
package cn.sirius.nga.properties;

public interface NGABannerController extends NGAdController {
}
