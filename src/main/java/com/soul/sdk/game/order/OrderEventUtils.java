package com.soul.sdk.game.order;

import java.util.Random;

/**
 * Addresses and ids of the order events.
 */
public class OrderEventUtils {
    private static final String ORDER_ID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    private static String sPayType = "";
    private static String sServerUrl = "";

    /** The channel's pay type, sent with each order event. */
    public static void setPayType(String payType) {
        sPayType = payType;
    }

    public static String getPayType() {
        return sPayType;
    }

    /** The SDK server's base address (meta-data SG_SERVER_URL), set at init. */
    public static void setServerUrl(String serverUrl) {
        sServerUrl = serverUrl == null ? "" : serverUrl;
    }

    public static String getServerUrl() {
        return sServerUrl;
    }

    /** The order events' address of this game on the SDK server. */
    public static String getOrderUrl(String urlNickname) {
        return sServerUrl + "/order/" + urlNickname;
    }

    /** The address the pay server notifies when a purchase of this game is paid. */
    public static String getPayCallbackUrl(String urlNickname) {
        return sServerUrl + "/notify/" + urlNickname;
    }

    /** A random local order id of the given length. */
    public static String getOrderId(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            id.append(ORDER_ID_CHARS.charAt(RANDOM.nextInt(ORDER_ID_CHARS.length())));
        }
        return id.toString();
    }
}
