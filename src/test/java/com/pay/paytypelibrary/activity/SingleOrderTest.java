/*
 * Runs single-product orders against a local gateway server, which each test starts and points
 * PayHttpClient at through the pay.gateway property. Replies arrive on PayHttpClient's worker
 * thread and are posted back to the UI thread, so each test polls with await, draining the main
 * looper until MainActivity has started a page or finished. The assertions then tie what
 * MainActivity did to the order the gateway recorded, through the token, trade number or copied
 * link, and check which request paths were called and in what order.
 */
package com.pay.paytypelibrary.activity;

import static com.pay.paytypelibrary.activity.PayTestSupport.idle;
import static com.pay.paytypelibrary.activity.PayTestSupport.opened;
import static com.pay.paytypelibrary.activity.PayTestSupport.order;
import static com.pay.paytypelibrary.activity.PayTestSupport.page;
import static com.pay.paytypelibrary.activity.PayTestSupport.result;
import static com.pay.paytypelibrary.activity.PayTestSupport.returnToMain;
import static com.pay.paytypelibrary.activity.PayTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.pay.paytypelibrary.base.PayResultInfo;
import com.sand.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.pay.gateway.GatewayStandIn;
import app.pay.order.PayFailureHelper;

/** Single-product orders through the stand-in gateway, and their errors. */
@RunWith(RobolectricTestRunner.class)
public class SingleOrderTest {
    private GatewayStandIn gateway;
    private MainActivity main;

    @Before
    public void startGateway() throws Exception {
        // Started fresh for each test, so paths and recorded orders never carry over between
        // tests.
        gateway = new GatewayStandIn();
        System.setProperty("pay.gateway", gateway.origin());
    }

    @After
    public void stopGateway() {
        // Cleared after each test because the property is process-wide and PayHttpClient reads it
        // on every request.
        System.clearProperty("pay.gateway");
        gateway.stop();
    }

    private void pay(JSONObject order) {
        // single is true here, and a yunUrl is given so the cloud product can build its page url.
        main = start(order.toJSONString(), true, "https://yun.example/page?");
    }

