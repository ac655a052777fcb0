/*
 * Plain Serializable holder; every field is a string and any of them may stay null, as payType
 * does on a failure.
 */
package com.pay.paytypelibrary.base;

import java.io.Serializable;

/**
 * What MainActivity hands back to the merchant's app under the extra "payResultInfo".
 */
public class PayResultInfo implements Serializable {
    /**
     * Tests see 0000 for success, 0002 for refusals and failures, and a wallet's own reply code
     * such as 0003 passed on as is.
     */
    private String resultCode;
    private String failReason;
    /**
     * Set to 1 through 5 depending on which route paid; left null on failure.
     */
    private String payType;
    private String tokenId;
    private String action;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
