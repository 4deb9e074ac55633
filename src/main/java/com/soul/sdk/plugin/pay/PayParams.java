/*
 * Holds one purchase's fields as plain strings, filled by the game and the SDK and read by the
 * order events and the pay call.
 */
package com.soul.sdk.plugin.pay;

/**
 * One purchase as the game asks for it; the price is in fen.
 */
public class PayParams {
    private String productId;
    /**
     * Kept as a string in fen: "600" stands for an amount of 6.00.
     */
    private String price;
    private String productName;
    /**
     * Address the pay server notifies; OrderEventUtils.getPayCallbackUrl builds one as server URL
     * + "/notify/" + nickname.
     */
    private String payNotifyUrl;
    /**
     * The SDK's own order id, sent as order_id in the order events.
     */
    private String sdkOrderId;
    /**
     * Set by OrderEventManager.packPayParams from the SDK user id.
     */
    private String userId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
