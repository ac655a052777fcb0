/*
 * Receives the result of an ISpsListener call and hands it to MainActivity, which is then
 * finished; the message text is ignored.
 */
package app.pay.result;

import android.app.Activity;

import com.pay.paytypelibrary.activity.MainActivity;
import com.pay.paytypelibrary.base.PayResultInfo;
import com.sand.sandbao.spsdock.ISpsListener;

public class SpsResultListener implements ISpsListener {
    public final MainActivity activity;
    @Override
    public void spsReturn(String message, String resultCode) {
        PayResultInfo payResultInfo = new PayResultInfo();
        // Only "0000" sets pay type "4". Any other code, null included, leaves pay type unset and
        // is passed through unchanged.
        if ("0000".equals(resultCode)) {
            payResultInfo.setPayType("4");
        }
        payResultInfo.setResultCode(resultCode);
        // RESULT_OK is used for failure codes as well.
        activity.setPayResult(Activity.RESULT_OK, payResultInfo);
        activity.finish();
    }

    public SpsResultListener(MainActivity activity) {
        this.activity = activity;
    }
}
