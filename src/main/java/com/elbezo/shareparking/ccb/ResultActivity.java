/*
 * Reads the payment result from the CCBPARAM intent extra. When the string contains SUCCESS=Y, it
 * posts a MessageEvent with code 8 on the default EventBus; otherwise it shows a failure toast.
 * The activity always finishes right away.
 */
package com.elbezo.shareparking.ccb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 结果页面
 */
public class ResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccb_pay_result);
        String queryStr = getIntent().getStringExtra("CCBPARAM");
        LogUtils.log("pay result ==>" + queryStr);
        // A missing or empty extra counts as failure.
        if (!TextUtils.isEmpty(queryStr)
                && queryStr.contains("SUCCESS=Y")) {
           // 支付成功，发送事件通知
            EventBus.getDefault().post(new MessageEvent(8));
        } else {
            ToastUtils2.showToast(this, "支付失败");
        }
       this.finish();
    }
}
