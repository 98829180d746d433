/*
 * Wallet screen that shows cash and gift balances, a park coupon count and a banner carousel, with
 * rows that open the related wallet activities. onCreate binds the views and then issues the
 * balance, coupon-count and banner requests. BaseActivity reports the results through
 * onRequestSuccess and onRequestError, which tell them apart by endpoint URL. The balance is
 * reloaded without a loading tip when an EventBus MessageEvent of type 3 arrives, or when a reused
 * instance receives an intent with launch 5. onResume shows or hides the buy-coin dot from a
 * stored preference.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.BalanceInfo;
import com.elbezo.shareparking.model.BannerInfo;
import com.elbezo.shareparking.model.BannerList;
import com.elbezo.shareparking.model.IndexInfo;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletActivity extends BaseActivity implements View.OnClickListener {
    public static Intent createIntent(Context context) {
        return new Intent(context, WalletActivity.class);
    }

    /**
     * onNewIntent reads launch 5 only when an existing instance is reused. A fresh instance loads
     * the balance in onCreate regardless.
     */
    public static Intent createLaunchIntent(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("launch", 5);
        return intent;
    }

    /**
     * Assigned by WalletActivity_ViewBinding, so these fields must stay non-private.
     */
    @BindView(R.id.layout_banner)
    BGABanner layoutBanner;
    @BindView(R.id.layout_banner_parent)
    FrameLayout layoutBannerParent;

    /**
     * Found in initViews, which onCreate runs before initData issues any request whose result
     * writes into them.
     */
    private TextView cashText, coinText, parkCouponText;

    /**
     * Sends cityId 0 when no main city is known. The banner type is fixed at "7".
     */
    private void loadBanners() {
        MainCityInfo cityInfo = MyApplication.getInstance().getMainCityInfo();
        Map<String, String> params = new HashMap<>();
        params.put("cityId", String.valueOf(cityInfo == null ? 0L : cityInfo.id));
        params.put("type", "7");
        sendRequestWithoutTip(ApiEndpoints.v3BannerListByTypeUrl, params);
    }

    private void loadParkCouponCount() {
        sendRequestWithoutTip(ApiEndpoints.indexInfoUrl, null);
    }


    /**
     * The loading text is passed only when showTip is true. The quiet reloads from events and
     * intents pass false.
     */
    private void loadBalance(boolean showTip) {
        Map<String, String> params = null;
        sendRequest(ApiEndpoints.balanceGetUrl, params, showTip ? "数据加载中..." : null);
    }

    /**
     * The coin text shows the gift amount, not a separate coin field.
     */
    private void showBalance(BalanceInfo balanceInfo) {
        cashText.setText(AppHelper.formatYuan(balanceInfo.cash));
        coinText.setText(AppHelper.formatYuan(balanceInfo.gift));

    }

    /**
     * A null or empty list hides the whole banner area and installs no delegate or adapter.
     */
    private void showBanners(final List<BannerInfo> bannerList) {
        if (bannerList == null || bannerList.size() == 0) {
            layoutBannerParent.setVisibility(View.GONE);
            return;
        }

        layoutBannerParent.setVisibility(View.VISIBLE);
        layoutBanner.setDelegate(new BGABanner.Delegate<ImageView, BannerInfo>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, @Nullable BannerInfo model, int position) {
                Map<String, String> extras = new HashMap<>();
                // A null model still records the tracking event, just without a url extra.
                if (model != null)
                    extras.put("url", model.jumpAddress);
                AppHelper.trackEvent(WalletActivity.this, R.string.btn_order_banner, extras);
                AppHelper.handleBannerClick(WalletActivity.this, model);
            }
        });
        // Auto-play is turned on only when there are at least two banners.
        layoutBanner.setAutoPlayAble(bannerList.size() > 1);
        layoutBanner.setAdapter(new BGABanner.Adapter<ImageView, BannerInfo>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, BannerInfo model, int position) {
                ((RequestBuilder) Glide.with(WalletActivity.this)
                        .load(model.image)
                        .error(R.mipmap.bg_picture_error))
                        .into(itemView);
            }
        });
        // once laid out, size the banner to a 690:300 ratio and hand it the data
        layoutBanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for the first pass with a nonzero width, then removes itself so the resize
                // runs once. For example, a width of 1080 gives 1080 * 300 / 690 = 469 px of
                // height after integer division.
                if (layoutBanner.getWidth() > 0) {
                    layoutBanner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = layoutBanner.getWidth() * 300 / 690;
                    ViewGroup.LayoutParams params = layoutBanner.getLayoutParams();
                    params.height = height;
                    layoutBanner.setLayoutParams(params);
                    // The data is set only after the height is fixed, so items are laid out at the
                    // final banner size.
                    layoutBanner.setData(bannerList == null ? new ArrayList<>() : bannerList, null);
                }
            }
        });
    }


    /**
     * All three loads are started from here, one after another.
     */
    private void initData() {
        setTitle("我的钱包");
        loadBalance(true);
        loadParkCouponCount();
        loadBanners();
    }

    private void initViews() {
        findViewById(R.id.layout_open_pay).setOnClickListener(this);
        findViewById(R.id.layout_cash).setOnClickListener(this);
        findViewById(R.id.layout_coin).setOnClickListener(this);
        findViewById(R.id.layout_recharge).setOnClickListener(this);
        findViewById(R.id.layout_invoice).setOnClickListener(this);
        findViewById(R.id.layout_park_coupon).setOnClickListener(this);
        findViewById(R.id.layout_buy_coin).setOnClickListener(this);
        findViewById(R.id.layout_pay_etc).setOnClickListener(this);

        cashText = findViewById(R.id.tv_cash);
        coinText = findViewById(R.id.tv_coin);
        parkCouponText = findViewById(R.id.tv_park_coupon);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_open_pay:
                startActivity(OpenQuickPayActivity.newIntent(this));
                break;
            case R.id.layout_cash:
                startActivity(CashActivity.createIntent(this));
                break;
            case R.id.layout_coin:
                startActivity(CoinActivity.createIntent(this));
                break;
            case R.id.layout_recharge:
                AppHelper.trackEvent(this, R.string.btn_wallet_recharge, null);
                startActivity(RechargeActivity.newIntent(this));
                break;
            case R.id.layout_invoice:
                AppHelper.trackEvent(this, R.string.btn_wallet_invoice, null);
                intent = InvoiceActivity.newIntent(this);
                startActivity(intent);
                break;
            case R.id.layout_park_coupon: {
                intent = CouponParkListActivity.createIntent(this);
                startActivity(intent);
                break;
            }
            // Opens ETCListActivity, unlike the other rows, which open cash, coin, recharge,
            // invoice, coupon and purchase screens.
            case R.id.layout_pay_etc: {
                startActivity(ETCListActivity.newIntent(this));
                break;
            }
            case R.id.layout_buy_coin: {
                AppHelper.trackEvent(this, R.string.btn_wallet_purchase, null);
                startActivity(BuyCoinActivity.newIntent(this));
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_layout);
        // Registered here and unregistered in onDestroy, so type-3 events also reload the balance
        // while the screen is in the background.
        EventBus.getDefault().register(this);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so loadBalance and the later view updates run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.type == 3) {
            loadBalance(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra reads as 0, which does not trigger a reload.
        int action = intent.getIntExtra("launch", 0);
        if (5 == action) {
            loadBalance(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference defaults to true, so the dot shows unless "buyCoin" has been stored as
        // false.
        if(!PreferenceUtils.getBooleanOrDefault(this,"buyCoin",true)){
            findViewById(R.id.iv_buy_coin_dot).setVisibility(View.INVISIBLE);
        }else{
            findViewById(R.id.iv_buy_coin_dot).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A balance failure shows a toast built from the error type and description, with a fixed
     * fallback text. A banner failure hides the banner area. A coupon-count failure gets only the
     * base class handling.
     */
    @Override
    public void onRequestError(String apiUrl, int status, String errorType, String errorDesc, Object... args) {
        super.onRequestError(apiUrl, status, errorType, errorDesc, args);
        if (ApiEndpoints.balanceGetUrl.equals(apiUrl)) {
            ToastUtils2.showToast(this, formatText(errorType, errorDesc, "获取数据失败"));
        } else if (ApiEndpoints.v3BannerListByTypeUrl.equals(apiUrl)) {
            this.layoutBannerParent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestSuccess(String apiUrl, String json, Object... args) {
        super.onRequestSuccess(apiUrl, json, args);
        // A null parse result is ignored, so the previous text stays on screen.
        if (ApiEndpoints.balanceGetUrl.equals(apiUrl)) {
            BalanceInfo balanceInfo = JsonUtils.fromJson(json, BalanceInfo.class);
            if (balanceInfo != null) {
                showBalance(balanceInfo);
            }
        } else if (ApiEndpoints.indexInfoUrl.equals(apiUrl)) {
            IndexInfo indexInfo = JsonUtils.fromJson(json, IndexInfo.class);
            if (indexInfo != null)
                parkCouponText.setText(indexInfo.parkCouponCount + " 张");
        } else if (ApiEndpoints.v3BannerListByTypeUrl.equals(apiUrl)) {
            BannerList bannerList = JsonUtils.fromJson(json, BannerList.class);
            // A null BannerList becomes a null list, which showBanners treats as empty and hides.
            showBanners(bannerList == null ? null : bannerList.list);
        }
    }

}
