/*
 * Logs the action of each received broadcast and shows its sdkremind string extra as a toast, with
 * no other handling.
 */
package com.elbezo.shareparking.ccb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.LogUtils;

/**
 * 支付结果广播
 */
public class ResultBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.log("broadcastReceiver...." + intent.getAction());
        String sdkremind = intent.getStringExtra("sdkremind");
        LogUtils.log("sdkremind:" + sdkremind);
        ToastUtils2.showToast(context, sdkremind);
    }
}
