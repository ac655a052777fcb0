/*
 * Carries one order between MainActivity and its pages as a Serializable intent extra under
 * "orderInfo". The fields up to extendParams hold the merchant's order as given, all as strings,
 * so an amount like 0.11 keeps its exact text; the tests show the order's snake_case keys landing
 * here, mer_order_no as merOrderNo. The fields from tokenId on start empty and are filled by
 * SandWebActivity.orderResult, which turns this object into JSON field by field, merges the page's
 * keys over it and builds a new instance through the setters, so the page's key names must match
 * these property names exactly.
 */
package com.pay.paytypelibrary.base;

import java.io.Serializable;

/**
 * The order as MainActivity reads it, and the fields that the gateway or the cashier page fill in.
 */
public class OrderInfo implements Serializable {
    private String version;
    private String merNo;
    private String merOrderNo;
    private String createTime;
    private String expireTime;
    /**
     * Kept as text; the cloud page url appends it unchanged as order_amt, giving order_amt=0.11
     * for the test order.
     */
    private String orderAmt;
    private String notifyUrl;
    private String returnUrl;
    private String createIp;
    private String goodsName;
    private String storeId;
    private String productCode;
    private String clearCycle;
    private String payExtra;
    private String accsplitFlag;
    /**
     * The tests re-enter the merchant app with a view intent on this scheme: payCode=2 is reported
     * as success, payCode=1 as failure.
     */
    private String jumpScheme;
    private String signType;
    /**
     * Passed through untouched; the cashier url carries it URL-encoded as its last parameter.
     */
    private String sign;
    private String activityNo;
    private String benefitAmount;
    private String extend;
    private String limitPay;
    private String channelMid;
    private String extendParams;
    /**
     * Each of the next seven fields picks a different follow-up in MainActivity when the cashier
     * page sets it, as CashierResultTest shows: tokenId is handed back with payType 1, tradeNo
     * starts UPPayAssistEx, sandTn the SpsDock wallet, tradeUrl the clipboard dialog, h5UrlTokenId
     * the cloud page, accountPaySuccess a 0000 result, and h5PayResAction a result that carries
     * that action.
     */
    private String tokenId;
    private String tradeNo;
    private String sandTn;
    private String tradeUrl;
    private String h5UrlTokenId;
    private String accountPaySuccess;
    private String h5PayResAction;
    /**
     * These four match the wx_app_id, gh_ori_id, path_url and miniProgramType keys of pay_extra in
     * the mini-program tests; they have setters but no getters.
     */
    private String wxAppId;
    private String ghOriId;
    private String pathUrl;
    private String miniProgramType;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMerNo() {
        return merNo;
    }

    public void setMerNo(String merNo) {
        this.merNo = merNo;
    }

    public String getMerOrderNo() {
        return merOrderNo;
    }

    public void setMerOrderNo(String merOrderNo) {
        this.merOrderNo = merOrderNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getCreateIp() {
        return createIp;
    }

    public void setCreateIp(String createIp) {
        this.createIp = createIp;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getClearCycle() {
        return clearCycle;
    }

    public void setClearCycle(String clearCycle) {
        this.clearCycle = clearCycle;
    }

    public String getPayExtra() {
        return payExtra;
    }

    public void setPayExtra(String payExtra) {
        this.payExtra = payExtra;
    }

    public String getAccsplitFlag() {
        return accsplitFlag;
    }

    public void setAccsplitFlag(String accsplitFlag) {
        this.accsplitFlag = accsplitFlag;
    }

    public String getJumpScheme() {
        return jumpScheme;
    }

    public void setJumpScheme(String jumpScheme) {
        this.jumpScheme = jumpScheme;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getActivityNo() {
        return activityNo;
    }

    public void setActivityNo(String activityNo) {
        this.activityNo = activityNo;
    }

    public String getBenefitAmount() {
        return benefitAmount;
    }

    public void setBenefitAmount(String benefitAmount) {
        this.benefitAmount = benefitAmount;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getLimitPay() {
        return limitPay;
    }

    public void setLimitPay(String limitPay) {
        this.limitPay = limitPay;
    }

    public String getChannelMid() {
        return channelMid;
    }

    public void setChannelMid(String channelMid) {
        this.channelMid = channelMid;
    }

    public String getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(String extendParams) {
        this.extendParams = extendParams;
    }

    /**
     * Also used as the token_id query value of the cloud page url.
     */
    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getSandTn() {
        return sandTn;
    }

    public void setSandTn(String sandTn) {
        this.sandTn = sandTn;
    }

    public String getTradeUrl() {
        return tradeUrl;
    }

    public void setTradeUrl(String tradeUrl) {
        this.tradeUrl = tradeUrl;
    }

    public String getH5UrlTokenId() {
        return h5UrlTokenId;
    }

    public void setH5UrlTokenId(String h5UrlTokenId) {
        this.h5UrlTokenId = h5UrlTokenId;
    }

    public String getAccountPaySuccess() {
        return accountPaySuccess;
    }

    public void setAccountPaySuccess(String accountPaySuccess) {
        this.accountPaySuccess = accountPaySuccess;
    }

    public String getH5PayResAction() {
        return h5PayResAction;
    }

    public void setH5PayResAction(String h5PayResAction) {
        this.h5PayResAction = h5PayResAction;
    }

    /**
     * With no getter, the value survives orderResult's round trip only because that conversion
     * reads fields rather than getters.
     */
    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void setGhOriId(String ghOriId) {
        this.ghOriId = ghOriId;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public void setMiniProgramType(String miniProgramType) {
        this.miniProgramType = miniProgramType;
    }
}
