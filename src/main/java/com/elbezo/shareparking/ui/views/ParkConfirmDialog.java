/*
 * Shows an alert dialog with a fixed title, a settable message, a checkbox and one acknowledge
 * button whose click goes to the listener the caller supplies; isNotChecked reports the checkbox
 * state afterwards.
 */
package com.elbezo.shareparking.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elbezo.shareparking.R;

/**
 *
 * 非包月提示框
 *
 */
public class ParkConfirmDialog {
    private Context context;
    private AlertDialog alertDialog;
    private TextView messageView;
    private CheckBox checkBox;

    /**
     * 非包月提示框
     *
     * @param click
     */
    public ParkConfirmDialog(Context context,
                             DialogInterface.OnClickListener click) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.park_confirm_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.DialogAlertTheme);

        builder.setTitle("提示");
        builder.setView(view);
        builder.setPositiveButton("知道了", click);
        this.context = context;
        bindViews(view);
        alertDialog = builder.create();
    }

    private void bindViews(View view) {
        messageView = (TextView) view.findViewById(R.id.tv_content);
        checkBox = (CheckBox) view.findViewById(R.id.cb);
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public Dialog getDialog() {
        return alertDialog;
    }

    /**
     * Returns the inverse of the checkbox state and can still be read after dismissal, since the
     * view reference is kept.
     */
    public boolean isNotChecked() {
        return !checkBox.isChecked();
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void show() {
        // Shows only when the context is an Activity that is not finishing, so other contexts show
        // nothing. Touches outside the dialog are then disabled, leaving the button or the back
        // key to close it.
        if (alertDialog != null && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }
}
