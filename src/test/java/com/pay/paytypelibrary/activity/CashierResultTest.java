/*
 * Each test makes SandWebActivity answer MainActivity through orderResult or payFail, then checks
 * which follow-up MainActivity starts and which PayResultInfo it finishes with. The page is built
 * from the exact intent MainActivity sent, so orderResult merges into the real order, and
 * returnToMain hands the page's result back as the system would.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pay.paytypelibrary.base.PayResultInfo;
import com.sand.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity routes what the cashier page answers (request 100). */
@RunWith(RobolectricTestRunner.class)
public class CashierResultTest {
    private MainActivity main;
    /**
     * Reassigned by every cashierAnswers call, so one test can run several orders one after
     * another.
     */
    private ShadowActivity.IntentForResult cashier;

    /** Opens the cashier page for an order and lets it answer with orderResult(json). */
    private void cashierAnswers(String yunUrl, String orderResult) {
        // The product code list covers every follow-up tested here; the yunUrl argument decides
        // whether the cloud page can open.
        main = start(order("02030001,02040001,02000002,02010007").toJSONString(), false, yunUrl);
        cashier = opened(main, SandWebActivity.class, 100);
        SandWebActivity page = page(SandWebActivity.class, cashier);
        page.orderResult(orderResult);
        returnToMain(main, cashier, page);
    }

    @Test
    public void tokenIdIsHandedBack() {
        cashierAnswers("", "{\"tokenId\":\"T100\"}");
        PayResultInfo info = result(main);
        assertEquals("1", info.getPayType());
        assertEquals("T100", info.getTokenId());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tradeNoStartsUnionPayAndItsAnswerIsReported() {
        cashierAnswers("", "{\"tradeNo\":\"UP77\"}");
        // The class is null because the pay intent is identified by its action, not by a
        // component.
        ShadowActivity.IntentForResult pay = opened(main, null, 10);
        assertEquals(UPPayAssistEx.ACTION_PAY, pay.intent.getAction());
        assertEquals("UP77", pay.intent.getStringExtra("tn"));
        assertEquals("00", pay.intent.getStringExtra("mode"));

        // Only pay_result success gives 0000 and payType 3; the fail answer below gives 0002 with
        // no payType.
        shadowOf(main).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("0000", result(main).getResultCode());
        assertEquals("3", result(main).getPayType());
        assertTrue(main.isFinishing());

        cashierAnswers("", "{\"tradeNo\":\"UP78\"}");
        pay = opened(main, null, 10);
        shadowOf(main).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        assertEquals("0002", result(main).getResultCode());
        assertNull(result(main).getPayType());
    }

    @Test
    public void sandTnCallsTheWalletAndItsReplyIsReported() {
        cashierAnswers("", "{\"sandTn\":\"SN9\"}");
        // The wallet is started without a result request, so its answer comes back as a broadcast
        // instead.
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(SpsDock.ACTION_PAY, wallet.getAction());
        assertEquals("SN9", wallet.getStringExtra(SpsDock.EXTRA_TN));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SpsDock.ACTION_RESULT)
                .putExtra(SpsDock.EXTRA_MESSAGE, "ok").putExtra(SpsDock.EXTRA_RESULT_CODE, "0000"));
        // The receiver runs on the main looper, so nothing is reported until the looper is
        // drained.
        idle();
        assertEquals("0000", result(main).getResultCode());
        assertEquals("4", result(main).getPayType());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tradeUrlIsCopiedAndConfirmedByTheDialog() {
        cashierAnswers("", "{\"tradeUrl\":\"https://qr.example/t/42\"}");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://qr.example/t/42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已复制到剪切板", shadowOf(dialog).getMessage().toString());
        // MainActivity stays open until the dialog's negative button is pressed; only then does it
        // finish with payType 5.
        assertFalse(main.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("0000", result(main).getResultCode());
        assertEquals("5", result(main).getPayType());
        assertTrue(main.isFinishing());
    }

    @Test
    public void h5UrlTokenIdOpensTheCloudPageOnYunUrl() {
        // The yunUrl already ends in ?, and the page url is that prefix followed directly by
        // token_id=H5T and then mer_order_no and order_amt from the order, so the prefix must
        // supply its own separator.
        cashierAnswers("https://yun.example/page?", "{\"h5UrlTokenId\":\"H5T\"}");
        ShadowActivity.IntentForResult yun = opened(main, YunWebActivity.class, 11);
        assertEquals("https://yun.example/page?token_id=H5T&mer_order_no=M20261212001&order_amt=0.11",
                yun.intent.getStringExtra("url"));
        YunWebActivity page = page(YunWebActivity.class, yun);
        page.payResult("done");
        returnToMain(main, yun, page);
        // The cloud page's RESULT_OK is passed on as MainActivity's own result code.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());

        // With an empty yunUrl the same answer fails with 0002 and the text 无效url.
        cashierAnswers("", "{\"h5UrlTokenId\":\"H5T\"}");
        assertEquals("0002", result(main).getResultCode());
        assertEquals("无效url", result(main).getFailReason());
    }

    @Test
    public void accountPaySuccessAndH5PayResActionAreReported() {
        cashierAnswers("", "{\"accountPaySuccess\":\"true\"}");
        assertEquals("0000", result(main).getResultCode());
        assertTrue(main.isFinishing());

        cashierAnswers("", "{\"h5PayResAction\":\"close\"}");
        // h5PayResAction is copied into PayResultInfo.action unchanged.
        assertEquals("close", result(main).getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedPageReportsItsReasonAndBackReportsNothing() {
        main = start(order("02030001").toJSONString(), false, "");
        cashier = opened(main, SandWebActivity.class, 100);
        SandWebActivity page = page(SandWebActivity.class, cashier);
        page.payFail("余额不足");
        returnToMain(main, cashier, page);
        assertEquals("0002", result(main).getResultCode());
        assertEquals("余额不足", result(main).getFailReason());
        assertTrue(main.isFinishing());

        main = start(order("02030001").toJSONString(), false, "");
        cashier = opened(main, SandWebActivity.class, 100);
        page = page(SandWebActivity.class, cashier);
        // Back leaves the page with no result intent, so MainActivity reports nothing yet.
        page.onBackPressed();
        returnToMain(main, cashier, page);
        assertNull(result(main));
        // Once the page is gone without an answer, MainActivity finishes on its next resume.
        main.onResume();
        assertTrue(main.isFinishing());
    }

    @Test
    public void jumpSchemeWithoutPayCode2IsAFailure() {
        main = start(order("02030001").toJSONString(), false, "");
        // A return through the jump scheme with payCode=1 counts as a failure and sets no payType.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("merchant://pay?payCode=1")));
        assertEquals("0002", result(main).getResultCode());
        assertNull(result(main).getPayType());
    }
}
