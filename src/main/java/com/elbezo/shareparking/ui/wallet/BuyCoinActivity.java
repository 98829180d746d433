/*
 * Lets the user buy a coin package for the app's main city. Options are loaded for that city and
 * shown as one radio row per package, with the first row checked. The checked package's ids are
 * sent to the purchase endpoint, and the returned trade number opens the payment page. A
 * successful payment loads the options again. Every request result, success or error, also
 * refreshes the tip text, which switches to a temporary notice inside a fixed time window.
 * selectedCoin is the only link between the option rows and the buy button.
 */
package com.elbezo.shareparking.ui.wallet;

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

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.CoinInfo;
import com.elbezo.shareparking.model.CoinPayInfo;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.WarmTipView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuyCoinActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code for the payment page; only a RESULT_OK return carrying it loads the options
     * again.
     */
    private static final int REQUEST_PAY = 11;
    private EmptyLayout emptyLayout;
    private TextView headerText;
    private RadioGroup optionGroup;
    private WarmTipView tipView;
    /**
     * Set only by the check listener, so it stays null until options arrive and the buy button
     * does nothing before then.
     */
    private CoinInfo selectedCoin;

    public static Intent newIntent(Context context){
        return new Intent(context, BuyCoinActivity.class);
    }

    private void loadCoinOptions(){
        // Loading is shown first, so a missing city ends in the error view, which can be tapped to
        // retry, instead of a blank page.
        emptyLayout.showLoading();
        MainCityInfo city = MyApplication.getInstance().getMainCity();
        // No request is sent unless the city has an id above zero.
        if (city == null || city.id <= 0){
            emptyLayout.showError("获取位置信息失败");
            return;
        }

        Map<String,String> param = new HashMap<>();
        param.put("cityId",""+city.id);
        // The province is sent only when the city has a positive parent id.
        if (city.parentId > 0){
            param.put("provinceId",""+city.parentId);
        }

        sendRequestWithoutTip(ApiEndpoints.v3CoinsItemsUrl, param);
    }

    private void requestBuy(long id,long activityId){
        // Both ids go out as decimal strings.
        Map param = new HashMap();
        param.put("itemId",""+id);
        param.put("activityId",""+activityId);
        sendRequest(ApiEndpoints.v3CoinsPurchUrl, param,"获取购买数据中");
    }

    /**
     * Colors every number found in the text red. The search start moves to just past the previous
     * hit, so a repeated number is found again at its later occurrence. Example: in "pay 100 get
     * 100" the first "100" is at index 4, so start becomes 5 and the second is found at 12.
     */
    private SpannableString highlightNumbers(String content){
        // A null or empty description gives empty text.
        if (TextUtils.isEmpty(content)){
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(content);
        Pattern pattern = Pattern.compile("[0-9]+(.[0-9]+)?");
        Matcher matcher = pattern.matcher(content);
        int start = 0;
        while (matcher.find()){
            String number = matcher.group();
            LogUtils.log(number);
            int index = content.indexOf(number, start);
            start = index + 1;
            if (index >=0){
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), index,
                        index + number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    private void showCoinOptions(List<CoinInfo> coinOptions) {

        // Drops earlier rows so loading the options again after a payment does not stack a second
        // set.
        optionGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0, length = coinOptions.size(); i < length; i++) {
            // Each RadioButton sits inside an inflated item view, not directly in the RadioGroup,
            // so the group's own single-choice handling does not reach them and the listener
            // unchecks the others itself.
            View view = inflater.inflate(R.layout.wallet_charge_item, null);
            RadioButton radioButton;
            optionGroup.addView(view);
            radioButton = (RadioButton) view.findViewById(R.id.cb);
            View tagImg =  view.findViewById(R.id.iv_tag);
            CoinInfo coinInfo = coinOptions.get(i);
            radioButton.setText(coinInfo.amount + "金币");
            radioButton.setTag(coinInfo);
            // The listener is attached before the first row is checked, so that check fires it and
            // sets selectedCoin and the header text.
            radioButton.setOnCheckedChangeListener(checkListener);
            // The tag image shows only for packages with a gift amount above zero.
            if (coinInfo.giftAmount > 0){
                tagImg.setVisibility(View.VISIBLE);
            }else {
                tagImg.setVisibility(View.GONE);
            }
            if (i == 0) {
                radioButton.setChecked(true);
            }
        }
    }

    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Rows are compared by label text, and every row whose label differs from the tapped
            // one is unchecked. Those unchecks call back here with isChecked false and do nothing.
            if (isChecked && buttonView.getTag() != null) {
                RadioButton radioButton;
                int childCount = optionGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    radioButton = (RadioButton) optionGroup.getChildAt(i).findViewById(R.id.cb);
                    if (!radioButton.getText().toString().equals(buttonView.getText().toString())) {
                        radioButton.setChecked(false);
                    }
                }
                CoinInfo chargeItem = (CoinInfo) buttonView.getTag();
                selectedCoin = chargeItem;
                headerText.setText(highlightNumbers(chargeItem.description));
            }
        }
    };

    private void initData(){
        setTitle("金币购买");
        // Resets the "buyCoin" preference flag to false each time the page opens.
        PreferenceUtils.putBoolean(this, "buyCoin", false);
        loadCoinOptions();
    }

    private void updateNotice() {
        // Uses the app's current time. The temporary notice applies only inside the inclusive
        // window; at any other time the standard notice stays.
        long curTime = MyApplication.getInstance().getCurrentTime();
        long startTime = DateTimeUtils.parseDateTime("2020-11-11 00:00:00").getTime();
        long endTime = DateTimeUtils.parseDateTime("2020-12-12 23:59:59").getTime();
        String notice = getString(R.string.wallet_buy_coin_notice);
        // 活动期间显示临时提示
        if (curTime >= startTime && curTime <= endTime) {
            notice = getString(R.string.wallet_buy_coin_notice_temp);
        }
        tipView.setContent(notice);
    }

    private void initViews() {
        emptyLayout = (EmptyLayout)findViewById(R.id.layout_empty);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCoinOptions();
            }
        });
        optionGroup = (RadioGroup)findViewById(R.id.layout_choose);
        headerText = (TextView)findViewById(R.id.tv_header);
        tipView = (WarmTipView) findViewById(R.id.tip_view);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        // Loading the options after a completed payment keeps them in step with the server.
        if (REQUEST_PAY == requestCode){
            loadCoinOptions();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                // A tap before any option has been selected is ignored.
                if (selectedCoin == null)
                    return;
                // The package's priceId is sent as the item id, together with its activity id.
                requestBuy(selectedCoin.priceId, selectedCoin.activityId);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_buy_coin_layout);
        initViews();
        initData();
    }


    @Override
    public void onRequestError(String uri, int error, String desc, String moreInfo, Object... infos) {
        super.onRequestError(uri, error, desc, moreInfo, infos);
        if (ApiEndpoints.v3CoinsItemsUrl.equals(uri)){
            emptyLayout.showError(formatText(desc,moreInfo, "获取数据失败"));
        }else if (ApiEndpoints.v3CoinsPurchUrl.equals(uri)) {
            ToastUtils2.showToast(this, formatText(desc, moreInfo, "获取购买数据失败"));
        }
        updateNotice();
    }

    @Override
    public void onRequestSuccess(String uri, String data, Object... infos) {
        super.onRequestSuccess(uri, data, infos);
        if (ApiEndpoints.v3CoinsItemsUrl.equals(uri)){
            List<CoinInfo> coinList = JsonUtils.parseList(data,CoinInfo.class);
            // An empty or unparsable list shows an error with a no-activity message; tapping it
            // loads again.
            if (coinList == null || coinList.size() <=0){
                emptyLayout.showError("暂无相关活动");
            } else {
                emptyLayout.setVisibility(View.GONE);
                showCoinOptions(coinList);
            }

        }else if (ApiEndpoints.v3CoinsPurchUrl.equals(uri)){
            CoinPayInfo coinPayInfo = JsonUtils.parseObject(data,CoinPayInfo.class);
            // A purchase without a trade number cannot be paid, so it gets the same failure toast.
            if (coinPayInfo != null && !TextUtils.isEmpty(coinPayInfo.tradeNo)) {
                startActivityForResult(PayActivity.createIntentWithTradeNo(this, 8, coinPayInfo.paidFee,
                        coinPayInfo.tradeNo), REQUEST_PAY);
            } else {
                ToastUtils2.showToast(this, "获取购买数据失败");
            }

        }
        // The notice is refreshed after every response, matching the error path.
        updateNotice();
    }
}
