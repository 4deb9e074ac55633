/*
 * Receives a purchase's outcome with a code, a message and the order's params.
 */
package com.soul.sdk.plugin.pay;

public interface IPayCallBack {
    void onSuccess(int code, String msg, PayParams payParams);

    void onFail(int code, String msg, PayParams payParams);
}
