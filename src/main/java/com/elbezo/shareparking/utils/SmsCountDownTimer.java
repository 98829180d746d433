/*
 * A CountDownTimer bound to one TextView. The constructor captures the view's current text, each
 * tick disables the view and writes a countdown label, and onFinish restores the captured text and
 * enables the view again. start() begins the count, and cancel() skips onFinish, which leaves the
 * view disabled with its last label.
 */
package com.elbezo.shareparking.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Count-down on the "get code" button after an SMS code was asked for: the button is disabled
 * and shows the seconds left, and gets its own text back and is enabled again at the end.
 */
public class SmsCountDownTimer extends CountDownTimer {
    private final TextView codeView;
    private final CharSequence originalText;

    public SmsCountDownTimer(long millisInFuture, long countDownInterval, TextView codeView) {
        super(millisInFuture, countDownInterval);
        this.codeView = codeView;
        // Captured once here, so the view should show its normal text when the timer is created.
        this.originalText = codeView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        codeView.setEnabled(false);
        // Adding 999 rounds the remaining milliseconds up to whole seconds: 59001 ms shows 60s and
        // 59000 ms shows 59s, so any positive remainder shows at least 1s.
        codeView.setText("重新获取(" + (millisUntilFinished + 999) / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        codeView.setText(originalText);
        codeView.setEnabled(true);
    }

}
