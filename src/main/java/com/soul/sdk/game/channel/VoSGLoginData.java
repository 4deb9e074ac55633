package com.soul.sdk.game.channel;

/**
 * The SDK server's answer to a login bind.
 */
public class VoSGLoginData {
    public String mid;
    public String token;
}
