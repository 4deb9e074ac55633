/*
 * Receives the exit decision as a string map; ChannelSdkTest sees {isExit=true}.
 */
package com.soul.sdk.plugin.user;

import java.util.Map;

public interface IExitListener {
    void onExit(Map<String, String> data);
}
