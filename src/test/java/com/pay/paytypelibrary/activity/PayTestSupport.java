/*
 * Holds the steps the MainActivity tests share: build an order, launch MainActivity with the json,
 * single and yunUrl extras, drain the main looper, take the next page it opened for a result,
 * build that page from the same intent and return the page's result. The helpers consume started
 * intents as they go, so each test must read them in the order MainActivity started them.
 */
package com.pay.paytypelibrary.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.pay.paytypelibrary.base.PayResultInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts MainActivity as a merchant's app does and reads what it hands back.
 */
final class PayTestSupport {
    private PayTestSupport() {
    }

    /** A complete order; tests change or drop fields. */
    static JSONObject order(String productCode) {
        // true makes the object keep insertion order, which the cashier url tests rely on.
        JSONObject order = new JSONObject(true);
        order.put("version", "10");
        order.put("mer_no", "6888800000001");
        order.put("mer_order_no", "M20261212001");
        order.put("create_time", "20261212120000");
        order.put("expire_time", "20261212130000");
        order.put("order_amt", "0.11");
        order.put("notify_url", "https://merchant.example/notify");
        order.put("return_url", "https://merchant.example/return");
        order.put("create_ip", "127_0_0_1");
        order.put("goods_name", "测试商品");
        order.put("store_id", "000000");
        order.put("product_code", productCode);
        order.put("clear_cycle", "3");
        order.put("pay_extra", "{}");
        order.put("accsplit_flag", "NO");
        order.put("jump_scheme", "merchant://pay");
        order.put("sign_type", "RSA");
        order.put("sign", "c2lnbg==");
        return order;
    }

    static MainActivity start(String json, boolean single, String yunUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("single", single);
        intent.putExtra("yunUrl", yunUrl);
        // setup runs create, start and resume, so whatever MainActivity does on launch has already
        // happened.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs anything posted to the main looper during launch before the test looks at the
        // result.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next page MainActivity opened for a result, checked for its class and request code. */
    static ShadowActivity.IntentForResult opened(Activity activity, Class<?> page, int requestCode) {
        // Removes the entry it returns, so a second call sees the next page.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A null page skips the class check, for intents that carry only an action, such as the
        // UPPayAssistEx pay intent.
        if (started == null || started.requestCode != requestCode
                || (page != null && !page.getName().equals(started.intent.getComponent().getClassName()))) {
            throw new AssertionError("expected " + page + " for request " + requestCode + ", got "
                    + (started == null ? null : started.intent + " / " + started.requestCode));
        }
        return started;
    }

    /** Builds the page from the intent MainActivity opened it with. */
    static <T extends Activity> T page(Class<T> page, ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(page, started.intent).setup().get();
    }

    /** Hands the page's result back to MainActivity, as the system does when the page finishes. */
    static void returnToMain(MainActivity main, ShadowActivity.IntentForResult started, Activity page) {
        // Drains the looper first so that work the page posted, such as finishWith's, has run
        // before its result is read.
        idle();
        shadowOf(main).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
    }

    static PayResultInfo result(Activity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        // Null while MainActivity has set no result, which the back-press test checks.
        return data == null ? null : (PayResultInfo) data.getSerializableExtra("payResultInfo");
    }
}
