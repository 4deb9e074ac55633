package com.ixnora.bridge;

import com.soul.sdk.game.order.OrderEventUtils;

public class NetUtils {

    /** The order address of this game on the SDK server, with the path appended. */
    public static String getOrderUrl(String urlNickname, String path) {
        return OrderEventUtils.getOrderUrl(urlNickname) + path;
    }
}
