/*
 * Handles the order-creation reply for one product code. On ret_code "000000" it reads
 * data.token_id and branches on productCode. Some codes store the token on the OrderInfo and
 * report success at once. Others launch an intent URI, or post the token to a second gateway
 * endpoint under PayFailureHelper.baseUrl and act on that reply by filling OrderInfo or opening a
 * web activity for result with request code 100. Every failure (transport, non-success ret_code,
 * bad JSON, unknown code) ends in listener.onError.
 */
package app.pay.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.pay.paytypelibrary.activity.H5KjWebActivity;
import com.pay.paytypelibrary.activity.UrlWebActivity;
import com.pay.paytypelibrary.base.OnPayResultListener;
import com.pay.paytypelibrary.base.OrderInfo;

import app.pay.net.NetworkCallback;
import app.pay.net.PayHttpClient;

public final class OrderPayCallback implements NetworkCallback {
    /**
     * Read twice: by the outer switch, and again by the mixed-pay reply handler to choose how to
     * parse its data.
     */
    public final String productCode;
    public final Activity activity;
    public final OnPayResultListener listener;
    /**
     * Filled by whichever branch runs (token, H5 token, trade URL, trade number or tn) and then
     * handed back through listener.onSuccess.
     */
    public final OrderInfo orderInfo;

    public OrderPayCallback(String productCode, Activity activity, OnPayResultListener listener, OrderInfo orderInfo) {
        this.productCode = productCode;
        this.activity = activity;
        this.listener = listener;
        this.orderInfo = orderInfo;
    }

