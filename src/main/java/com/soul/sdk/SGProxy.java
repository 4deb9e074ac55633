/*
 * Process-wide singleton holding the game's login listener and the server config fetched during
 * channel init. Channels report login results through it, and it posts work to the main thread.
 */
package com.soul.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.soul.sdk.plugin.user.ILoginListener;
import com.soul.sdk.plugin.user.UserInfos;
import com.soul.sdk.vo.VoSdkServerConfig;

import java.util.Map;

/**
 * The SDK's hub: hands channel results to the game.
 */
public class SGProxy {
    private static final SGProxy instance = new SGProxy();

    /**
     * Each setLoginListener replaces it, so only the last listener hears results.
     */
    private ILoginListener mLoginListener;
    private VoSdkServerConfig mServerConfig;

    public static SGProxy getInstance() {
        return instance;
    }

    public void setLoginListener(ILoginListener listener) {
        mLoginListener = listener;
    }

    public void notifyLoginSuccess(UserInfos userInfos, Map<String, String> customParams) {
        // Without a listener the result is dropped.
        if (mLoginListener != null) {
            mLoginListener.onLoginSuccess(userInfos, customParams);
        }
    }

    public void notifyLoginFail(int code, String msg, Map<String, String> customParams) {
        if (mLoginListener != null) {
            mLoginListener.onLoginFail(code, msg, customParams);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs after the current task.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setVoSdkServerConfig(VoSdkServerConfig config) {
        mServerConfig = config;
    }

    /** Null until the config fetched at init has arrived, or when that fetch failed. */
    public VoSdkServerConfig getVoSdkServerConfig(Activity activity) {
        return mServerConfig;
    }
}
