/*
 * Lets the user pick a top-up amount and start payment. addAmountItems inflates fixed amount rows
 * into the radio group with 100 preselected, then two requests run. The recharge list returns
 * promotions, which are matched to rows by label text and stored on each button as a description
 * tag. The unpaid-fee reply shows an extra arrearage row when it is positive. One shared checked
 * listener keeps a single row checked, records the amount in cents in selectedAmount and writes a
 * highlighted description to the header. The pay button hands selectedAmount to PayActivity, and a
 * successful payment reloads the promotions.
 */
package com.elbezo.shareparking.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.RechargeGetModel;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Lets onActivityResult tell a finished payment apart from other results.
     */
    private static final int payRequestCode = 11;

    public static Intent newIntent(Context ctx) {
        return new Intent(ctx, RechargeActivity.class);
    }

    private TextView headerView;
    private RadioGroup rechargeGroup;
    private View arrearageLayout;
    /**
     * Written only by checkedListener and read by the pay button; it starts at 10000 because the
     * 100 row is checked after its listener is attached.
     */
    private int selectedAmount;

    private void requestRechargeList() {
        sendRequest(ApiEndpoints.rechargeGetUrl, null, "数据加载中...");
    }

    private void requestArrearage() {
        String url = ApiEndpoints.v3UnpaidFeeUrl;
        sendRequestWithoutTip(url, null);
    }

    /**
     * Colors every run of digits red, so in a text such as "pay 100 get 20" both 100 and 20 are
     * colored.
     */
    private SpannableString highlightNumbers(String text) {
        if (TextUtils.isEmpty(text))
            return new SpannableString("");

        SpannableString spannableString = new SpannableString(text);

        Matcher m = Pattern.compile("[0-9]+(.[0-9]+)?").matcher(text);
        int index = 0;
        while (m.find()) {
            String str = m.group();
            // The match is located again by searching from one past the previous hit, so a number
            // that repeats maps to its next occurrence instead of the earlier one.
            int start = text.indexOf(str, index);
            index = start + 1;
            if (start >= 0) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
                spannableString.setSpan(colorSpan, start, start + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * Each row is matched to a promotion by comparing its label with the formatted amount plus
     * "元". giftType 1, 2 and 3 pick the coin, discount and cash description strings, each only
     * when its amount or rate is positive. Rows with no match keep the icon hidden.
     */
    private void bindRechargeInfos(List<RechargeGetModel.RechargeInfo> rechargeInfos) {
        int childCount = rechargeGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = rechargeGroup.getChildAt(i);
            RadioButton radioButton = (RadioButton) itemView.findViewById(R.id.cb);
            View iconView = itemView.findViewById(R.id.iv_tag);
            // Hidden before matching so an icon from an earlier bind does not stay on a row that
            // no longer qualifies.
            iconView.setVisibility(View.GONE);

            String text = radioButton.getText().toString();
            for (int j = 0; j < rechargeInfos.size(); j++) {
                RechargeGetModel.RechargeInfo info = rechargeInfos.get(j);
                String money = AppHelper.formatYuanString(info.rechargeAmount);
                if ((money + "元").equals(text)) {   // 文本相同者
                    if (1 == info.giftType) {
                        if (info.giftAmount > 0) {
                            iconView.setVisibility(View.VISIBLE);
                            radioButton.setTag(R.id.tag_discount_des, getString(R.string.wallet_recharge_coin, money, AppHelper.formatYuanString(info.giftAmount)));
                        }
                    } else if (2 == info.giftType) {
                        if (info.discountRate > 0) {
                            iconView.setVisibility(View.VISIBLE);
                            // The rate is divided by 10 before formatting, so a discountRate of 85
                            // is shown as 8.5.
                            radioButton.setTag(R.id.tag_discount_des, getString(R.string.wallet_recharge_discount, money, NumberUtils.formatNumber(info.discountRate / 10.0)));
                        }
                    } else if (3 == info.giftType) {
                        if (info.discountAmount > 0) {
                            iconView.setVisibility(View.VISIBLE);
                            radioButton.setTag(R.id.tag_discount_des, getString(R.string.wallet_recharge_cash, money, AppHelper.formatYuanString(info.discountAmount)));
                        }
                    }
                    // The first entry whose amount matches wins; later entries for the same amount
                    // are ignored.
                    break;
                }
            }

            // The listener already fired for the preselected row before any tag existed, so the
            // checked row's header is refreshed here with its promotion text.
            if (radioButton.isChecked())
                if (radioButton.getTag(R.id.tag_discount_des) != null)
                    headerView.setText(highlightNumbers(radioButton.getTag(R.id.tag_discount_des).toString()));
        }
    }

    private void initData() {
        setTitle("现金充值");
        addAmountItems();

        requestRechargeList();
        requestArrearage();
    }

    /**
     * Anything Long.valueOf rejects counts as 0, which hides the row. The button text and tag are
     * still set while the row is hidden.
     */
    private void showArrearage(String unpaidMoney) {
        long money = 0;
        try {
            money = Long.valueOf(unpaidMoney);
        } catch (Exception e) {
            e.printStackTrace();
        }
        arrearageLayout.setVisibility(money > 0 ? View.VISIBLE : View.GONE);

        RadioButton radioButton = (RadioButton) arrearageLayout.findViewById(R.id.cb);
        radioButton.setOnCheckedChangeListener(checkedListener);
        radioButton.setText("交欠费\n（" + AppHelper.formatYuanString(money) + "元）");
        // The tag holds a formatted string, which checkedListener parses back with Double.valueOf
        // and multiplies by 100 to get cents.
        radioButton.setTag(R.id.tag_recharge_amount, AppHelper.formatYuanString(money));
    }

    private void addAmountItems() {
        // Whole-yuan amounts; the label built from each one, such as "300元", is the key that
        // bindRechargeInfos matches promotions against.
        int[] amountArray = {50, 100, 300, 500, 1000};
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < amountArray.length; i++) {
            View itemView = inflater.inflate(R.layout.wallet_charge_item, null);
            RadioButton radioButton = (RadioButton) itemView.findViewById(R.id.cb);
            radioButton.setText(amountArray[i] + "元");
            radioButton.setTag(R.id.tag_recharge_amount, amountArray[i]);
            radioButton.setOnCheckedChangeListener(checkedListener);
            if (100 == amountArray[i])
                radioButton.setChecked(true);
            // Inserting at index i keeps the amount rows in array order, ahead of any children the
            // layout already puts in the group.
            rechargeGroup.addView(itemView, i);
        }
    }

    private void initViews() {
        headerView = (TextView) findViewById(R.id.tv_header);
        rechargeGroup = (RadioGroup) findViewById(R.id.layout_recharge);
        arrearageLayout = findViewById(R.id.layout_arrearage);

        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful payment reloads only the promotion list; the unpaid fee is not requested
        // again here.
        if (Activity.RESULT_OK == resultCode) {
            // 充值返回
            if (payRequestCode == requestCode)
                requestRechargeList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // Sends the cents value recorded by the last checked row.
                startActivityForResult(PayActivity.createIntent(RechargeActivity.this, PayActivity.SCENE_RECHARGE, selectedAmount), payRequestCode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_charge_layout);

        initViews();
        initData();
    }

    @Override
    public void onRequestError(String api, int code, String msg, String url, Object... o) {
        super.onRequestError(api, code, msg, url, o);

        if (ApiEndpoints.rechargeGetUrl.equals(api)) {
            ToastUtils2.showToast(RechargeActivity.this, formatText(msg, url, "获取数据失败"));
        } else if (ApiEndpoints.v3UnpaidFeeUrl.equals(api)) {
            // A failed unpaid-fee request is treated as zero, which hides the arrearage row.
            showArrearage("0");
        }
    }

    @Override
    public void onRequestSuccess(String api, String response, Object... o) {
        super.onRequestSuccess(api, response, o);

        if (ApiEndpoints.rechargeGetUrl.equals(api)) {
            RechargeGetModel rechargeGetModel = JsonUtils.fromJson(response, RechargeGetModel.class);
            // A missing or empty promotion list leaves the rows as addAmountItems built them.
            if (rechargeGetModel != null)
                if (rechargeGetModel.data != null && rechargeGetModel.data.size() > 0)
                    bindRechargeInfos(rechargeGetModel.data);
        } else if (ApiEndpoints.v3UnpaidFeeUrl.equals(api)) {
            showArrearage(response);
        }
    }

    /**
     * One listener is shared by every amount row and the arrearage button. The loop below unchecks
     * the other rows itself instead of relying on the group. For example, checking the 500 row
     * sets selectedAmount to 50000.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // 当前充值金额
                double amount = buttonView.getTag(R.id.tag_recharge_amount) != null ? Double.valueOf(buttonView.getTag(R.id.tag_recharge_amount).toString()) : 0.0;
                // Rounded to the nearest cent; a yuan value like 38.8 becomes 3880 cents.
                selectedAmount = (int) Math.round(amount * 100);

                int childCount = rechargeGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    RadioButton radioButton = (RadioButton) rechargeGroup.getChildAt(i).findViewById(R.id.cb);
                    // Rows are told apart by label text, so any other row with the same text would
                    // stay checked.
                    String buttonText = buttonView.getText().toString();
                    String text = radioButton.getText().toString();
                    if (!text.equals(buttonText))
                        radioButton.setChecked(false);
                }

                Object object = buttonView.getTag(R.id.tag_discount_des);
                // Without a promotion, the header shows the default text built from the amount in
                // yuan, for example 300 for the 300 row.
                if (object == null || TextUtils.isEmpty(object.toString()))
                    headerView.setText(highlightNumbers(getString(R.string.wallet_recharge_default, NumberUtils.formatNumber(amount))));
                else
                    headerView.setText(highlightNumbers(object.toString()));
            }

        }
    };
}