    @Override
    public void onResponse(String response) {
        try {
            // A non-JSON body, or a missing data object, makes a later call throw. The catch at
            // the bottom reports that as the generic retry message.
            JSONObject json = JSONObject.parseObject(response);
            String retCode = json.getString("ret_code");
            // Only the exact string "000000" counts as success. Comparing from the literal side
            // sends a missing ret_code to the error branch instead of throwing.
            if ("000000".equals(retCode)) {
                JSONObject data = json.getJSONObject("data");
                String tokenId = data.getString("token_id");
                // A null productCode makes this String switch throw NullPointerException, which
                // ends in the generic error.
                switch (productCode) {
                case "02010005": {
                    // The token is stored unchanged and no further request is made; the caller
                    // continues with the returned OrderInfo.
                    orderInfo.setTokenId(tokenId);
                    listener.onSuccess(orderInfo);
                    break;
                }
                case "02020004": {
                    // app_scheme
                    try {
                        // Here the token itself is an intent URI. A malformed URI, or no activity
                        // able to handle it, throws and is reported as the not-installed message.
                        Intent intent = Intent.parseUri(tokenId, Intent.URI_INTENT_SCHEME);
                        // 仅以可浏览方式打开，不指定组件与选择器
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        activity.startActivity(intent);
                        // Called right after the launch, so success here means the app was opened,
                        // not that payment completed.
                        listener.onSuccess(orderInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError("您未安装支付宝APP");
                    }
                    break;
                }
                case "02010007": {
                    orderInfo.setH5UrlTokenId(tokenId);
                    listener.onSuccess(orderInfo);
                    break;
                }
                // These four codes share one mixed-pay request; its reply is dispatched again on
                // the same productCode.
                case "02000002":
                case "02040001":
                case "02030001":
                case "06030001": {
                    JSONObject obj = new JSONObject();
                    obj.put("token_id", tokenId);
                    // The body is only {"token_id": ...}. The outer switch breaks straight after
                    // sending, so the listener hears nothing on this path until the reply arrives.
                    PayHttpClient.request(activity, PayFailureHelper.baseUrl + "/gateway/v2/order/mixedpay", obj.toString(), new NetworkCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            listener.onError("网络出错，请再试一次");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = JSONObject.parseObject(response);
                                String ret_code = json.getString("ret_code");
                                if ("000000".equals(ret_code)) {
                                    // Kept as a string and parsed per branch, because the shape of
                                    // data differs by product code.
                                    String data = json.getString("data");
                                    switch (productCode) {
                                        case "06030001": {
                                            // H5快捷支付
                                            /***********************************
                                             * 跳转H5页面
                                             ***********************************/
                                            Intent intent = new Intent(activity, H5KjWebActivity.class);
                                            intent.putExtra("data", data);
                                            activity.startActivityForResult(intent, 100);
                                            // Returns without any listener call; the outcome comes
                                            // back through the activity result for request code
                                            // 100.
                                            return;
                                        }
                                        case "02000002": {
                                            JSONObject mapObj = JSONObject.parseObject(data);
                                            String qrCode = mapObj.getString("qrCode");
                                            orderInfo.setTradeUrl(qrCode);
                                            break;
                                        }
                                        case "02040001": {
                                            JSONObject mapObj = JSONObject.parseObject(data);
                                            String qrCode = mapObj.getString("qrCode");
                                            // Keeps the text between the first and second colon.
                                            // For example, "abc:123:x" gives tn "123". A qrCode
                                            // without a colon throws
                                            // ArrayIndexOutOfBoundsException, reported as the
                                            // generic error.
                                            String tn = qrCode.split(":")[1];
                                            orderInfo.setSandTn(tn);
                                            break;
                                        }
                                        case "02030001": {
                                            JSONObject mapObj = JSONObject.parseObject(data);
                                            String tradeNo = mapObj.getString("tradeNo");
                                            orderInfo.setTradeNo(tradeNo);
                                            break;
                                        }
                                        default:
                                            return;
                                    }
                                    // Reached only from the three branches that break, each of
                                    // which has set one OrderInfo field.
                                    listener.onSuccess(orderInfo);
                                } else {
                                    // 错误指引
                                    String ret_msg = json.getString("ret_msg");
                                    // ret_msg is passed on as is and is null if the reply lacks
                                    // it.
                                    listener.onError(ret_msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onError("出错啦，请再试一次");
                            }
                        }
                    });
                    break;
                }
                // Same launch steps as the 02020004 case, but the intent URI comes from
                // data.qrCode of the linkCodePayment reply rather than from the token.
                case "02020006": {
                    JSONObject obj = new JSONObject();
                    obj.put("token_id", tokenId);
                    PayHttpClient.request(activity, PayFailureHelper.baseUrl + "/gateway/v2/order/linkCodePayment",
                            obj.toString(), new NetworkCallback() {
                                @Override
                                public void onFailure(Exception e) {
                                    listener.onError("网络出错，请再试一次");
                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject json = JSONObject.parseObject(response);
                                        String ret_code = json.getString("ret_code");
                                        if ("000000".equals(ret_code)) {
                                            String data = json.getString("data");
                                            // data arrives as a JSON string, so it is parsed a
                                            // second time to reach qrCode.
                                            JSONObject mapObj = JSONObject.parseObject(data);
                                            String qrCode = mapObj.getString("qrCode");
                                            try {
                                                Intent intent = Intent.parseUri(qrCode, Intent.URI_INTENT_SCHEME);
                                                // 仅以可浏览方式打开，不指定组件与选择器
                                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                                intent.setComponent(null);
                                                intent.setSelector(null);
                                                activity.startActivity(intent);
                                                // As with the direct scheme case, success means only
                                                // that the intent was started.
                                                listener.onSuccess(orderInfo);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                listener.onError("您未安装支付宝APP");
                                            }
                                        } else {
                                            // 错误指引
                                            String ret_msg = json.getString("ret_msg");
                                            listener.onError(ret_msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        listener.onError("出错啦，请再试一次");
                                    }
                                }
                            });
                    break;
                }
                case "00000001":
                case "04010004":
                case "04010003":
                // These four codes open the page from data.jumpUrl of the memberWallet reply,
                // passing hasTitle false, whereas the quick-pay flow passes true.
                case "04010001": {
                    // member_wallet
                    JSONObject obj = new JSONObject();
                    obj.put("token_id", tokenId);
                    PayHttpClient.request(activity, PayFailureHelper.baseUrl + "/gateway/v2/order/memberWallet",
                            obj.toString(), new NetworkCallback() {
                                @Override
                                public void onFailure(Exception e) {
                                    listener.onError("网络出错，请再试一次");
                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject json = JSONObject.parseObject(response);
                                        String ret_code = json.getString("ret_code");
                                        if ("000000".equals(ret_code)) {
                                            String data = json.getString("data");
                                            JSONObject mapObj = JSONObject.parseObject(data);
                                            String jumpUrl = mapObj.getString("jumpUrl");
                                            /***********************************
                                             * 跳转H5页面
                                             ***********************************/
                                            Intent intent = new Intent(activity, UrlWebActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", jumpUrl);
                                            bundle.putBoolean("hasTitle", false);
                                            intent.putExtras(bundle);
                                            // No listener call on success; the result returns
                                            // through the activity for request code 100.
                                            activity.startActivityForResult(intent, 100);
                                        } else {
                                            // 错误指引
                                            String ret_msg = json.getString("ret_msg");
                                            listener.onError(ret_msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        listener.onError("出错啦，请再试一次");
                                    }
                                }
                            });
                    break;
                }
                default: {
                    // Unknown codes fail at once, without any second request.
                    listener.onError("不支持的产品编码");
                    break;
                }
                }
            } else {
                // 错误指引
                String ret_msg = json.getString("ret_msg");
                listener.onError(ret_msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError("出错啦，请再试一次");
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Covers only transport failure of the first request; each nested request has its own
        // onFailure with the same message.
        listener.onError("网络出错，请再试一次");
    }
}
