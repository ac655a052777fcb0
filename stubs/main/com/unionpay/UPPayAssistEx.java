/*
 * Stand-in for the UnionPay plug-in, which can't be had here (see README, "Stand-ins").
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the pay app for result REQUEST_CODE with the trade number and mode; the app answers with
 * the extra "pay_result" ("success", "fail" or "cancel").
 */
public final class UPPayAssistEx {
    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    public static final int REQUEST_CODE = 10;

    private UPPayAssistEx() {
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
