/*
 * Two-step quick payment. On a successful order reply it posts data.token_id to the quickPayment
 * endpoint. When that reply succeeds, it opens UrlWebActivity for result with request code 100. A
 * failure at either step goes to listener.onError.
 */
package app.pay.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.pay.paytypelibrary.activity.UrlWebActivity;
import com.pay.paytypelibrary.base.OnPayResultListener;

import app.pay.net.NetworkCallback;
import app.pay.net.PayHttpClient;

public final class QuickPayCallback implements NetworkCallback {
    public final Activity activity;
    public final OnPayResultListener listener;

    public QuickPayCallback(Activity activity, OnPayResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = JSONObject.parseObject(response);
            String ret_code = json.getString("ret_code");
            if ("000000".equals(ret_code)) {
                JSONObject data = json.getJSONObject("data");
                String tokenId = data.getString("token_id");
                JSONObject obj = new JSONObject();
                obj.put("token_id", tokenId);
                // The body is only {"token_id": ...}. The listener gets no success call here; the
                // web page's outcome comes back through the activity result.
                PayHttpClient.request(activity, PayFailureHelper.baseUrl + "/gateway/v2/order/quickPayment", obj.toString(), new NetworkCallback() {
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
                                // Here data is the URL string itself, not an object holding
                                // jumpUrl as in the memberWallet reply.
                                String jumpUrl = json.getString("data");
                                /***********************************
                                 * 跳转H5页面
                                 ***********************************/
                                Intent intent = new Intent(activity, UrlWebActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", jumpUrl);
                                // True here, whereas the memberWallet flow opens the same activity
                                // with hasTitle false.
                                bundle.putBoolean("hasTitle", true);
                                intent.putExtras(bundle);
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
            } else {
                String ret_msg = json.getString("ret_msg");
                // ret_msg is passed on as is and is null if the reply lacks it.
                listener.onError(ret_msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError("出错啦，请再试一次");
        }
    }

    @Override
    public void onFailure(Exception e) {
        listener.onError("网络出错，请再试一次");
    }
}
