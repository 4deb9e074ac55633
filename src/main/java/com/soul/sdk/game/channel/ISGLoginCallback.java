/*
 * Receives the SDK server's verdict on a login bind, with its data and message.
 */
package com.soul.sdk.game.channel;

public interface ISGLoginCallback {
    void onCallback(boolean result, VoSGLoginData data, String msg);
}