    /** Runs the main looper until the gateway's answers have been handled. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds, draining the main looper each turn so UI-thread
        // callbacks from PayHttpClient can run; on timeout it fails instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            idle();
        }
    }

    private void awaitStarted() throws InterruptedException {
        // peek leaves the intent in place, so opened or getNextStartedActivity can still take it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
    }

    private void assertToken(String token, String productCode) {
        // The gateway looks up the order it stored under this token, which proves the token came
        // from this order.
        assertEquals(productCode, gateway.order(token).getString("product_code"));
    }

    @Test
    public void miniProgramReturnsTheGatewayToken() throws Exception {
        JSONObject order = order("02010005");
        order.put("pay_extra", "{\"wx_app_id\":\"wx1\",\"gh_ori_id\":\"gh1\",\"path_url\":\"p\",\"miniProgramType\":\"0\"}");
        pay(order);
        await(main::isFinishing);
        PayResultInfo info = result(main);
        assertEquals("1", info.getPayType());
        assertToken(info.getTokenId(), "02010005");
    }

    @Test
    public void appPayStartsTheIntentUriAndTheJumpSchemeReportsIt() throws Exception {
        pay(order("02020004"));
        awaitStarted();
        Intent wallet = shadowOf(main).getNextStartedActivity();
        // A browsable category with no component or selector means the intent can only resolve by
        // its walletpay scheme, not to a class that the reply names.
        assertTrue(wallet.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(wallet.getComponent());
        assertNull(wallet.getSelector());
        assertEquals("walletpay", wallet.getScheme());
        assertEquals(Arrays.asList("/gateway/v2/api"), gateway.paths);

        // The merchant app is re-entered through the jump scheme; payCode=2 is reported as 0000
        // with payType 2, and the next resume finishes MainActivity.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("merchant://pay?payCode=2")));
        assertEquals("0000", result(main).getResultCode());
        assertEquals("2", result(main).getPayType());
        main.onResume();
        assertTrue(main.isFinishing());
    }

    @Test
    public void linkCodeStartsItsIntentUri() throws Exception {
        pay(order("02020006"));
        awaitStarted();
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertTrue(wallet.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(wallet.getComponent());
        assertToken(wallet.getData().getQueryParameter("token_id"), "02020006");
        // Index 1 is the second gateway call made for this order.
        assertEquals("/gateway/v2/order/linkCodePayment", gateway.paths.get(1));
    }

    @Test
    public void unionPayStartsWithTheGatewayTradeNo() throws Exception {
        pay(order("02030001"));
        awaitStarted();
        ShadowActivity.IntentForResult pay = opened(main, null, 10);
        assertEquals(UPPayAssistEx.ACTION_PAY, pay.intent.getAction());
        String tradeNo = pay.intent.getStringExtra("tn");
        assertTrue(tradeNo, tradeNo.startsWith("UP"));
        // The tn is UP followed by the gateway token, so dropping two characters gives the token.
        assertToken(tradeNo.substring(2), "02030001");
    }

    @Test
    public void walletDockGetsTheTnAndItsReplyCodeIsPassedOn() throws Exception {
        pay(order("02040001"));
        awaitStarted();
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(SpsDock.ACTION_PAY, wallet.getAction());
        assertToken(wallet.getStringExtra(SpsDock.EXTRA_TN), "02040001");

        // The wallet's own reply code 0003 is passed on as resultCode, unlike the fixed 0002 of
        // other failures.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SpsDock.ACTION_RESULT)
                .putExtra(SpsDock.EXTRA_MESSAGE, "cancelled").putExtra(SpsDock.EXTRA_RESULT_CODE, "0003"));
        idle();
        assertEquals("0003", result(main).getResultCode());
        assertNull(result(main).getPayType());
        assertTrue(main.isFinishing());
    }

    @Test
    public void qrLinkIsCopiedAndShown() throws Exception {
        pay(order("02000002"));
        // This product opens no page, so the test waits for the dialog that appears once the
        // gateway calls are done.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String copied = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith(gateway.origin() + "/qr/"));
        // The token is the last path segment of the copied link.
        assertToken(copied.substring(copied.lastIndexOf('/') + 1), "02000002");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已复制到剪切板", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void cloudPageOpensOnYunUrlWithTheToken() throws Exception {
        pay(order("02010007"));
        awaitStarted();
        String url = opened(main, YunWebActivity.class, 11).intent.getStringExtra("url");
        String token = Uri.parse(url).getQueryParameter("token_id");
        assertToken(token, "02010007");
        // yunUrl ends in ?, so token_id follows it directly, then mer_order_no and order_amt from
        // the order.
        assertEquals("https://yun.example/page?token_id=" + token + "&mer_order_no=M20261212001&order_amt=0.11", url);
    }

    @Test
    public void h5QuickPayShowsTheGatewayPage() throws Exception {
        pay(order("06030001"));
        awaitStarted();
        ShadowActivity.IntentForResult h5 = opened(main, H5KjWebActivity.class, 100);
        String html = h5.intent.getStringExtra("data");
        assertTrue(html, html.startsWith("<html>"));
        H5KjWebActivity page = page(H5KjWebActivity.class, h5);
        // The html reaches the WebView through loadDataWithBaseURL, not loadUrl.
        assertEquals(html, shadowOf(page.webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void memberWalletOpensTheJumpUrlWithoutTitle() throws Exception {
        pay(order("04010001"));
        awaitStarted();
        // Running this order leaves PayFailureHelper.baseUrl set to the asserted value.
        assertEquals("https://account-pay.example", PayFailureHelper.baseUrl);
        assertEquals(Arrays.asList("/gateway/v2/api", "/gateway/v2/order/memberWallet"), gateway.paths);
        ShadowActivity.IntentForResult wallet = opened(main, UrlWebActivity.class, 100);
        String url = wallet.intent.getStringExtra("url");
        assertToken(url.substring(url.lastIndexOf('/') + 1), "04010001");
        UrlWebActivity page = page(UrlWebActivity.class, wallet);
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // No action bar means the page was opened with hasTitle false.
        assertNull(page.getActionBar());
    }

    @Test
    public void quickPayOpensItsPageAndThePageResultIsReported() throws Exception {
        pay(order("05030001"));
        awaitStarted();
        assertEquals(Arrays.asList("/gateway/v2/quick", "/gateway/v2/order/quickPayment"), gateway.paths);
        ShadowActivity.IntentForResult quick = opened(main, UrlWebActivity.class, 100);
        UrlWebActivity page = page(UrlWebActivity.class, quick);
        // The quick-pay page keeps its title, unlike the member wallet page.
        assertNotNull(page.getActionBar());
        // payResult success comes back as 0000 with payType 3, the same as a UPPayAssistEx
        // success.
        page.payResult("success");
        returnToMain(main, quick, page);
        assertEquals("0000", result(main).getResultCode());
        assertEquals("3", result(main).getPayType());
        assertTrue(main.isFinishing());
    }

    @Test
    public void singleOrderErrors() throws Exception {
        assertError(order("01010005"), "不支持的产品编码");
        assertError(order("99999999"), "产品编码[99999999]不存在");
        assertError(order("02010005"), "请检查[pay_extra]参数");
        JSONObject md5 = order("02030001");
        md5.put("sign_type", "MD5");
        assertError(md5, "请使用RSA签名");
        // The next order call answers with success but has no tn, which MainActivity reports with
        // its generic error.
        gateway.nextOrderCallBody = "{\"ret_code\":\"000000\",\"data\":{\"qrCode\":\"no-tn\"}}";
        assertError(order("02040001"), "出错啦，请再试一次");
        // Binds a free port and closes it at once, so the gateway property points at a port with
        // no listener and the connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("pay.gateway", "http://127.0.0.1:" + closed.getLocalPort());
        }
        assertError(order("02030001"), "网络出错，请再试一次");
    }

    /**
     * Every error path ends with MainActivity finishing on 0002 with the expected text.
     */
    private void assertError(JSONObject order, String reason) throws InterruptedException {
        pay(order);
        await(main::isFinishing);
        assertEquals("0002", result(main).getResultCode());
        assertEquals(reason, result(main).getFailReason());
    }
}
