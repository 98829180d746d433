/*
 * Drives the account tab. It shows a logged-in or logged-out header, fetches cash, gift and coupon
 * figures from one endpoint, and turns taps on its entries into screen launches, a phone dial or a
 * WeChat mini program request. refreshUserState sets the header and returns whether a balance
 * fetch should follow. Setup, refresh and reload call requestBalance only when that returns true,
 * while pull-to-refresh calls it directly. The reply comes back through the base class callbacks,
 * matched by URL. spaceFlag comes from the arguments bundle and shows the space tip only while
 * logged in.
 */
package com.elbezo.shareparking.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elbezo.shareparking.AppConfig;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.api.UrlHelper;
import com.elbezo.shareparking.base.BaseFragment;
import com.elbezo.shareparking.model.BalanceInfo;
import com.elbezo.shareparking.ui.setting.LicensePlateListActivity;
import com.elbezo.shareparking.ui.setting.SettingActivity;
import com.elbezo.shareparking.ui.share.ShareListActivity;
import com.elbezo.shareparking.ui.wallet.CashActivity;
import com.elbezo.shareparking.ui.wallet.CoinActivity;
import com.elbezo.shareparking.ui.wallet.CouponListActivity;
import com.elbezo.shareparking.ui.wallet.WalletActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.views.MineSpecialRefreshLayout;
import com.elbezo.shareparking.views.RefreshLayout;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The account tab. It shows login state, balance and coupon count, and sends taps on its entries
 * to other screens. The balance reply comes back through onRequestSuccess.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{
  @BindView(R.id.layout_refresh) MineSpecialRefreshLayout layoutRefresh;
  @BindView(R.id.layout_items) NestedScrollView layoutItems;
  @BindView(R.id.layout_header) LinearLayout layoutHeader;
  @BindView(R.id.layout_content) View layoutContent;
  @BindView(R.id.iv_avatar) ImageView ivAvatar;
  private static final String TAG = "MineFragment";
  /**
   * Read from arguments in onViewCreated; a value above zero shows the space tip, but only for a
   * logged-in user.
   */
  private int spaceFlag;
  @BindView(R.id.tv_welcome) TextView tvWelcome;
  @BindView(R.id.tv_phone) TextView tvPhone;
  @BindView(R.id.tv_cash) TextView tvCash;
  @BindView(R.id.tv_coin) TextView tvCoin;
  @BindView(R.id.tv_ticket) TextView tvTicket;
  @BindView(R.id.tv_space_tip) TextView tvSpaceTip;
  private String phone;

  /**
   * The logged-out branch resets all balance texts to zero and hides the tip. The logged-in branch
   * leaves the last shown balance in place until a new reply arrives.
   */
  private boolean refreshUserState() {
    if (LoginUtils.isLoggedIn(context)) {
      tvWelcome.setVisibility(View.VISIBLE);
      tvPhone.setText(LoginUtils.getMobile(context));
      showSpaceTip(spaceFlag);
      return true;
    }

    tvWelcome.setVisibility(View.GONE);
    tvPhone.setText("请登录");
    showBalance(null);
    showSpaceTip(0);
    return false;
  }

  /**
   * For a formatted string such as "12.50", index is 2, so the span covers ".50" (positions 2 to
   * 5) and draws it at 18dip. A string with no dot comes back unstyled.
   */
  private CharSequence formatBalance(long value) {
    String str = AppHelper.formatYuan(value);
    int index = str.indexOf(".");
    if (index >= 0) {
      SpannableString spannableString = new SpannableString(str);
      spannableString.setSpan(new AbsoluteSizeSpan(18, true), index, str.length(),
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      return spannableString;
    }
    else {
      return str;
    }
  }
  private void requestBalance() {
    // Fire-and-forget; the result arrives later in onRequestSuccess or onRequestError, matched by
    // this same URL.
    sendRequestWithoutTip(ApiEndpoints.newBalanceAndCouponUrl, null);
  }

  private void showBalance(BalanceInfo balance) {
    // A null balance becomes an all-zero BalanceInfo, so the three texts always get a value,
    // including in the logged-out case.
    if (balance == null) {
      balance = new BalanceInfo(0, 0L, 0L, 0L);
    }
    tvCash.setText(formatBalance(balance.cash));
    tvCoin.setText(formatBalance(balance.gift));
    tvTicket.setText(balance.couponCount + "张");
  }

  private void initRefresh() {
    // A pull always sends the request, even when logged out, and the spinner stops when the reply
    // or error for this URL arrives.
    layoutRefresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        requestBalance();
      }
    });

    // The first fetch is skipped for a logged-out user, who keeps the zeroed display.
    if (refreshUserState()) {
      requestBalance();
    }

    layoutRefresh.setScrollUpChild(layoutItems);

  }

  /**
   * Precondition: create the fragment through this method, because onViewCreated reads the
   * arguments without a null check.
   */
  public static MineFragment newInstance(int flag) {
    Bundle args = new Bundle();
    args.putInt("spaceFlag", flag);
    MineFragment fragment = new MineFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @OnClick({R.id.iv_setting, R.id.layout_phone, R.id.layout_ticket, R.id.layout_wallet, R.id.layout_plate,
          R.id.layout_invite, R.id.layout_service, R.id.layout_hotline, R.id.layout_place, R.id.layout_cash, R.id.layout_coin, R.id.layout_store, R.id.layout_duck})
  @Override
  public void onClick(View v) {
    LogUtils.d("MineFragmentonClick: MineFragment 点击事件11");

    // When checkPermissions returns false, no entry does anything, login prompts included.
    if (!checkPermissions()) return;
    LogUtils.d("MineFragmentonClick: MineFragment 点击事件22");

    switch (v.getId()) {
      case R.id.iv_setting:
        startActivity(SettingActivity.createIntent(context));
        break;
      // Only starts the login flow; there is no screen behind this entry.
      case R.id.layout_phone:
        LoginUtils.requireLogin(context);
        break;
      case R.id.layout_ticket:
        // Entries guarded by requireLogin open only when it returns true; the invite, hotline,
        // service and duck entries skip this check.
        if (LoginUtils.requireLogin(context)) {
          AppHelper.trackEvent(context, R.string.btn_mine_discount, null);
          startActivity(CouponListActivity.createIntent(context));
        }
        break;
      case R.id.layout_wallet:
        if (LoginUtils.requireLogin(context)) {
          AppHelper.trackEvent(context, R.string.btn_mine_wallet, null);
          startActivity(WalletActivity.createIntent(context));
        }
        break;
      case R.id.layout_plate:
        if (LoginUtils.requireLogin(context)) {
          AppHelper.trackEvent(context, R.string.btn_mine_license_plate, null);
          startActivity(LicensePlateListActivity.createIntent(context));
        }
        break;
      case R.id.layout_invite:
        // The endpoint is turned into a full URL by UrlHelper here, whereas the store entry passes
        // its endpoint to WebActivity as is.
        String url = UrlHelper.buildUrl(ApiEndpoints.activityPageUrl);
        AppHelper.trackEvent(context, R.string.btn_mine_invitation, null);
        startActivity(WebActivity.createIntent(context, url, ""));
        break;
      case R.id.layout_place:
        if (LoginUtils.requireLogin(context)) {
          AppHelper.trackEvent(context, R.string.btn_mine_parking_place, null);
          startActivity(ShareListActivity.newIntent(context));
        }
        break;

      case R.id.layout_hotline:
        AppHelper.trackEvent(context, R.string.btn_mine_service_tel, null);
        AppHelper.dialPhone(context, AppConfig.SERVICE_PHONE);
        break;
      case R.id.layout_service:
        AppHelper.trackEvent(context, R.string.btn_mine_life_service, null);
        startActivity(LifeServiceActivity.newIntent(context));
        break;
      case R.id.layout_cash:
        if (LoginUtils.requireLogin(context)) {
          startActivity(CashActivity.createIntent(context));
        }
        break;
      case R.id.layout_coin:
        if (LoginUtils.requireLogin(context)) {
          startActivity(CoinActivity.createIntent(context));
        }
        break;

      case R.id.layout_store:
        if (LoginUtils.requireLogin(context)) {
          startActivity(WebActivity.createIntent(context, ApiEndpoints.xnhPageUrl, "喜牛汇商城"));
        }
        break;
    case R.id.layout_duck:
      // Type "0" selects the release build of the mini program.
      launchMiniProgram("YOUR_MINI_PROGRAM_ID", "pages/Main/index", "0");
      break;
    }



  }

  @Override
  public int getLayoutId() {
    return R.layout.mine_layout;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Must be read before initRefresh, because refreshUserState passes spaceFlag to showSpaceTip.
    spaceFlag = getArguments().getInt("spaceFlag");
    initRefresh();
  }

  @Override
  public void onRequestError(String url, int errorType, String responseString,
      String msg, Object... params) {
    super.onRequestError(url, errorType, responseString, msg, params);
    // Errors for other URLs go only to the base class, so the spinner is stopped only for the
    // balance request.
    if (ApiEndpoints.newBalanceAndCouponUrl.equals(url)) {
      layoutRefresh.finishRefresh();
    }
  }

  @Override
  public void onRequestSuccess(String url, String responseString, Object... params) {
    super.onRequestSuccess(url, responseString, params);
    if (ApiEndpoints.newBalanceAndCouponUrl.equals(url)) {
      BalanceInfo balance = JsonUtils.fromJson(responseString, BalanceInfo.class);
      // When parsing gives null, the previous figures stay on screen, but the spinner still stops
      // below.
      if (balance != null) {
        showBalance(balance);
      }
      layoutRefresh.finishRefresh();
    }
  }


  private void launchMiniProgram(String username, String path, String type) {
    IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    WXLaunchMiniProgram.Req launchMiniReq = new WXLaunchMiniProgram.Req();
    launchMiniReq.userName = username;

    launchMiniReq.path = path;
    // Type "0", "1" or "2" picks the release, test or preview build; any other value leaves
    // miniprogramType at the request's default.
    if ("0".equals(type)) {
      launchMiniReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
    } else if ("1".equals(type)) {
      launchMiniReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;// 开发版
    } else if ("2".equals(type)) {
      launchMiniReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 体验版
    }

    //调用api接口，发送数据到微信
    api.sendReq(launchMiniReq);
  }

  /**
   * Re-reads login state and fetches the balance only when logged in; reload does exactly the
   * same.
   */
  public void refresh() {
    if (refreshUserState()) {
      requestBalance();
    }
  }

  public void reload() {
    if (refreshUserState()) {
      requestBalance();
    }
  }

  public void showSpaceTip(int flag) {
    // Zero and negative flags both hide the tip.
    if (flag > 0) {
      tvSpaceTip.setVisibility(View.VISIBLE);
    }
    else {
      tvSpaceTip.setVisibility(View.GONE);
    }
  }
}
