package com.pay.paytypelibrary.activity;

/**
 * The cloud-account page, opened on yunUrl with token_id, mer_order_no and order_amt.
 */
public class YunWebActivity extends UrlWebActivity {
}
