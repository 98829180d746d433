package com.elbezo.shareparking.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.elbezo.shareparking.model.PayResult;

/**
 * Payment through the Alipay app. No Alipay SDK is in this build, so a payment cannot be handed
 * over: pay answers unpaid ("4000") on the main thread.
 */
public class AlipayHelper {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final String STATUS_FAILED = "4000";

    public interface AlipayCallback {
        void onSuccess(PayResult result);

        void onFailure(PayResult result);
    }

    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void pay(Activity activity, String orderInfo, final AlipayCallback callback) {
        LogUtils.log("alipay order: " + orderInfo);
        final PayResult result = new PayResult(STATUS_FAILED, "Alipay is not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(result);
            }
        });
    }
}
