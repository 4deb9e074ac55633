package com.soul.sdk.plugin.user;

import java.util.Map;

/**
 * The game's login listener, set on SGProxy.
 */
public interface ILoginListener {
    void onLoginSuccess(UserInfos userInfos, Map<String, String> customParams);

    void onLoginFail(int code, String msg, Map<String, String> customParams);
}
