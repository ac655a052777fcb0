/*
 * Takes an order JSON from the launching Intent, checks and reshapes it, and hands it on in one of
 * two ways: single mode posts it to a gateway, and the other mode opens a web cashier page.
 * onCreate posts this work to a Handler. parseAndPostSingle reports back through an
 * OnPayResultListener, while parseAndPost starts SandWebActivity for request 100. Results come
 * back through onActivityResult, onNewIntent or the finishOnResume flag, and each path ends by
 * storing a PayResultInfo with setResult before finish. yunUrl, read in onCreate, is shared with
 * openYunWeb.
 */
package com.pay.paytypelibrary.activity;

import app.pay.net.PayHttpClient;
import app.pay.order.QuickPayCallback;
import app.pay.order.OrderPayCallback;
import app.pay.order.PayFailureHelper;
import app.pay.result.ConfirmDialogListener;
import app.pay.result.SpsResultListener;
import app.pay.sdk.util.DeviceInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pay.paytypelibrary.base.OnPayResultListener;
import com.pay.paytypelibrary.base.OrderInfo;
import com.pay.paytypelibrary.base.PayResultInfo;
import com.sand.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayAssistEx;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {
    public static final int zeroCode = 0;
    /**
     * When true, the next onResume finishes the activity. It is set when a result Intent is null
     * and for two single-mode product codes that set no result here. The field is a boxed Boolean
     * but starts false, so the unboxing in onResume never sees null.
     */
    public Boolean finishOnResume = false;
    /**
     * Prefix for the page opened by openYunWeb. onCreate replaces it with the yunUrl extra, so it
     * can become null, which TextUtils.isEmpty treats like an empty string.
     */
    public String yunUrl = "";


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent == null) {
            finishOnResume = true;
            return;
        }

        // A non-OK result becomes failure 0002 with the page's failReason, but it is still stored
        // as RESULT_OK, so the caller reads the outcome from payResultInfo rather than from the
        // result code.
        if (resultCode != RESULT_OK) {

            PayResultInfo payResultInfo = new PayResultInfo();
            payResultInfo.setResultCode("0002");
            payResultInfo.setFailReason(intent.getStringExtra("failReason"));

            setPayResult(RESULT_OK, payResultInfo);

            finish();
            return;
        }


        // Request 100 is the cashier page. The first non-empty OrderInfo field, checked in this
        // order, decides: token id, trade number, sand tn, trade url, H5 token id, account
        // success, H5 result action. Branches that return leave the activity open for a later
        // result, and the last two set a result and fall through to finish.
        if (requestCode == 100) {
            OrderInfo orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
            // Without an OrderInfo the page only reported a pay_result string.
            if (orderInfo == null) {
                returnPayResult(intent);
                return;
            }
            if (!TextUtils.isEmpty(orderInfo.getTokenId())) {
                finishWithTokenId(orderInfo.getTokenId());
                return;
            } else if (!TextUtils.isEmpty(orderInfo.getTradeNo())) {
                // Nothing is finished here; the activity stays open until a later result arrives.
                UPPayAssistEx.startPay(this, null, null, orderInfo.getTradeNo(), "00");
                return;
            } else if (!TextUtils.isEmpty(orderInfo.getSandTn())) {
                SpsResultListener spsListener = new SpsResultListener(this);
                SpsDock dock = new SpsDock(this);
                dock.callSps(orderInfo.getSandTn(), spsListener);
                return;
            } else if (!TextUtils.isEmpty(orderInfo.getTradeUrl())) {
                copyToClipboard(orderInfo.getTradeUrl());
                showCopyDialog(this);
                return;
            } else if (!TextUtils.isEmpty(orderInfo.getH5UrlTokenId())) {
                openYunWeb(orderInfo);
                return;
            } else if (!TextUtils.isEmpty(orderInfo.getAccountPaySuccess())) {
                PayResultInfo payResultInfo = new PayResultInfo();
                payResultInfo.setResultCode("0000");
                setPayResult(RESULT_OK, payResultInfo);
            } else if (!TextUtils.isEmpty(orderInfo.getH5PayResAction())) {
                PayResultInfo payResultInfo = new PayResultInfo();
                payResultInfo.setAction(orderInfo.getH5PayResAction());
                setPayResult(RESULT_OK, payResultInfo);
            } else {
                return;
            }
        } else if (requestCode == 10) {
            // Request 10 carries a pay_result extra and is handled the same way as a cashier
            // result without OrderInfo.
            returnPayResult(intent);
            return;
        } else if (requestCode == 11) {
            // Request 11 is the page from openYunWeb. It reports a PayResultInfo with no result
            // code, pay type or token.
            PayResultInfo payResultInfo = new PayResultInfo();
            setPayResult(RESULT_OK, payResultInfo);
        } else {
            return;
        }
        // Only the branches that stored a result reach this finish.
        finish();
    }

    /**
     * Stores the info under the payResultInfo extra. It does not finish, so callers must call
     * finish themselves, and a later call replaces an earlier result.
     */
    public final void setPayResult(int resultCode, PayResultInfo payResultInfo) {
        Intent intentResult = new Intent();
        intentResult.putExtra("payResultInfo", payResultInfo);
        setResult(resultCode, intentResult);
    }

    public void showCopyDialog(Context context) {
        // The button listener receives this activity. This method sets no result and does not
        // finish.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("已复制到剪切板");
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new ConfirmDialogListener(this));
        builder.create().show();
    }

    public void copyToClipboard(String text) {
        // Replaces the primary clip with the trade URL, labelled tradeUrl.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("tradeUrl", text));
    }

    public final void returnPayResult(Intent intent) {
        // Compares case-insensitively: success gives 0000 with pay type 3, and any other non-empty
        // value gives 0002. An empty or missing value stores nothing, yet the activity still
        // finishes, so the caller gets any earlier result or the platform default of
        // RESULT_CANCELED with no data.
        String result = intent.getStringExtra("pay_result");
        if (!TextUtils.isEmpty(result)) {
            String resultCode = "0002";
            PayResultInfo payResultInfo = new PayResultInfo();

            if (result.equalsIgnoreCase("success")) {
                resultCode = "0000";
                payResultInfo.setPayType("3");
            }
            payResultInfo.setResultCode(resultCode);
            setPayResult(RESULT_OK, payResultInfo);
        }
        finish();
    }

    /**
     * An empty or null yunUrl fails with 0002 and finishes. Otherwise the three parameters are
     * appended straight after yunUrl with no separator in front and no encoding, so yunUrl must
     * already end in a query separator. For example, prefix P?, token t, order o and amount 1.00
     * give P?token_id=t&mer_order_no=o&order_amt=1.00.
     */
    public void openYunWeb(OrderInfo orderInfo) {

        if (TextUtils.isEmpty(yunUrl)) {
            PayResultInfo payResultInfo = new PayResultInfo();
            payResultInfo.setResultCode("0002");
            payResultInfo.setFailReason("无效url");
            setPayResult(RESULT_OK, payResultInfo);
            finish();
        } else {
            String key = "token_id=" + orderInfo.getH5UrlTokenId();
            String key2 = "mer_order_no=" + orderInfo.getMerOrderNo();
            String key3 = "order_amt=" + orderInfo.getOrderAmt();
            String total_url = yunUrl + key + "&" + key2 + "&" + key3;
            Intent intent = new Intent(this, YunWebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", total_url);
            intent.putExtras(bundle);
            // The page's result returns to onActivityResult as request 11.
            startActivityForResult(intent, 11);
        }
    }

    public void finishWithTokenId(String tokenId) {

        // Reports pay type 1 with the token and no result code. Both the cashier result and
        // single-mode code 02010005 end here.
        PayResultInfo payResultInfo = new PayResultInfo();
        payResultInfo.setPayType("1");
        payResultInfo.setTokenId(tokenId);
        setPayResult(RESULT_OK, payResultInfo);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads yunUrl, the order json and the single flag from the launching extras. Posting to a
        // Handler created on the main thread runs the parsing after onCreate returns, so any
        // finish or setResult it triggers happens once creation is complete.
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        yunUrl = bundle.getString("yunUrl");
        String json = bundle.getString("json");
        boolean single = bundle.getBoolean("single", false);

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Single mode goes through a gateway request whose callbacks drive the listener;
                // the other mode opens the cashier page directly.
                if (single) {
                    final OnPayResultListener listener = new OnPayResultListener() {
                        @Override
                        public void onSuccess(OrderInfo orderInfo) {
                            // Picks the next step by product code. 02010005 finishes with the
                            // token. 02020004 and 02020006 only set finishOnResume, so the screen
                            // closes when it comes back to the foreground. The next four codes
                            // hand off like the matching cashier branches, and any other code does
                            // nothing and leaves the activity open.
                            String productCode = orderInfo.getProductCode();
                            if ("02010005".equals(productCode)) {
                                finishWithTokenId(orderInfo.getTokenId());
                            } else if ("02020004".equals(productCode) || "02020006".equals(productCode)) {
                                finishOnResume = true;
                            } else if ("02030001".equals(productCode)) {
                                UPPayAssistEx.startPay(MainActivity.this, null, null, orderInfo.getTradeNo(), "00");
                            } else if ("02040001".equals(productCode)) {
                                SpsResultListener spsListener = new SpsResultListener(MainActivity.this);
                                SpsDock dock = new SpsDock(MainActivity.this);
                                dock.callSps(orderInfo.getSandTn(), spsListener);
                            } else if ("02000002".equals(productCode)) {
                                copyToClipboard(orderInfo.getTradeUrl());
                                showCopyDialog(MainActivity.this);
                            } else if ("02010007".equals(productCode)) {
                                openYunWeb(orderInfo);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // Every validation or request failure in single mode ends here as 0002
                            // with the given message, followed by finish.
                            PayResultInfo payResultInfo = new PayResultInfo();
                            payResultInfo.setResultCode("0002");
                            payResultInfo.setFailReason(msg);
                            setPayResult(RESULT_OK, payResultInfo);
                            finish();
                        }
                    };
                    parseAndPostSingle(json, listener);
                } else {
                    parseAndPost(json);
                }
            }
        });
    }

    /**
     * Rejects MD5 signing, chooses PayFailureHelper.baseUrl from the product code, and adds a
     * meta_option entry. It then URL-encodes the text fields inside the JSON itself and posts the
     * whole object. Any exception, including URLEncoder.encode receiving null because a field is
     * missing, reaches listener.onError with a generic parameter message.
     */
    private void parseAndPostSingle(String json, OnPayResultListener listener) {
        try {
            OrderInfo orderInfo = new OrderInfo();
            JSONObject jsOrder = JSONObject.parseObject(json);
            String signType = jsOrder.getString("sign_type");
            if ("MD5".equals(signType)) {
                listener.onError("请使用RSA签名");
                return;
            }
            String productCode = jsOrder.getString("product_code");
            orderInfo.setProductCode(productCode);

            // product_code is compared as one whole value here, not as a list. Four codes choose
            // the account host and all others the cashier host. baseUrl is static, so the choice
            // stays in effect for any later reader.
            if (Arrays.asList("04010001", "04010003", "04010004", "00000001").contains(productCode)) {
                PayFailureHelper.baseUrl = "https://account-pay.example";
            } else {
                PayFailureHelper.baseUrl = "https://cashier-pay.example";
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("s", "Android");
            map.put("n", DeviceInfo.getDeviceId(this));
            String id = null;
            // If the package lookup throws, the id entry stays null and the request still
            // proceeds.
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
                id = pi.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("id", id);
            map.put("sc", jsOrder.getString("jump_scheme"));

            // Turning the map into JSON text and parsing it back yields a JSONObject. The
            // one-element array is then encoded as a single parameter value.
            JSONObject meta = JSONObject.parseObject(JSON.toJSONString(map));
            JSONArray meta_option = new JSONArray();
            meta_option.add(meta);
            jsOrder.put("meta_option", URLEncoder.encode(meta_option.toString()));
            jsOrder.put("notify_url", URLEncoder.encode(jsOrder.getString("notify_url")));
            jsOrder.put("return_url", URLEncoder.encode(jsOrder.getString("return_url")));
            jsOrder.put("goods_name", URLEncoder.encode(jsOrder.getString("goods_name")));

            // Code 02010005 must carry all four mini-program keys in pay_extra, which are copied
            // to orderInfo for the callback. This parse has to run before pay_extra is encoded
            // below, because the encoded text would no longer parse as JSON.
            if ("02010005".equals(productCode)) {
                JSONObject payExtra = JSONObject.parseObject(jsOrder.getString("pay_extra"));
                if (payExtra.containsKey("wx_app_id") && payExtra.containsKey("gh_ori_id") && payExtra.containsKey("path_url") && payExtra.containsKey("miniProgramType")) {
                    orderInfo.setWxAppId(payExtra.getString("wx_app_id"));
                    orderInfo.setGhOriId(payExtra.getString("gh_ori_id"));
                    orderInfo.setPathUrl(payExtra.getString("path_url"));
                    orderInfo.setMiniProgramType(payExtra.getString("miniProgramType"));
                } else {
                    listener.onError("请检查[pay_extra]参数");
                    return;
                }
            }
            jsOrder.put("pay_extra", URLEncoder.encode(jsOrder.getString("pay_extra")));
            jsOrder.put("sign", URLEncoder.encode(jsOrder.getString("sign")));
            // Decoding before encoding means an already encoded value is not encoded twice: a%20b
            // decodes to a b and encodes to a+b, the same as a raw a b.
            if(jsOrder.containsKey("extend")){
                jsOrder.put("extend", URLEncoder.encode(URLDecoder.decode(jsOrder.getString("extend"))));
            }
            if(jsOrder.containsKey("extend_params")){
                jsOrder.put("extend_params", URLEncoder.encode(URLDecoder.decode(jsOrder.getString("extend_params"))));
            }
            // Only 02010007 keeps the order number and amount, which openYunWeb later appends to
            // yunUrl.
            if ("02010007".equals(productCode)) {
                orderInfo.setMerOrderNo(jsOrder.getString("mer_order_no"));
                orderInfo.setOrderAmt(jsOrder.getString("order_amt"));
            }

            // 05030001 uses the quick endpoint with QuickPayCallback. Every other code uses the
            // api endpoint with OrderPayCallback, which also receives the product code and the
            // partly filled orderInfo.
            if ("05030001".equals(productCode)) {
                PayHttpClient.request(this, PayFailureHelper.baseUrl + "/gateway/v2/quick", jsOrder.toString(), new QuickPayCallback(this, listener));
            } else {
                PayHttpClient.request(this, PayFailureHelper.baseUrl + "/gateway/v2/api", jsOrder.toString(), new OrderPayCallback(productCode, this, listener, orderInfo));
            }

        } catch (Exception ex) {
            listener.onError("请检查请求参数");
        }
    }

    /**
     * Checks the order and opens the cashier page with the order as a query string. Each failure
     * ends through PayFailureHelper.finishWithFailure and returns at once.
     */
    private void parseAndPost(String orderString) {
        OrderInfo orderInfo = null;
        try {
            orderInfo = new OrderInfo();

            JSONObject jsOrder = JSONObject.parseObject(orderString);

            String signType = jsOrder.getString("sign_type");
            if ("MD5".equals(signType)) {
                PayFailureHelper.finishWithFailure(MainActivity.this, "请使用RSA签名");
                return;
            }

            // product_code may be a comma list. removeAll drops every account code, so a change in
            // size shows that one was present. For example, 02010005,04010001 shrinks from 2 to 1
            // and is rejected.
            String productCode = jsOrder.getString("product_code");
            List<String> productCodes = new ArrayList<>();
            Collections.addAll(productCodes, productCode.split(","));
            List<String> accountProductCodes = Arrays.asList("04010001", "04010003", "04010004", "00000001");
            int size = productCodes.size();
            productCodes.removeAll(accountProductCodes);
            if (productCodes.size() != size) {
                PayFailureHelper.finishWithFailure(MainActivity.this, "云账户产品请使用Single接口");
                return;
            }
            // These fields are copied without checks. A missing one stays null and later appears
            // as the text null in the query.
            orderInfo.setVersion(jsOrder.getString("version"));
            orderInfo.setMerNo(jsOrder.getString("mer_no"));
            orderInfo.setMerOrderNo(jsOrder.getString("mer_order_no"));
            orderInfo.setCreateTime(jsOrder.getString("create_time"));
            orderInfo.setExpireTime(jsOrder.getString("expire_time"));
            orderInfo.setOrderAmt(jsOrder.getString("order_amt"));
            orderInfo.setNotifyUrl(jsOrder.getString("notify_url"));
            orderInfo.setReturnUrl(jsOrder.getString("return_url"));
            orderInfo.setCreateIp(jsOrder.getString("create_ip"));
            orderInfo.setGoodsName(jsOrder.getString("goods_name"));
            orderInfo.setStoreId(jsOrder.getString("store_id"));
            orderInfo.setProductCode(jsOrder.getString("product_code"));
            // Each required key below ends the flow with a message naming that key when it is
            // absent.
            if (jsOrder.containsKey("clear_cycle")) {
                orderInfo.setClearCycle(jsOrder.getString("clear_cycle"));
            } else {
                PayFailureHelper.finishWithFailure(MainActivity.this, "缺少[clear_cycle]参数");
                return;
            }
            if (jsOrder.containsKey("pay_extra")) {
                orderInfo.setPayExtra(jsOrder.getString("pay_extra"));
            } else {
                PayFailureHelper.finishWithFailure(MainActivity.this, "缺少[pay_extra]参数");
                return;
            }

            if (jsOrder.containsKey("accsplit_flag")) {
                orderInfo.setAccsplitFlag(jsOrder.getString("accsplit_flag"));
            } else {
                PayFailureHelper.finishWithFailure(MainActivity.this, "缺少[accsplit_flag]参数");
                return;
            }
            if (jsOrder.containsKey("jump_scheme")) {
                orderInfo.setJumpScheme(jsOrder.getString("jump_scheme"));
            } else {
                PayFailureHelper.finishWithFailure(MainActivity.this, "缺少[jump_scheme]参数");
                return;
            }
            if (jsOrder.containsKey("sign_type")) {
                orderInfo.setSignType(jsOrder.getString("sign_type"));
            } else {
                PayFailureHelper.finishWithFailure(MainActivity.this, "缺少[sign_type]参数");
                return;
            }
            if (jsOrder.containsKey("sign")) {
                orderInfo.setSign(jsOrder.getString("sign"));
            } else {
                PayFailureHelper.finishWithFailure(MainActivity.this, "缺少[sign]参数");
                return;
            }
            // notify_url, return_url and goods_name are encoded into the cashier url below.
            if (orderInfo.getNotifyUrl() == null || orderInfo.getReturnUrl() == null || orderInfo.getGoodsName() == null) {
                // This check matters because the query is built after the try, where a null passed
                // to URLEncoder.encode would throw with no catch around it.
                PayFailureHelper.finishWithFailure(MainActivity.this, "缺少参数，请对照文档4.1节自行检查");
                return;
            }

            // These optional keys are copied only when present, so their absence leaves null and
            // their query parts are skipped.
            if (jsOrder.containsKey("activity_no")) {
                orderInfo.setActivityNo(jsOrder.getString("activity_no"));
            }
            if (jsOrder.containsKey("benefit_amount")) {
                orderInfo.setBenefitAmount(jsOrder.getString("benefit_amount"));

            }
            if (jsOrder.containsKey("extend")) {
                orderInfo.setExtend(jsOrder.getString("extend"));

            }
            if (jsOrder.containsKey("limit_pay")) {
                orderInfo.setLimitPay(jsOrder.getString("limit_pay"));

            }
            if (jsOrder.containsKey("channel_mid")) {
                orderInfo.setChannelMid(jsOrder.getString("channel_mid"));

            }
            if (jsOrder.containsKey("extend_params")) {
                orderInfo.setExtendParams(jsOrder.getString("extend_params"));
            }
            // contains works on the raw comma list, so either code anywhere in it, even as part of
            // a longer entry, requires the four pay_extra keys.
            if (!TextUtils.isEmpty(productCode) && (productCode.contains("01010005") || productCode.contains("02010005"))) {
                JSONObject payExtra = JSONObject.parseObject(orderInfo.getPayExtra());
                if (payExtra.containsKey("wx_app_id") && payExtra.containsKey("gh_ori_id")
                        && payExtra.containsKey("path_url") && payExtra.containsKey("miniProgramType")) {
                    orderInfo.setWxAppId(payExtra.getString("wx_app_id"));
                    orderInfo.setGhOriId(payExtra.getString("gh_ori_id"));
                    orderInfo.setPathUrl(payExtra.getString("path_url"));
                    orderInfo.setMiniProgramType(payExtra.getString("miniProgramType"));
                } else {
                    PayFailureHelper.finishWithFailure(MainActivity.this, "请检查[pay_extra]参数");
                    return;
                }
            }
        } catch (Exception ex) {
            // Any parse error or null access, such as a missing product_code making split throw,
            // gives the same generic message.
            PayFailureHelper.finishWithFailure(MainActivity.this, "缺少参数，请对照文档4.1节自行检查");
            return;
        }

        // Builds the same meta entry as single mode, but uses the jump_scheme already checked
        // above.
        HashMap<String, String> map = new HashMap<>();
        map.put("s", "Android");
        map.put("n", DeviceInfo.getDeviceId(this));
        String id = null;
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            id = pi.packageName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        map.put("id", id);

        map.put("sc", orderInfo.getJumpScheme());
        JSONObject meta = JSONObject.parseObject(JSON.toJSONString(map));
        JSONArray meta_option = new JSONArray();
        meta_option.add(meta);

        // Each optional parameter becomes &name=value or an empty string, so absent fields leave
        // no key at all in the query.
        String activity_no = "";
        if (orderInfo.getActivityNo() != null)
            activity_no = "&activity_no=" + orderInfo.getActivityNo();

        String benefit_amount = "";
        if (orderInfo.getBenefitAmount() != null)
            benefit_amount = "&benefit_amount=" + orderInfo.getBenefitAmount();

        String extend = "";
        if (orderInfo.getExtend() != null)
            extend = "&extend=" + URLEncoder.encode(URLDecoder.decode(orderInfo.getExtend()));

        String limit_pay = "";
        if (orderInfo.getLimitPay() != null)
            limit_pay = "&limit_pay=" + orderInfo.getLimitPay();

        String channel_mid = "";
        if (orderInfo.getChannelMid() != null)
            channel_mid = "&channel_mid=" + orderInfo.getChannelMid();

        String extend_params = "";
        if (orderInfo.getExtendParams() != null)
            extend_params = "&extend_params=" + URLEncoder.encode(URLDecoder.decode(orderInfo.getExtendParams()));

        Intent intent = new Intent(MainActivity.this, SandWebActivity.class);

        // Parameters are joined in a fixed order. Only notify_url, return_url, goods_name,
        // pay_extra, meta_option and sign go through URLEncoder here; extend and extend_params
        // were already encoded above, and the rest are used as given.
        String query = "version=" + orderInfo.getVersion()
                + "&mer_no=" + orderInfo.getMerNo()
                + "&mer_order_no=" + orderInfo.getMerOrderNo()
                + "&create_time=" + orderInfo.getCreateTime()
                + "&expire_time=" + orderInfo.getExpireTime()
                + "&order_amt=" + orderInfo.getOrderAmt()
                + "&notify_url=" + URLEncoder.encode(orderInfo.getNotifyUrl())
                + "&return_url=" + URLEncoder.encode(orderInfo.getReturnUrl())
                + "&create_ip=" + orderInfo.getCreateIp()
                + "&goods_name=" + URLEncoder.encode(orderInfo.getGoodsName())
                + "&store_id=" + orderInfo.getStoreId()
                + "&product_code=" + orderInfo.getProductCode()
                + "&clear_cycle=" + orderInfo.getClearCycle()
                + "&pay_extra=" + URLEncoder.encode(orderInfo.getPayExtra())
                + "&meta_option=" + URLEncoder.encode(meta_option.toString())
                + "&accsplit_flag=" + orderInfo.getAccsplitFlag()
                + activity_no
                + benefit_amount
                + extend
                + limit_pay
                + channel_mid
                + extend_params
                + "&sign_type=" + orderInfo.getSignType()
                + "&sign=" + URLEncoder.encode(orderInfo.getSign());

        String url = "https://cashier-pay.example/pay/sdk?" + query;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // onActivityResult for request 100 reads an orderInfo extra from the page's result to
        // choose the follow-up step.
        bundle.putSerializable("orderInfo", orderInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            String payCode = uri.getQueryParameter("payCode");
            String resultCode = "0002";
            PayResultInfo payResultInfo = new PayResultInfo();
            if ("2".equals(payCode)) {
                resultCode = "0000";
                payResultInfo.setPayType("2");
            }

            payResultInfo.setResultCode(resultCode);
            setPayResult(RESULT_OK, payResultInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finishOnResume) finish();
    }
}
