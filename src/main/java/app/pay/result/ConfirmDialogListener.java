/*
 * Click handler bound to MainActivity; the result goes in through setPayResult before the activity
 * finishes, so the caller of that activity receives it.
 */
package app.pay.result;

import android.app.Activity;
import android.content.DialogInterface;

import com.pay.paytypelibrary.activity.MainActivity;
import com.pay.paytypelibrary.base.PayResultInfo;

/**
 * Confirming the dialog always reports success: pay type "5", code "0000" and RESULT_OK. The
 * activity then closes.
 */
public class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Dismissed first, while the activity is still alive, since the next steps finish that
        // activity.
        dialogInterface.dismiss();
        PayResultInfo payResultInfo = new PayResultInfo();
        payResultInfo.setPayType("5");
        payResultInfo.setResultCode("0000");
        activity.setPayResult(Activity.RESULT_OK, payResultInfo);
        activity.finish();
    }

    public ConfirmDialogListener(MainActivity activity) {
        this.activity = activity;
    }
}
