/*
 * Shows whether Alipay password-free payment is signed, and lets the user start signing. Each
 * resume queries the agreement state. The success handler then writes both the state label and the
 * button text, and later clicks and the back press read only those two texts. Signing asks the
 * server for an encoded link, decodes it and opens it with a view intent, which leaves the page,
 * so the following onResume queries the state again. Back returns the signed flag to the caller as
 * the activity result.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.utils.AlipayHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.EmptyLayout;

import java.net.URLDecoder;

/**
 *免密支付
 * */

public class AlipayOperationActivity extends BaseActivity implements View.OnClickListener {

    private TextView stateText;
    private Button actionButton;
    private EmptyLayout emptyLayout;

    /**
     * No extras are needed, since the state is fetched again on every resume.
     */
    public static Intent newIntent(Context context){
        return new Intent(context,AlipayOperationActivity.class);
    }

    /**
     * 加载状态
     * */
    private void reloadState(){
        // The loading view covers the page until the query answers, in onRequestSuccess or
        // onRequestError.
        emptyLayout.showLoading();
        // Sent without a progress tip, because the empty layout already shows the loading state.
        sendRequestWithoutTip(ApiEndpoints.alipayQueryAgreementUrl, null);
    }

    /**
     * 请求签约
     * */
    private void requestSignOpen(){
        // The response body is expected to be a URL-encoded link, which onRequestSuccess decodes
        // and opens.
        sendRequest(ApiEndpoints.alipaySignAgreementUrl, null,"获取数据中");
    }

    /**
     * 是否开通
     */
    private boolean isSignedOpen() {
        // Reads the label instead of a field, so the answer reflects whatever text the last
        // successful query wrote there.
        return "已开通".equals(stateText.getText().toString());
    }

    private void initTitle() {
        setTitle("免密支付");
    }

    private void initViews(){
        stateText = (TextView)findViewById(R.id.tv_alipay_state);
        actionButton = (Button)findViewById(R.id.btn);
        actionButton.setOnClickListener(this);
        emptyLayout = (EmptyLayout)findViewById(R.id.layout_empty);
        // Tapping the cover, including its error state, simply repeats the state query.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadState();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller gets the state taken from the label at the moment back is pressed.
        intent.putExtra("hasSign", isSignedOpen());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:

                // The button text doubles as state: it holds the close label only after a query
                // found a signed agreement. This branch cancels nothing and only shows a tip
                // dialog with a fixed message.
                if ("关闭".equals(actionButton.getText().toString())) {
                    // 关闭解约
                    DialogHelper.showTipDialog(this, true, getString(R.string.alipay_close_tip), null);
                } else {
                    // Signing ends in opening an Alipay link, so it is refused up front when the
                    // app is missing.
                    if (!AlipayHelper.isAlipayInstalled(this)) {
                        ToastUtils2.showToast(this, "请检查是否安装支付宝应用");
                        return;
                    }
                    // 开通签约
                    requestSignOpen();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay_operation_layout);
        initViews();
        initTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume also picks up the outcome after the user returns from the
        // external signing page.
        reloadState();
    }

    @Override
    public void onRequestError(String uri, int error, String desc, String moreInfo, Object... infos) {

        // A sign failure only toasts. A query failure replaces the page with the error view, which
        // can be tapped to retry. Other URIs are ignored.
        if (ApiEndpoints.alipaySignAgreementUrl.equals(uri)){
            ToastUtils2.showToast(this,formatText(desc,moreInfo, "开通免密支付失败"));
        }else if (ApiEndpoints.alipayQueryAgreementUrl.equals(uri)){
            emptyLayout.showError(formatText(desc,moreInfo,"获取数据失败"));
        }
    }

    @Override
    public void onRequestSuccess(String uri, String data, Object... infos) {
        super.onRequestSuccess(uri, data, infos);
        if (ApiEndpoints.alipayQueryAgreementUrl.equals(uri)){
            // Removes the loading or error cover so the state row shows.
            emptyLayout.setVisibility(View.GONE);
            // The body counts as signed only when the "hasSign" field itself carries the value 1.
            if (AlipayHelper.hasSign(data, 1)) {
                stateText.setText("已开通");
                stateText.setTextColor(getResources().getColor(R.color.text_blue));
                actionButton.setText("关闭");
                actionButton.setBackgroundResource(R.drawable.btn_gary_selector);
            } else {
                stateText.setText("未开通");
                stateText.setTextColor(getResources().getColor(R.color.text_light_gary));
                actionButton.setText("开通");
                actionButton.setBackgroundResource(R.drawable.btn_blue_selector);
            }
        }else if (ApiEndpoints.alipaySignAgreementUrl.equals(uri)){

            // An empty body has no link to open, so it gets the same failure toast as a link that
            // cannot be opened.
            if (TextUtils.isEmpty(data)) {
                ToastUtils2.showToast(this, "开通免密支付失败");
                return;
            }
            boolean openSuccess = true;
            try {
                // Example: a body of "a%3Ab" decodes to "a:b" before it is parsed. A decoding
                // error, or no activity able to handle the view intent, lands in the catch and
                // becomes the failure toast.
                Uri uri2 = Uri.parse(URLDecoder.decode(data, "utf-8"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
                startActivity(intent);
            } catch (Exception e) {
                openSuccess = false;
                e.printStackTrace();
            }
            if (!openSuccess) {
                ToastUtils2.showToast(this, "开通免密支付失败");
            }
        }
    }
}
