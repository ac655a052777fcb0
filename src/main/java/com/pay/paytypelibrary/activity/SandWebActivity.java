package com.pay.paytypelibrary.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.pay.paytypelibrary.base.OrderInfo;

/**
 * The cashier page. Besides payResult and payFail it calls orderResult(json) with the fields it
 * chose (keys are OrderInfo's property names, e.g. tokenId, tradeNo, sandTn); they are set on the
 * "orderInfo" this page was started with, which goes back with RESULT_OK.
 */
public class SandWebActivity extends UrlWebActivity {
    @JavascriptInterface
    public void orderResult(String json) {
        // Field-based serialization also picks up wxAppId, ghOriId, pathUrl and miniProgramType,
        // which have setters but no getters. A getter-based copy would lose them.
        JSONObject order = (JSONObject) JSON.toJSON(getIntent().getSerializableExtra("orderInfo"), new SerializeConfig(true));
        // The page's values overwrite the started order's values for the same key. A "{}" answer
        // returns the order unchanged.
        order.putAll(JSON.parseObject(json));
        finishWith(RESULT_OK, new Intent().putExtra("orderInfo", order.toJavaObject(OrderInfo.class)));
    }
}
