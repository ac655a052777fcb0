/*
 * Drives MainActivity with single set to false. A valid order must start SandWebActivity for
 * request 100, with a url built from the order's fields plus a meta_option array and with the
 * order attached. An invalid order must finish at once with resultCode 0002 and the exact refusal
 * text.
 */
package com.pay.paytypelibrary.activity;

import static com.pay.paytypelibrary.activity.PayTestSupport.opened;
import static com.pay.paytypelibrary.activity.PayTestSupport.order;
import static com.pay.paytypelibrary.activity.PayTestSupport.result;
import static com.pay.paytypelibrary.activity.PayTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.pay.paytypelibrary.base.OrderInfo;
import com.pay.paytypelibrary.base.PayResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLDecoder;

/** A cashier order opens the cashier page; an order that lacks or breaks a rule is refused. */
@RunWith(RobolectricTestRunner.class)
public class CashierOrderTest {
    @Test
    public void cashierOrderOpensTheCashierPageWithTheOrder() throws Exception {
        JSONObject order = order("02010005,02030001");
        // This product code needs pay_extra with these four mini-program keys; the refusals below
        // show the default {} being rejected.
        order.put("pay_extra", "{\"wx_app_id\":\"wx1\",\"gh_ori_id\":\"gh1\",\"path_url\":\"p\",\"miniProgramType\":\"0\"}");
        MainActivity main = start(order.toJSONString(), false, "");

        ShadowActivity.IntentForResult started = opened(main, SandWebActivity.class, 100);
        String url = started.intent.getStringExtra("url");
        // Parameters follow the order's insertion order, which holds only because order() builds
        // an ordered JSONObject.
        assertTrue(url, url.startsWith("https://cashier-pay.example/pay/sdk?version=10&mer_no=6888800000001"
                + "&mer_order_no=M20261212001&"));
        // goods_name is percent-encoded as UTF-8, three bytes for each Chinese character.
        assertTrue(url, url.contains("&goods_name=%E6%B5%8B%E8%AF%95%E5%95%86%E5%93%81&"));
        // The = padding of sign becomes %3D, so values are encoded, not just joined.
        assertTrue(url, url.endsWith("&sign_type=RSA&sign=c2lnbg%3D%3D"));
        // meta_option is itself a URL-encoded JSON array; decoding it and taking element 0 gives
        // the platform, package id and jump scheme keys.
        String metaOption = URLDecoder.decode(url.split("&meta_option=")[1].split("&")[0], "UTF-8");
        JSONObject meta = JSONObject.parseArray(metaOption).getJSONObject(0);
        assertEquals("Android", meta.getString("s"));
        assertEquals("com.elvevo.huaren", meta.getString("id"));
        assertEquals("merchant://pay", meta.getString("sc"));
        OrderInfo orderInfo = (OrderInfo) started.intent.getSerializableExtra("orderInfo");
        assertEquals("M20261212001", orderInfo.getMerOrderNo());
        assertEquals("0.11", orderInfo.getOrderAmt());
    }

    @Test
    public void cashierOrderRefusals() {
        JSONObject md5 = order("02010005");
        md5.put("sign_type", "MD5");
        assertRefused(md5.toJSONString(), "请使用RSA签名");
        assertRefused(order("02030001,04010003").toJSONString(), "云账户产品请使用Single接口");
        JSONObject noClearCycle = order("02030001");
        noClearCycle.remove("clear_cycle");
        assertRefused(noClearCycle.toJSONString(), "缺少[clear_cycle]参数");
        assertRefused(order("02010005").toJSONString(), "请检查[pay_extra]参数");
        JSONObject noReturnUrl = order("02030001");
        noReturnUrl.remove("return_url");
        assertRefused(noReturnUrl.toJSONString(), "缺少参数，请对照文档4.1节自行检查");
        // Input that is not JSON at all gets the same generic refusal as a missing return_url.
        assertRefused("not json", "缺少参数，请对照文档4.1节自行检查");
    }

    /**
     * Refusals happen inside start, before any page opens, so isFinishing and the canceled result
     * are already set when start returns.
     */
    private static void assertRefused(String json, String reason) {
        MainActivity main = start(json, false, "");
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        PayResultInfo info = result(main);
        assertEquals("0002", info.getResultCode());
        assertEquals(reason, info.getFailReason());
    }
}
