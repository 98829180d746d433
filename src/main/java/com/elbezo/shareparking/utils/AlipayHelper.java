/*
 * Answers a payment locally: pay logs the order info, takes the status answerNext left (cancelled
 * when none), and reports it through the callback on the main thread. That status is one-shot and
 * shared through a static field under the class lock. isAlipayInstalled and hasSign stand apart
 * from pay, checking the device and a server reply.
 */
package com.elbezo.shareparking.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.elbezo.shareparking.model.PayResult;

import java.util.regex.Pattern;

/**
 * Payment through the Alipay app. No Alipay SDK is in this build, so a payment cannot be handed
 * over: pay answers unpaid, cancelled by the user ("6001"), on the main thread, unless a test's own
 * call of answerNext set the next answer (e.g. "9000", paid).
 */
public class AlipayHelper {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final String STATUS_PAID = "9000";
    private static final String STATUS_CANCELLED = "6001";
    private static String nextStatus;

    public interface AlipayCallback {
        void onSuccess(PayResult result);

        void onFailure(PayResult result);
    }

    public static boolean isAlipayInstalled(Context context) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, which is the
            // only way false is returned.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the free-pay agreement query's reply carries the hasSign field with this value. */
    public static boolean hasSign(String reply, int value) {
        // Allows optional quotes and spaces around the colon; the lookahead stops value 1 from
        // matching 10 or 1.5, while "hasSign":"1" and hasSign: 1 both match.
        return reply != null && Pattern.compile("hasSign\"?\\s*:\\s*\"?" + value + "(?![0-9.])").matcher(reply).find();
    }

    /** Sets what the next pay answers (the Alipay result status); later ones answer cancelled again. */
    public static synchronized void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    public static void pay(Activity activity, String orderInfo, final AlipayCallback callback) {
        LogUtils.log("alipay order: " + orderInfo);
        final String status;
        synchronized (AlipayHelper.class) {
            // Reading and clearing in one block makes each answerNext apply to exactly one pay,
            // even with calls from several threads.
            status = nextStatus == null ? STATUS_CANCELLED : nextStatus;
            nextStatus = null;
        }
        final PayResult result = new PayResult(status, STATUS_PAID.equals(status) ? "paid" : "cancelled by the user");
        // Posting means the callback runs after pay returns, never inside it, even when pay is
        // called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (STATUS_PAID.equals(result.resultStatus)) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }
}
