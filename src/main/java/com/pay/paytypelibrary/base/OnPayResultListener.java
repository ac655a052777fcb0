package com.pay.paytypelibrary.base;

/**
 * Receives the outcome of a single-product order: the filled OrderInfo, or the message to report.
 */
public interface OnPayResultListener {
    /**
     * Receives the order with the gateway's or the page's fields filled in.
     */
    void onSuccess(OrderInfo orderInfo);

    /**
     * Receives the text to show or report when the order does not go through.
     */
    void onError(String msg);
}
