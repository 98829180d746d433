/*
 * Shows a timed toast-like popup by displaying a second Dialog held inside this one, with its text
 * in R.layout.transient_notification near the bottom of the screen. makeText builds and positions
 * it; show displays the inner dialog and starts a thread running run, which sleeps for the chosen
 * duration and posts message 0 to the handler, and the handler then calls dismiss. Both show and
 * dismiss do nothing when the context is a finishing Activity.
 */
package com.elbezo.shareparking.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbezo.shareparking.R;

public class ToastDialog extends Dialog implements Runnable {
    public static final int SHORT_DURATION_MS = 1500;
    public static final int LONG_DURATION_MS = 3000;
    private Context context;
    private Dialog innerDialog;
    private int durationMs;
    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * creates the dialog; the dismiss posted from the sleeping worker thread therefore runs on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismiss();
            }
            super.handleMessage(msg);
        }
    };

    public ToastDialog(Context context) {
        super(context, R.style.dialogToastTheme);
        this.context = context;
        innerDialog = new Dialog(context, R.style.dialogToastTheme);
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param text the text to display in the toast
     * @return the ToastDialog containing the text view
     */
    public static ToastDialog makeText(Context context, CharSequence text, int duration) {
        ToastDialog dialog = new ToastDialog(context);
        dialog.innerDialog.setContentView(R.layout.transient_notification);
        TextView tv = (TextView) dialog.innerDialog.findViewById(R.id.message);
        Window window = dialog.innerDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        // The BOTTOM gravity set last is what setAttributes applies, with the window lifted 64dp,
        // converted to pixels, from the bottom edge.
        wl.y = DensityUtils2.dipToPx(context, 64.0F);
        window.setAttributes(wl);
        tv.setText(text);
        dialog.durationMs = duration;
        return dialog;
    }

    private void sendWhat(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void dismiss() {
        //避免上下文已销毁
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }
        // Only the inner dialog is closed; this dialog's own window is not opened by show.
        if (innerDialog != null && innerDialog.isShowing()) {
            innerDialog.dismiss();
        }
    }

    @Override
    public void run() {
        // The loop sends one dismiss message after durationMs and then exits; an interrupted
        // sleep is retried.
        while (true) {
            try {
                Thread.sleep(durationMs);
                sendWhat(0);
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void show() {
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }
        if (innerDialog != null) {
            innerDialog.show();
            // Each call starts a new timer thread, so showing twice schedules two dismiss
            // messages.
            new Thread(this).start();
        }
    }
}
