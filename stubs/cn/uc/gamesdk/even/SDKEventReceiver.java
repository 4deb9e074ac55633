// Stand-in for the UC game SDK (sign-in and billing), which can't be had here.
package cn.uc.gamesdk.even;

/**
 * The game's receiver: its methods marked with @Subscribe get the SDK's events.
 */
public class SDKEventReceiver {
}
