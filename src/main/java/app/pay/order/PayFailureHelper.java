/*
 * Returns a failure result (code "0002" with the given message) under the "payResultInfo" extra,
 * then finishes the activity with RESULT_CANCELED. It also holds the mutable gateway base URL that
 * every order endpoint path is appended to.
 */
package app.pay.order;

import android.app.Activity;
import android.content.Intent;

import com.pay.paytypelibrary.base.PayResultInfo;

public class PayFailureHelper {
    public static String baseUrl = "https://gateway.example";

    public static void finishWithFailure(Activity activity, String message) {
        PayResultInfo payResultInfo = new PayResultInfo();
        payResultInfo.setResultCode("0002");
        payResultInfo.setFailReason(message);
        Intent intent = new Intent();
        intent.putExtra("payResultInfo", payResultInfo);
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
