/*
 * Stand-in for the wallet app's dock library, which can't be had here (see README, "Stand-ins").
 */
package com.sand.sandbao.spsdock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Starts the wallet app (action ACTION_PAY, extra EXTRA_TN) and hands its reply, a broadcast with
 * action ACTION_RESULT and extras EXTRA_MESSAGE and EXTRA_RESULT_CODE, to the listener once.
 */
public class SpsDock {
    public static final String ACTION_PAY = "com.sand.sandbao.spsdock.PAY";
    public static final String ACTION_RESULT = "com.sand.sandbao.spsdock.RESULT";
    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_RESULT_CODE = "resultCode";

    private final Activity activity;

    public SpsDock(Activity activity) {
        this.activity = activity;
    }

    public void callSps(String tn, final ISpsListener listener) {
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.unregisterReceiver(this);
                listener.spsReturn(intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_RESULT_CODE));
            }
        }, new IntentFilter(ACTION_RESULT), Context.RECEIVER_EXPORTED);
        activity.startActivity(new Intent(ACTION_PAY).putExtra(EXTRA_TN, tn));
    }
}
