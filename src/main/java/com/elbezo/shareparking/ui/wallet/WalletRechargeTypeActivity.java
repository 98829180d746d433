/*
 * Bottom-docked chooser that returns a pay type to the activity that started it for a result.
 * Tapping tv_wechat finishes with RESULT_OK and payType 1, and tv_alipay finishes with RESULT_OK
 * and payType 2. The btn view leaves through onBackPressed without setting any result.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;

public class WalletRechargeTypeActivity extends BaseActivity implements View.OnClickListener {
    public static Intent createIntent(Context context) {
        return new Intent(context, WalletRechargeTypeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_recharge_type_layout);
        // Set after setContentView so the window spans the full width, wraps its height and sits
        // at the bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        initViews();
    }

    /**
     * Returning false keeps BaseActivity from adding its title bar to this sheet-like window.
     */
    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    private void initViews() {
        findViewById(R.id.tv_wechat).setOnClickListener(this);
        findViewById(R.id.tv_alipay).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wechat: {
                // The caller reads "payType" from the result intent: 1 here, 2 for tv_alipay.
                Intent intent = new Intent();
                intent.putExtra("payType", 1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.tv_alipay: {
                Intent intent = new Intent();
                intent.putExtra("payType", 2);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.btn: {
                // Takes the normal back path, so no payType extra reaches the caller.
                onBackPressed();
                break;
            }
        }
    }
}
