package app.pay.result;

import com.pay.paytypelibrary.activity.MainActivity;
import com.pay.paytypelibrary.base.PayResultInfo;
import com.sand.sandbao.spsdock.ISpsListener;

/**
 * Reports the SPS outcome through MainActivity and closes it. Any result code passes through
 * unchanged.
 */
public class SpsResultListener implements ISpsListener {
    public final MainActivity activity;
    @Override
    public void spsReturn(String s, String resultCode) {
        PayResultInfo payResultInfo = new PayResultInfo();
        // Pay type "4" is set only for "0000". Other codes leave it unset.
        if ("0000".equals(resultCode)) {
            payResultInfo.setPayType("4");
        }
        payResultInfo.setResultCode(resultCode);
        // -1 is Activity.RESULT_OK, and it is used for failure codes as well.
        activity.setPayResult(-1, payResultInfo);
        activity.finish();
    }

    public SpsResultListener(MainActivity activity) {
        this.activity = activity;
    }
}
