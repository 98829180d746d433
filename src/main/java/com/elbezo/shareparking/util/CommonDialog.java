/*
 * Wraps a reusable confirm dialog built from the common_dialog layout with the dialog_no_bg style.
 * Callers set the title, the two content lines, an optional value and an OnClickDialog, then call
 * show. Pressing OK passes the stored value to the listener and then dismisses; cancel only
 * dismisses, and touching outside does not close it.
 */
package com.elbezo.shareparking.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;

/**
 * 通用提示框
 */
public class CommonDialog {

    private Context mContext;
    private TextView mTitle;
    private TextView okTv;
    private TextView cancelTv;
    private TextView mContentTv1, mContentTv2;
    private Dialog mDialog = null;
    private String mContent;
    private OnClickDialog mOnClickDialog;
    private String mValue;

    public CommonDialog(Context context) {
        mContext = context;
        // mDialog is always null in a new instance, so each CommonDialog inflates its view and
        // wires its buttons exactly once.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.dialog_no_bg);
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.common_dialog, null);
            okTv = (TextView) view.findViewById(R.id.okTv);
            cancelTv = (TextView) view.findViewById(R.id.cancelTv);
            mContentTv1 = (TextView) view.findViewById(R.id.contentTv1);
            mContentTv2 = (TextView) view.findViewById(R.id.contentTv2);
            mTitle = (TextView) view.findViewById(R.id.tipsTv);
            mDialog.setContentView(view);
            mDialog.setCanceledOnTouchOutside(false);
            okTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // setOnListenDialog must be called before OK is pressed, because the listener
                    // is called with no null check; mValue is null unless setmValue was called.
                    mOnClickDialog.pressed(mValue);
                    mDialog.dismiss();
                }
            });

            cancelTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    public void show() {
        // The guard makes calling show on an already visible dialog do nothing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }

    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    /**
     * Takes a View visibility constant; for example, View.GONE hides the cancel button and leaves
     * OK alone.
     */
    public void setCanceBtnVisibility(int visibility) {
        cancelTv.setVisibility(visibility);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setmContent1(String content1) {
        mContentTv1.setText(content1);
    }

    public void setmContent2(String content2) {
        mContentTv2.setText(content2);
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    public void setOnListenDialog(OnClickDialog onClickDialog) {
        this.mOnClickDialog = onClickDialog;
    }

    public interface OnClickDialog {
        public void pressed(String value);
    }

}
