/*
 * Shows a short message to the user: a system Toast while the app is in the foreground, otherwise
 * a ToastDialog with the long duration, and that only when the given context is an Activity; any
 * other context shows nothing.
 */
package com.elbezo.shareparking.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.elbezo.shareparking.MyApplication;

public class ToastUtils2 {
    private ToastUtils2() {
        /* cannot be instantiated */
        throw new AssertionError();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, MyApplication.getAppContext().getString(resId));
    }

    public static void showToast(Context context,CharSequence text) {
        if(ScreenUtils.isAppForeground(MyApplication.getAppContext())){
            Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
        }else{
            if(context!=null && context instanceof Activity){
                ToastDialog.makeText(context,
                        text,
                        ToastDialog.LONG_DURATION_MS)
                        .show();
            }
        }
    }
}
