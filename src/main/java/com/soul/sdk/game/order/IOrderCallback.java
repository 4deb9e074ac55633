/*
 * Receives whether the SDK server accepted one order event.
 */
package com.soul.sdk.game.order;

public interface IOrderCallback {
    void onCallback(boolean isSucc);
}
