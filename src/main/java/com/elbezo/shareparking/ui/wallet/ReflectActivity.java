/*
 * Withdraws wallet balance to a bound bank card. On creation it requests the bank card endpoint,
 * whose reply fills the balance label, the input hint and limits, and the card row. submitWithdraw
 * then validates against those labels: it needs a balance of at least 10, a card shown, and an
 * amount of at least 10 that does not exceed the balance. Only then does it post the amount;
 * success posts a MessageEvent and closes the screen. The card row opens binding only when no card
 * is shown, while the menu opens MyBankCardActivity with the card kept in the card label's tag and
 * displays whichever card comes back.
 */
package com.elbezo.shareparking.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.BankCardGetModel;
import com.elbezo.shareparking.model.BankCardInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.EditTextFilters;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ReflectActivity extends BaseActivity implements View.OnClickListener {
    public static Intent newIntent(Context ctx) {
        return new Intent(ctx, ReflectActivity.class);
    }

    /**
     * Request codes that onActivityResult uses to separate a new binding from a card chosen in the
     * bank list.
     */
    private final int bindCardRequestCode = 11;
    private final int myBankRequestCode = 12;
    private TextView balanceView;
    private ImageView bindCardIcon;
    private TextView bindCardView;
    private EditText amountInput;
    private ImageView dividerIcon;

    private void requestBankInfo() {
        String url = ApiEndpoints.bankcardGetUrl;
        sendRequest(url, null, "数据加载中...");
    }

    /**
     * The balance is parsed back from its label, so if that label holds no number yet, the user
     * gets the load-failure toast and nothing is sent.
     */
    private void submitWithdraw() {
        String totalMoney = balanceView.getText().toString();
        double total;
        try {
            total = Double.valueOf(totalMoney);
        } catch (NumberFormatException e) {
            ToastUtils2.showToast(this, "获取数据失败");
            return;
        }
        if (total < 10) {
            ToastUtils2.showToast(this, "余额小于10元，不支持提现");
            return;
        }

        // A card counts as bound only through the label text, which showBankCard clears when there
        // is no card number.
        if (TextUtils.isEmpty(bindCardView.getText().toString())) {
            ToastUtils2.showToast(this, "请绑定银行卡");
            return;
        }


        String money = amountInput.getText().toString();
        if (TextUtils.isEmpty(money)) {
            ToastUtils2.showToast(this, "请输入提现金额");
            return;
        }

        double amount;
        try {
            amount = Double.valueOf(money);
        } catch (NumberFormatException e) {
            ToastUtils2.showToast(this, "请输入提现金额");
            return;
        }

        // The maximum is checked before the minimum, so with a balance of 12 and an input of 8 the
        // minimum message is shown; with a balance of 50 and an input of 60 the maximum message is
        // shown.
        if (amount > total) {
            ToastUtils2.showToast(this, "当前余额最多可提现" + totalMoney + "元");
            return;
        }

        if (amount < 10) {
            ToastUtils2.showToast(this, "提现金额最低10元");
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The request carries the raw input passed through formatPriceString, not the parsed
        // double.
        params.put("amount", AppHelper.formatPriceString(money));
        String url = ApiEndpoints.withdrawSubmitUrl;
        sendRequest(url, params, "数据提交中");
    }

    /**
     * A null card or an empty number shows the bind icon and divider and clears the label. A
     * number longer than four characters is shown as the bank name plus its last four digits, for
     * example "（1234）"; a shorter number leaves the label as it was.
     */
    private void showBankCard(BankCardInfo bankCardInfo) {
        if (bankCardInfo == null || TextUtils.isEmpty(bankCardInfo.cardNo)) {
            bindCardIcon.setVisibility(View.VISIBLE);
            dividerIcon.setVisibility(View.VISIBLE);
            bindCardView.setText("");
        } else {
            bindCardIcon.setVisibility(View.GONE);
            dividerIcon.setVisibility(View.GONE);

            String cardNo = bankCardInfo.cardNo;
            if (cardNo.length() > 4)
                bindCardView.setText(bankCardInfo.bankName + "（" + cardNo.substring(cardNo.length() - 4) + "）");
        }
        // Set in both branches, so the bank menu receives null when no card is present.
        bindCardView.setTag(bankCardInfo);
    }

    private void showWithdrawInfo(BankCardGetModel bankCardGetModel) {
        // The withdrawable amount goes through centsToYuan and formatMoney. The text set here is
        // what submitWithdraw later parses and quotes in its maximum message.
        String money = String.valueOf(AppHelper.centsToYuan(bankCardGetModel.withdraw));
        money = NumberUtils.formatMoney(money);
        // The input limits are sized from the length of the balance text, so a longer balance
        // allows longer input.
        if (money.length() > 2) {
            EditTextFilters.applyInputLimits(amountInput, money.length(), 2);
        }
        balanceView.setText(money);
        amountInput.setHint(getString(R.string.wallet_reflect_limit, money));

        // A reply without a card leaves the card row unchanged.
        if (bankCardGetModel.bankcard != null)
            showBankCard(bankCardGetModel.bankcard);
    }

    private void initData() {
        setTitle("提现");
        requestBankInfo();
    }

    private void initViews() {
        balanceView = (TextView) findViewById(R.id.tv_total);
        bindCardIcon = (ImageView) findViewById(R.id.iv_bind_card);
        bindCardView = (TextView) findViewById(R.id.tv_bind_card);
        amountInput = (EditText) findViewById(R.id.et_money);
        dividerIcon = (ImageView) findViewById(R.id.iv_divider_bank);

        findViewById(R.id.layout_bind_card).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.tv_reflect).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            // After a new binding, all bank info is fetched again, so the balance and the card
            // refresh together.
            if (bindCardRequestCode == requestCode)
                // 绑定银行卡
                requestBankInfo();
            else if (myBankRequestCode == requestCode) {
                // 我的银行卡
                BankCardInfo bankCardInfo = (BankCardInfo) data.getSerializableExtra("data");
                // The returned card may be null, and showBankCard then shows the unbound state.
                showBankCard(bankCardInfo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                AppHelper.trackEvent(ReflectActivity.this, R.string.btn_wallet_withdrawals, null);
                submitWithdraw();
                break;

            case R.id.layout_bind_card:
                String cardNo = bindCardView.getText().toString();
                // While a card is shown, tapping the row does nothing; the card is changed through
                // the menu.
                if (TextUtils.isEmpty(cardNo)) {
                    // 绑卡
                    startActivityForResult(BindBankCardActivity.newIntent(ReflectActivity.this), bindCardRequestCode);
                }
                break;

            case R.id.tv_reflect:
                startActivity(ReflectRecordActivity.newIntent(this, false));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_reflect_layout);
        initViews();
        initData();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bank:
                startActivityForResult(MyBankCardActivity.newIntent(this, bindCardView.getTag() != null ? (BankCardInfo) bindCardView.getTag() : null), myBankRequestCode);
                break;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onRequestError(String api, int code, String msg, String url, Object... o) {
        super.onRequestError(api, code, msg, url, o);

        if (ApiEndpoints.bankcardGetUrl.equals(api))
            ToastUtils2.showToast(this, formatText(msg, url, "获取数据失败"));
        else if (ApiEndpoints.withdrawSubmitUrl.equals(api))
            ToastUtils2.showToast(this, formatText(msg, url, "提现失败"));
    }

    @Override
    public void onRequestSuccess(String api, String response, Object... o) {
        super.onRequestSuccess(api, response, o);

        if (ApiEndpoints.bankcardGetUrl.equals(api)) {
            BankCardGetModel model = JsonUtils.fromJson(response, BankCardGetModel.class);
            if (model != null)
                showWithdrawInfo(model);
            else
                ToastUtils2.showToast(this, "获取数据失败");
        } else if (ApiEndpoints.withdrawSubmitUrl.equals(api)) {
            ToastUtils2.showToast(this, "提现成功");
            // Notifies EventBus subscribers before the screen closes.
            EventBus.getDefault().post(new MessageEvent(3));
            finish();
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_my_bank;
    }
}
