/*
 * Shows a payment screen for several scenes picked by the "payType" extra: recharge, coin
 * purchase, deposit, rent, order payment and month-rent plan. It builds one row per payment method
 * and sends the chosen one to a server request, the Alipay SDK, a WeChat pay request or a WeChat
 * mini program. Server replies arrive in onRequestSuccess and onRequestError, matched by URL; the
 * extra tag passed to sendRequest tells those shared handlers which method started the call. After
 * success, finishPayAndNavigate either shows the month-rent invoice prompt or a five-second
 * countdown dialog driven by handler and autoJumpRunnable, which ends in finishAfterPay posting an
 * EventBus message and leaving. onCreate must run initViews before readIntentAndInit, because
 * building the rows touches those views.
 */
package com.elbezo.shareparking.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.BalanceInfo;
import com.elbezo.shareparking.model.PayDiscountInfo;
import com.elbezo.shareparking.model.PayInfo;
import com.elbezo.shareparking.model.PayResult;
import com.elbezo.shareparking.model.PayTypeInfo;
import com.elbezo.shareparking.model.WechatPayInfo;
import com.elbezo.shareparking.ui.monthRent.MonthRentListActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderDetailRentActivity;
import com.elbezo.shareparking.utils.AlipayHelper;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.WxApiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the pay button; each payment row gets its own listener
 * in createPayTypeView.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Value 2 is both the Alipay row type a user selects and, when passed as the payType extra, a
     * scene in finishAfterPay, where it sets RESULT_OK without opening another screen.
     */
    public static final int TYPE_ALIPAY = 2;//支付宝

    /**
     * Broadcast action that sdkCancelReceiver listens for; its "sdkremind" extra is shown as a
     * toast.
     */
    public static final String ACTION_SDK_CANCEL_FINISH = "sdk_cancel_finish_action";
    /**
     * Created in readIntentAndInit and used for support checks, pay requests and mini program
     * launches, so none of those may run before readIntentAndInit.
     */
    private IWXAPI wxApi;

    /**
     * Only created for the deposit and rent scenes; onDestroy cancels it if present.
     */
    private PayCountDown countDownTimer;
    private TextView countDownText;
    private TextView payAmountText;
    private LinearLayout payTypeLayout;
    private Button payButton;
    /**
     * Countdown dialog shown after a successful payment; onDestroy dismisses it if it is still
     * showing.
     */
    private ProgressDialog countdownDialog;
    /**
     * Label inside countdownDialog that autoJumpRunnable rewrites each second; it is set only when
     * createProgressDialog gets a non-empty label.
     */
    private TextView countDownTextView;

    /**
     * Filled from the balance reply and compared directly with amount to enable or disable the
     * cash and coin rows, so both use amount's unit. They stay 0 until updatePayTypeBalances runs,
     * so those rows start disabled whenever amount is positive.
     */
    private long cashBalance;
    private long giftBalance;

    /**
     * Scene codes share one number space with row types: 4 and 8 are scenes here and also the cash
     * and coin row types, so finishAfterPay and the row logic compare the same constants.
     */
    public static final int SCENE_DEPOSIT = 3;
    public static final int PAY_TYPE_CASH = 4;
    public static final int SCENE_RENT = 5;
    public static final int SCENE_ORDER_CANCEL = 6;
    public static final int SCENE_RECHARGE = 7;
    public static final int TYPE_COIN = 8;
    public static final int SCENE_ORDER_PAY = 9;

    //包月套餐
    public static final int SCENE_MONTH_RENT = 10;

    /**
     * Deadline for deposit and rent payments, compared with MyApplication's current time to size
     * PayCountDown; a deadline ten minutes ahead starts the display at 10:00.
     */
    private long maxMilliseconds;
    private long amount;
    /**
     * Holds the scene from the intent, not the chosen method; the parameter of the same name in
     * requestMonthRentOrder shadows it.
     */
    private int payType;
    private long parkId;
    /**
     * Needed by cash, coin and non-recharge Alipay and WeChat payments; when it is empty, each of
     * those stops with a toast before any request is made.
     */
    private String tradeNo;

    private String plateNo;
    private String couponCodes;

    private ImageLoader imageLoader;
    private View countDownLayout;
    /**
     * Set after a mini program launch, so the next onResume treats the return to the app as the
     * end of payment.
     */
    private boolean miniProgramLaunched = false;

    /**
     * Read from the month-rent order reply; a value of 1 makes finishPayAndNavigate offer the
     * invoice prompt.
     */
    private int invoiceAccessible;

    //是否通联支付微信支付类型
    private boolean isTlPayWechat;
    /**
     * Together with isTlPayWechat, switches the month-rent rows to types 11 and 12, which
     * onPayButtonClicked sends to the mini program or to an order request with payType 12.
     */
    private boolean isTlPayAliPay;

    /**
     * Leaves tradeNo unset, so it suits scenes that pay by amount alone, such as recharge;
     * order-based methods stop with a toast when tradeNo is empty.
     */
    public static Intent createIntent(Context context, int payType, long amount) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("payType", payType);
        intent.putExtra("amount", amount);
        return intent;
    }

    public static Intent createIntentWithTradeNo(Context context, int payType, long amount, String tradeNo) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("payType", payType);
        intent.putExtra("amount", amount);
        intent.putExtra("tradeNo", tradeNo);
        return intent;
    }

    public static Intent createIntentWithPark(Context context, int payType, long amount, String tradeNo, long parkId) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("payType", payType);
        intent.putExtra("amount", amount);
        intent.putExtra("tradeNo", tradeNo);
        intent.putExtra("parkId", parkId);
        return intent;
    }

    /**
     * maxMilliseconds is the deadline that loadPayTypes counts down to in the deposit and rent
     * scenes.
     */
    public static Intent createIntentWithPlan(Context context, int payType, long amount, String tradeNo, long maxMilliseconds, long parkId) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("payType", payType);
        intent.putExtra("amount", amount);
        intent.putExtra("tradeNo", tradeNo);
        intent.putExtra("maxMilliseconds", maxMilliseconds);
        intent.putExtra("parkId", parkId);
        return intent;
    }

    /**
     * plateNo and couponCodes are read only when building the mini program pay path.
     */
    public static Intent createIntentWithCoupon(Context context, int payType, long amount, String tradeNo, long parkId, String plateNo, String couponCodes) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("payType", payType);
        intent.putExtra("amount", amount);
        intent.putExtra("tradeNo", tradeNo);
        intent.putExtra("parkId", parkId);
        intent.putExtra("plateNo", plateNo);
        intent.putExtra("couponCodes", couponCodes);
        return intent;
    }


    /**
     * Fixes the scene to SCENE_MONTH_RENT. The plan ids and start time are read back from the
     * intent at order time rather than copied into fields, and the two flags choose between the
     * plain and type 11/12 rows.
     */
    public static Intent createMonthRentIntent(Context context, long amount, long startTime, long monthrentId, long planId, int extendMonthNum,boolean isTlPayWechat,boolean isTlPayAliPay) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("payType", SCENE_MONTH_RENT);
        intent.putExtra("amount", amount);
        intent.putExtra("startTime", startTime);
        intent.putExtra("monthrentId", monthrentId);
        intent.putExtra("planId", planId);
        intent.putExtra("extendMonthNum", extendMonthNum);
        intent.putExtra("isTlPayWechat",isTlPayWechat);
        intent.putExtra("isTlPayAliPay",isTlPayAliPay);
        return intent;
    }

    /**
     * Hands a signed order string to AlipayHelper; only onSuccess moves on, so after a failure the
     * user stays on this screen and can choose again.
     */
    private void payByAlipay(String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            ToastUtils2.showToast(this, "获取订单数据失败");
            return;
        }

        AlipayHelper.pay(this, orderInfo, new AlipayHelper.AlipayCallback() {
            @Override
            public void onSuccess(PayResult result) {
                PayActivity.this.finishPayAndNavigate(false);
            }

            @Override
            public void onFailure(PayResult result) {
                //支付失败
            }
        });
    }

    /**
     * 使用浏览器打开网站
     *
     * @param url
     */
    private void openUrlInBrowser(String url) {
        // Opens an Alipay QR link outside the app with FLAG_ACTIVITY_NO_HISTORY so the viewer is
        // not kept in the back stack; request code 10010 lets onActivityResult recognize the
        // return.
        Intent intent = new Intent();

        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, 10010);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the browser, whatever resultCode says, counts as finished payment.
        // Passing true takes the countdown path and skips the month-rent invoice prompt.
        if (requestCode == 10010) {
            finishPayAndNavigate(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the deposit scene asks before leaving, because leaving cancels its order.
        if (payType == SCENE_DEPOSIT) {
            //提示用户
            showExitConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 用户退出提示对话框
     */
    private void showExitConfirmDialog() {
        // The listener belongs to the "返回" option and cancels the order, whose reply then finishes
        // the screen; "继续支付" gets no listener.
        DialogHelper.createConfirmDialog(this,
                "提示",
                "返回后，订单将自动取消",
                "继续支付",
                null,
                "返回",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消订单
                        cancelOrder();
                    }
                });
    }

    //支付
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pay) {
            onPayButtonClicked();
        }
    }

    /**
     * 支付按钮点击回调
     */
    private void onPayButtonClicked() {
        // Stays 0 when no row is checked. In the month-rent scene that falls through to a WeChat
        // order request (payType 1); in other scenes it matches no branch, so nothing happens.
        int selectedType = 0;
        //找出选择支付项
        for (int i = 0; i < payTypeLayout.getChildCount(); i++) {
            // Rows are in display order; the first checked row wins, and its PayTypeInfo tag
            // supplies the type.
            View view = payTypeLayout.getChildAt(i);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            if (cb.isChecked()) {
                selectedType = ((PayTypeInfo) view.getTag()).type;
                break;
            }
        }

        //包月套餐支付
        if (SCENE_MONTH_RENT == payType) {
            //12：支付宝通联支付，直接下单
            if(12==selectedType && isTlPayAliPay){
                // In the month-rent scene, loadPayTypes adds a type-12 row only when this flag is
                // set; the server reply is then handled as Alipay data.
                requestMonthRentOrder(12);
            }else  if (11==selectedType && isTlPayWechat) {
                //小程序支付
                launchMiniProgramMonthRent();
            } else {
                // Maps row types to the server's month-rent payType codes: the cash row 4 becomes
                // 3, Alipay 2 stays 2, anything else becomes 1. requestMonthRentOrder maps 3 back
                // to 4 for the reply handler.
                if (PAY_TYPE_CASH == selectedType) {
                    //现金支付
                    requestMonthRentOrder(3);
                } else if (TYPE_ALIPAY == selectedType) {
                    requestMonthRentOrder(2);
                } else {
                    requestMonthRentOrder(1);
                }
            }

        } else {
            // Outside month rent, type 12 is handled the same as Alipay and goes through the
            // Alipay order request.
            if (TYPE_ALIPAY == selectedType || 12==selectedType) {
                requestRechargeOrRentData();//获取订单正文数据
            } else if (1 == selectedType) {
                payByWechat();
            } else if (PAY_TYPE_CASH == selectedType) {
                payOrderByCash();
            } else if (TYPE_COIN == selectedType) {
                //金币支付
                payOrderByCoin();
            } else if (11 == selectedType) {//通联支付
                //触发小程序
                launchMiniProgramPay();

            }
        }
    }

    /**
     * hasResultData is true for returns from the browser or a mini program, and those always take
     * the countdown path. A month-rent success reported in-app (false) goes straight to the plan
     * list, with the invoice question when invoiceAccessible is 1, and this screen is not
     * finished.
     */
    private void finishPayAndNavigate(boolean hasResultData) {
        //月保套餐支付成功后，可开票时询问是否去领取电子发票
        if (SCENE_MONTH_RENT == payType && !hasResultData) {
            if (1 == invoiceAccessible) {
                DialogHelper.createConfirmDialog(this, "续费成功", "是否马上去领取电子发票？",
                        "是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both answers post event 6 before opening the list; only the "是"
                                // answer passes invoiceAccessible along.
                                EventBus.getDefault().post(new MessageEvent(6));
                                startActivity(MonthRentListActivity.createIntentWithInvoiceAccess(PayActivity.this, invoiceAccessible));
                            }
                        }, "否", (dialog, which) -> {
                    EventBus.getDefault().post(new MessageEvent(6));
                    startActivity(MonthRentListActivity.createIntent(this));
                });
            } else {
                EventBus.getDefault().post(new MessageEvent(6));
                startActivity(MonthRentListActivity.createIntent(this));
            }
        } else {
            // The dialog's cancel listener also calls finishAfterPay. Cancelling during the
            // countdown removes autoJumpRunnable and routes away at once.
            countdownDialog = createProgressDialog(this, countDownSeconds + " 秒后自动跳转");
            // The first tick runs after one second. With countDownSeconds at 5 the label reads 5,
            // then 4 down to 1, and the fifth tick calls finishAfterPay.
            handler.postDelayed(autoJumpRunnable, 1000);
        }
    }

    /**
     * Used for recharge replies. A non-empty appid means WeChat fields came back; otherwise
     * alipayInfo goes to payByAlipay, which shows a toast if it is empty.
     */
    private void handlePayInfo(PayInfo payInfo) {
        if (payInfo == null) {
            ToastUtils2.showToast(this, "获取充值数据失败");
            return;
        }
        if (!TextUtils.isEmpty(payInfo.appid)) {//微信
            // Copies the recharge reply into the shape that launchWechatPay expects.
            WechatPayInfo wechatPayInfo = new WechatPayInfo(payInfo.appid, payInfo.partnerid,
                    payInfo.prepayid, payInfo.package_, payInfo.noncestr, payInfo.timestamp, payInfo.sign);
            launchWechatPay(wechatPayInfo);
        } else {
            payByAlipay(payInfo.alipayInfo);
        }
    }

    /**
     * 获取余额数据
     */
    private void requestBalance() {
        // The reply fills both the cash and the coin balance through updatePayTypeBalances.
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        sendRequest(ApiEndpoints.balanceGetUrl, params, "获取数据中...");
    }

    private void cancelOrder() {
        // Without an order number there is nothing to cancel on the server, so the screen closes
        // at once.
        if (TextUtils.isEmpty(tradeNo)) {
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        // Both success and error replies for this URL finish the screen; only success also posts
        // event 2.
        sendRequest(ApiEndpoints.v3OrderNewCancelUrl, params, "订单取消中");
    }

    //月保套餐请求下单
    private void requestMonthRentOrder(int payType) {
        // Plan ids and start time default to 0 when missing from the intent. payScene 5,
        // isMultiResult 1 and channelId 0 are fixed values. onRequestSuccess reads
        // invoiceAccessible and payResult from the reply and decodes them according to the extra
        // tag.
        Map<String, String> params = new HashMap<>();
        params.put("monthRentId", String.valueOf(getIntent().getLongExtra("monthrentId", 0)));
        params.put("planId", String.valueOf(getIntent().getLongExtra("planId", 0)));
        params.put("startTime", String.valueOf(getIntent().getLongExtra("startTime", 0)));
        params.put("payType", String.valueOf(payType));
        params.put("payScene", String.valueOf(5));
        params.put("isMultiResult", String.valueOf(1));//多结果
        params.put("channelId", String.valueOf(0));
        // Example: the cash row sends payType "3" with tag 4 (PAY_TYPE_CASH), so the reply lands
        // in the cash branch; payType 12 or 2 goes out unchanged as the tag and is read as Alipay.
        sendRequest(ApiEndpoints.v3RentPlanPayUrl, params, "获取订单数据中", 3 == payType ? PAY_TYPE_CASH : payType);
    }

    /**
     * Only the recharge scene sends an amount; every other scene sends tradeNo to the Alipay
     * endpoint that getRechargeApi picks for its scene.
     */
    private void requestRechargeOrRentData() {
        Map<String, String> params = new HashMap<String, String>();
        if (SCENE_RECHARGE == payType) {
            // A missing amount reads as 0 and stops here, as does a negative one.
            if (amount <= 0) {
                ToastUtils2.showToast(this, "获取充值金额失败");
                return;
            }
            params.put("amount", "" + amount);//充值金额
            params.put("payType", "2");//支付类型：支付宝 2
            params.put("payVersion", "2.0");
            // The "alipay" tag lets onRequestSuccess treat the recharge response as a raw Alipay
            // string.
            sendRequest(getRechargeApi(payType), params, "获取充值数据中","alipay");
        } else {
            if (TextUtils.isEmpty(tradeNo)) {
                ToastUtils2.showToast(this, "获取订单号失败，支付失败");
                return;
            }
            params.put("tradeNo", tradeNo);
            // The reply is either a QR link, which is opened in the browser, or an order string
            // for the Alipay SDK.
            sendRequest(getRechargeApi(payType), params, "获取订单数据中");
        }
    }

    /**
     * Requests order data by tradeNo from v3OrderPayCcbUrl; a failure shows the "获取订单数据失败" toast.
     */
    private void requestOrderData() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeNo", tradeNo);
        sendRequest(ApiEndpoints.v3OrderPayCcbUrl, params, "获取订单数据中");
    }

    /**
     * Pays from the account balance, or from the coin account in the coin scene, by tradeNo and
     * amount; success shows a toast and runs finishPayAndNavigate(false).
     */
    private void payOrderByCash() {
        if (TextUtils.isEmpty(tradeNo)) {
            ToastUtils2.showToast(this, "获取订单号失败，支付失败");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeNo", tradeNo);
        params.put("amount", "" + amount);
        sendRequest(getOrderPayApi(payType), params, "订单支付中");
    }

    /**
     * Coin payment for the order; its success and error replies share the branches used for
     * balance payment.
     */
    private void payOrderByCoin() {
        if (TextUtils.isEmpty(tradeNo)) {
            ToastUtils2.showToast(this, "获取订单号失败，支付失败");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeNo", tradeNo);
        sendRequest(ApiEndpoints.v3OrderPayApCoinsUrl, params, "订单支付中");
    }

    /**
     * 从服务端获取优惠方案
     */
    private void requestDiscounts() {
        // No parameters are sent; applyDiscounts matches the reply to the rows already shown.
        Map<String, String> params = null;
        sendRequestWithoutTip(ApiEndpoints.v3PayInfoUrl, params);
    }

    /**
     * 获取停车场关联的支付类型
     */
    private void requestPayTypesByPark() {
        // Only the order-pay scene asks the server for its rows. Scene "1" and parkId (0 when
        // absent) select them, and a failed request disables the pay button.
        Map<String, String> params = new HashMap<String, String>();
        params.put("parkId", "" + parkId);
        params.put("scene", "1");
        sendRequestWithoutTip(ApiEndpoints.v3ParkPayTypeUrl, params);
    }

    /**
     * Recharge sends amount with payType 1 to the shared recharge URL, and its reply goes through
     * handlePayInfo. Other scenes check that WeChat can pay, then send tradeNo to the endpoint
     * chosen by getWechatPayApi.
     */
    private void payByWechat() {
        Map<String, String> params = new HashMap<String, String>();
        if (SCENE_RECHARGE == payType) {
            if (amount <= 0) {
                ToastUtils2.showToast(this, "获取充值金额失败");
                return;
            }
            params.put("amount", "" + amount);
            params.put("payType", "1");
            sendRequest(getWechatPayApi(payType), params, "获取充值数据中");
        } else {
            if (TextUtils.isEmpty(tradeNo)) {
                ToastUtils2.showToast(this, "获取订单号失败，支付失败");
                return;
            }
            if (!WxApiUtils.isPaySupported(wxApi)) {
                ToastUtils2.showToast(this,
                        "手机微信版本不支持支付，请检查");
                return;
            }
            params.put("tradeNo", tradeNo);
            sendRequest(getWechatPayApi(payType), params, "获取订单数据中", payType);
        }
    }

    /**
     * Fills the WeChat SDK PayReq from the server's signed fields. extData labels the payment by
     * scene; for example, an order with tradeNo T1 gets the pay_name_order string followed by
     * "_T1".
     */
    private void launchWechatPay(WechatPayInfo info) {
        if (info == null || TextUtils.isEmpty(info.appid)) {
            ToastUtils2.showToast(this, "获取订单数据失败");
            return;
        }
        PayReq req = new PayReq();
        req.appId = info.appid;
        req.partnerId = info.partnerid;
        req.prepayId = info.prepayid;
        req.nonceStr = info.noncestr;
        req.timeStamp = info.timestamp;
        req.packageValue = info.package_;
        req.sign = info.sign;
        //附加数据标明支付内容
        if (SCENE_RECHARGE == payType) {
            req.extData = "充值";
        } else if (SCENE_MONTH_RENT == payType) {
            req.extData = "月保套餐缴费";
        } else {
            req.extData = getString(R.string.pay_name_order) + "_" + tradeNo;
        }

        wxApi.sendReq(req);
    }

    //触发小程序包月套餐支付
    private void launchMiniProgramMonthRent() {
        if (!WxApiUtils.isPaySupported(wxApi)) {
            ToastUtils2.showToast(this,
                    "手机微信版本不支持支付，请检查");
            return;
        }
        long monthRentId = getIntent().getLongExtra("monthrentId", 0);
        long planId = getIntent().getLongExtra("planId", 0);
        long startTime = getIntent().getLongExtra("startTime", 0);
        int extendMonthNum = getIntent().getIntExtra("extendMonthNum", 0);

        // Example: monthrentId 7, extendMonthNum 3, planId 2 and startTime 0 give
        // "pages/appPay/appPay?monthrentId=7&extendMonthNum=3&planId=2&startTime=0".
        String path = "pages/appPay/appPay?monthrentId=" + monthRentId + "&extendMonthNum=" + extendMonthNum
                + "&planId=" + planId + "&startTime=" + startTime;
        launchMiniProgram(false, path);
    }

    //触发小程序通联支付
    private void launchMiniProgramPay() {
        if (!WxApiUtils.isPaySupported(wxApi)) {
            ToastUtils2.showToast(this,
                    "手机微信版本不支持支付，请检查");
            return;
        }
        // A null couponCodes or plateNo becomes an empty value; for example, tradeNo T1 with no
        // coupons and plate A1 gives "pages/pay/pay?tradeNo=T1&couponCodes=&plateNo=A1".
        String path = "pages/pay/pay?tradeNo=" + tradeNo + "&couponCodes=" + (couponCodes == null ? "" : couponCodes) + "&plateNo=" + (plateNo != null ? plateNo : "");
        // true selects the pay mini program rather than the month-rent one.
        launchMiniProgram(true, path);
    }

    /**
     * Balance-payment endpoint per scene; every scene not listed, including deposit, rent and
     * order pay, uses the account-balance URL.
     */
    private String getOrderPayApi(int payType) {
        switch (payType) {
            case SCENE_RECHARGE:
                return "";//充值
            case TYPE_COIN:
                //金币支付
                return ApiEndpoints.v3CoinsAccountPayUrl;

            case SCENE_MONTH_RENT:
                //月保套餐下单
                return ApiEndpoints.v3RentPlanPayUrl;
            default:
                return ApiEndpoints.v3OrderPayBalanceUrl;//账户余额支付
        }
    }

    /**
     * Alipay order endpoint per scene; only recharge returns the recharge URL, whose reply
     * onRequestSuccess recognizes as Alipay by the "alipay" tag.
     */
    private String getRechargeApi(int payType) {
        switch (payType) {
            case SCENE_RECHARGE:
                return ApiEndpoints.balanceRechargeUrl;//充值
            case TYPE_COIN:
                //金币购买获取支付宝数据
                return ApiEndpoints.v3CoinsAlipayPayUrl;
            case SCENE_MONTH_RENT:
                //月保套餐下单

                return ApiEndpoints.v3RentPlanPayUrl;

            default:
                return ApiEndpoints.v3OrderPayAlipayV2Url;
        }
    }

    /**
     * WeChat endpoint per scene. Recharge shares balanceRechargeUrl with Alipay, and because no
     * tag is sent, its reply is parsed as PayInfo JSON.
     */
    private String getWechatPayApi(int payType) {
        switch (payType) {
            case SCENE_RECHARGE:
                return ApiEndpoints.balanceRechargeUrl;//充值
            case TYPE_COIN:
                //金币支付
                return ApiEndpoints.v3CoinsWxPayUrl;
            case SCENE_MONTH_RENT:
                //月保套餐支付
                return ApiEndpoints.v3RentPlanPayUrl;
            default:
                return ApiEndpoints.v3OrderPayWxUrl;
        }
    }


    /**
     * btn and payButton both refer to btn_pay, and the listener is set once. This must run before
     * readIntentAndInit, which uses countDownLayout and payTypeLayout.
     */
    private void initViews() {
        countDownLayout = findViewById(R.id.layout_count_down);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        payAmountText = (TextView) findViewById(R.id.tv_pay);
        Button btn = (Button) findViewById(R.id.btn_pay);
        btn.setOnClickListener(this);
        payTypeLayout = (LinearLayout) findViewById(R.id.layout_pay_type);
        payButton = (Button) findViewById(R.id.btn_pay);
    }

    private void readIntentAndInit() {
        // Default title; loadPayTypes replaces it for each scene.
        setTitle("支付订单");
        //支付类型
        payType = getIntent().getIntExtra("payType", 0);
        maxMilliseconds = getIntent().getLongExtra("maxMilliseconds", 0);
        //充值金额
        amount = getIntent().getLongExtra("amount", 0);
        //訂單号
        tradeNo = getIntent().getStringExtra("tradeNo");
        parkId = getIntent().getLongExtra("parkId", 0);
        plateNo = getIntent().getStringExtra("plateNo");
        couponCodes = getIntent().getStringExtra("couponCodes");

        isTlPayWechat = getIntent().getBooleanExtra("isTlPayWechat",false);
        isTlPayAliPay = getIntent().getBooleanExtra("isTlPayAliPay",false);

        // Both are set before loadPayTypes, because building rows calls imageLoader and the pay
        // paths call wxApi.
        wxApi = WxApiUtils.createWxApi(this);
        imageLoader = ImageLoader.getInstance();
        // The bank SDK's cancel notice. The receiver is registered here so onDestroy can always
        // unregister it.
        registerReceiver(sdkCancelReceiver, new IntentFilter(ACTION_SDK_CANCEL_FINISH));

        loadPayTypes();

    }

    /**
     * Builds the countdown dialog. The back key cancels it, which triggers the early exit through
     * finishAfterPay; touches outside never cancel it.
     */
    private ProgressDialog createProgressDialog(Context context, String label) {
        ProgressDialog pd = new ProgressDialog(context, R.style.DialogTheme);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacks(autoJumpRunnable);
                finishAfterPay();
            }
        });
        // The dialog is shown only for an Activity that is not finishing; otherwise it is returned
        // unshown.
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    pd.show();
                }
            }
        }
        // setContentView comes after show because an AlertDialog builds its default content when
        // first shown, which would replace a layout set earlier.
        pd.setContentView(R.layout.progress_dialog_vertical_layout);
        if (!TextUtils.isEmpty(label)) {
            countDownTextView = (TextView) pd.findViewById(R.id.tv);
            countDownTextView.setText(label);
        }
        return pd;
    }

    /**
     * Builds the rows for each scene, then starts the requests that refine them. The discount and
     * balance replies edit rows already in payTypeLayout, so showPayTypes runs before those
     * requests.
     */
    private void loadPayTypes() {
        countDownLayout.setVisibility(View.GONE);
        if (SCENE_RECHARGE == payType) {
            List<PayTypeInfo> typeInfos = new ArrayList<PayTypeInfo>();
            typeInfos
                    .add(new PayTypeInfo(
                            "微信支付",
                            "drawable://" + R.drawable.ic_wechat_payment,
                            1));
            typeInfos.add(new PayTypeInfo("支付宝支付",
                    "drawable://" + R.drawable.ic_alipay_payment, TYPE_ALIPAY));
            showPayTypes(typeInfos);
            //请求数据
            requestDiscounts();
            setTitle("充值");
        } else if (TYPE_COIN == payType || SCENE_MONTH_RENT == payType) {
            List<PayTypeInfo> typeInfos = new ArrayList<PayTypeInfo>();
            if (TYPE_COIN == payType) {
                setTitle("金币购买");
                typeInfos
                        .add(new PayTypeInfo(
                                "微信支付",
                                "drawable://" + R.drawable.ic_wechat_payment,
                                1));
                typeInfos.add(new PayTypeInfo("支付宝支付",
                        "drawable://" + R.drawable.ic_alipay_payment, TYPE_ALIPAY));
            } else {//包月套餐支付
                setTitle("月保套餐支付");
                //是否支持通联支付
                if(isTlPayWechat){//通联支付
                    typeInfos
                            .add(new PayTypeInfo(
                                    "微信通联支付",
                                    "drawable://" + R.drawable.ic_wechat_payment,
                                    11));
                }else{
                    typeInfos
                            .add(new PayTypeInfo(
                                    "微信支付",
                                    "drawable://" + R.drawable.ic_wechat_payment,
                                    1));
                }
                //是否支持通联支付
                if(isTlPayAliPay){//通联支付
                    typeInfos.add(new PayTypeInfo("支付宝通联支付",
                            "drawable://" + R.drawable.ic_alipay_payment, 12));
                }else{
                    typeInfos.add(new PayTypeInfo("支付宝支付",
                            "drawable://" + R.drawable.ic_alipay_payment, TYPE_ALIPAY));
                }
            }
            typeInfos.add(new PayTypeInfo("现金支付",
                    "drawable://" + R.drawable.ic_cash_payment, PAY_TYPE_CASH));
            showPayTypes(typeInfos);
            requestDiscounts();
            requestBalance();
        } else if (SCENE_DEPOSIT == payType || SCENE_RENT == payType) {
            List<PayTypeInfo> typeInfos = new ArrayList<PayTypeInfo>();
            typeInfos
                    .add(new PayTypeInfo(
                            "微信支付",
                            "drawable://" + R.drawable.ic_wechat_payment,
                            1));
            typeInfos.add(new PayTypeInfo("支付宝支付",
                    "drawable://" + R.drawable.ic_alipay_payment, TYPE_ALIPAY));

            typeInfos.add(new PayTypeInfo("现金支付",
                    "drawable://" + R.drawable.ic_cash_payment, PAY_TYPE_CASH));
            typeInfos.add(new PayTypeInfo("金币支付",
                    "drawable://" + R.drawable.ic_coin_payment, TYPE_COIN));
            showPayTypes(typeInfos);
            requestDiscounts();
            requestBalance();
            setTitle("支付担保费");
            countDownLayout.setVisibility(View.VISIBLE);
            // Remaining time is the deadline minus the app's current time; a deadline already past
            // gives a length of zero or less.
            countDownTimer = new PayCountDown(maxMilliseconds - MyApplication.getInstance().getCurrentTime());
            countDownTimer.start();
        } else if (SCENE_ORDER_PAY == payType) {
            setTitle("支付订单");
            requestBalance();
            requestPayTypesByPark();//获取停车场支持类型
        } else {
            List<PayTypeInfo> typeInfos = new ArrayList<PayTypeInfo>();
            typeInfos
                    .add(new PayTypeInfo(
                            "微信支付",
                            "drawable://" + R.drawable.ic_wechat_payment,
                            1));
            typeInfos.add(new PayTypeInfo("支付宝支付",
                    "drawable://" + R.drawable.ic_alipay_payment, TYPE_ALIPAY));
            typeInfos.add(new PayTypeInfo("现金支付",
                    "drawable://" + R.drawable.ic_cash_payment, PAY_TYPE_CASH));
            typeInfos.add(new PayTypeInfo("金币支付",
                    "drawable://" + R.drawable.ic_coin_payment, TYPE_COIN));
            showPayTypes(typeInfos);
            requestDiscounts();
            requestBalance();
            setTitle("支付订单");
        }
        // Shown in every scene, from the intent's amount.
        payAmountText.setText(AppHelper.formatYuan(amount));
    }

    /**
     * Null or empty input disables the pay button and keeps any existing rows. Otherwise the rows
     * are rebuilt and the first enabled one is checked. Example: with amount 500 and balances
     * still 0, the cash and coin rows are disabled, and the first row, WeChat, is checked.
     */
    private void showPayTypes(List<PayTypeInfo> payTypeInfos) {
        if (payTypeInfos == null || payTypeInfos.size() == 0) {
            payButton.setEnabled(false);
            return;
        }
        payTypeLayout.removeAllViews();
        for (int i = 0; i < payTypeInfos.size(); i++) {
            PayTypeInfo info = payTypeInfos.get(i);
            View view = createPayTypeView(info);
            payTypeLayout.addView(view);
        }
        for (int i = 0; i < payTypeLayout.getChildCount(); i++) {
            View view = payTypeLayout.getChildAt(i);
            if (view.isEnabled()) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
                cb.setChecked(true);
                break;
            }
        }
    }

    /**
     * Inflates one row, tags it with its PayTypeInfo (read back by click handling, discounts and
     * balances) and sets a hint by type; cash and coin rows are enabled only when their balance
     * covers amount.
     */
    private View createPayTypeView(final PayTypeInfo payTypeInfo) {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.pay_type_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        TextView nameText = (TextView) view.findViewById(R.id.tv_name);
        TextView desText = (TextView) view.findViewById(R.id.tv_des);
        TextView activityText = (TextView) view.findViewById(R.id.tv_activity);
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
        imageLoader.displayImage(payTypeInfo.icon, iv);
        nameText.setText(payTypeInfo.name);
        // A non-empty desc replaces the hint line with an activity line, and for cash and coin
        // rows the balance then moves into the name.
        if (TextUtils.isEmpty(payTypeInfo.desc)) {
            desText.setVisibility(View.VISIBLE);
            activityText.setVisibility(View.GONE);
        } else {
            desText.setVisibility(View.GONE);
            activityText.setVisibility(View.VISIBLE);
            activityText.setText(payTypeInfo.desc);
        }
        view.setTag(payTypeInfo);
        if (TYPE_ALIPAY == payTypeInfo.type || 12==payTypeInfo.type) {
            desText.setText("推荐有支付宝账号的用户使用");
        } else if (1 == payTypeInfo.type || 11 == payTypeInfo.type) {
            desText.setText("推荐安装微信5.0以上版本的用户使用");
        } else if (PAY_TYPE_CASH == payTypeInfo.type) {
            desText.setText(getString(R.string.pay_type_cash,
                    AppHelper.formatYuanString(cashBalance)));
            view.setEnabled(cashBalance >= amount);
            cb.setEnabled(cashBalance >= amount);
            if (desText.getVisibility() != View.VISIBLE) {
                nameText.setText(buildBalanceText(payTypeInfo.name, cashBalance));
            }
        } else if (TYPE_COIN == payTypeInfo.type) {
            desText.setText(getString(R.string.pay_type_coin,
                    AppHelper.formatYuanString(giftBalance)));
            view.setEnabled(giftBalance >= amount);
            cb.setEnabled(giftBalance >= amount);
            if (desText.getVisibility() != View.VISIBLE) {
                nameText.setText(buildBalanceText(payTypeInfo.name, giftBalance));
            }
        }
        // Works as a radio group: a click checks only the row whose type and name both match, so
        // two rows that share a type stay separate.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < payTypeLayout.getChildCount(); i++) {
                    View view = payTypeLayout.getChildAt(i);
                    PayTypeInfo info = (PayTypeInfo) view.getTag();
                    CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
                    cb.setChecked(info.type == payTypeInfo.type
                            && info.name.equals(payTypeInfo.name));
                }
            }
        });
        return view;
    }

    /**
     * Appends the pay_type_balance string to the name and parses the whole with Html.fromHtml, so
     * markup in either is rendered rather than shown.
     */
    private CharSequence buildBalanceText(String payTypeName, long balance) {
        StringBuffer sb = new StringBuffer(payTypeName);
        sb.append(getResources().getString(R.string.pay_type_balance,
                AppHelper.formatYuanString(balance)));
        return Html.fromHtml(sb.toString());
    }

    /**
     * Entries with empty content are skipped. The code pairs discount paymentWay with row type as
     * follows: 2 with coin rows, 4 with WeChat (1) rows, 1 with cash rows and 8 with Alipay rows;
     * each match shows the content in place of the hint.
     */
    private void applyDiscounts(List<PayDiscountInfo> discountInfos) {
        if (discountInfos == null) {
            return;
        }
        for (int i = 0, size = discountInfos.size(); i < size; i++) {
            PayDiscountInfo discountInfo = discountInfos.get(i);
            if (TextUtils.isEmpty(discountInfo.content)) {
                continue;
            }
            for (int j = 0; j < payTypeLayout.getChildCount(); j++) {
                View view = payTypeLayout.getChildAt(j);
                TextView countDownText = (TextView) view
                        .findViewById(R.id.tv_activity);
                TextView desText = (TextView) view.findViewById(R.id.tv_des);
                TextView nameText = (TextView) view.findViewById(R.id.tv_name);
                PayTypeInfo payTypeInfo = (PayTypeInfo) view.getTag();
                if ((TYPE_ALIPAY == discountInfo.paymentWay && TYPE_COIN == payTypeInfo.type
                        || PAY_TYPE_CASH == discountInfo.paymentWay && 1 == payTypeInfo.type
                        || 1 == discountInfo.paymentWay && PAY_TYPE_CASH == payTypeInfo.type
                        || TYPE_COIN == discountInfo.paymentWay && TYPE_ALIPAY == payTypeInfo.type)) {
                    desText.setVisibility(View.GONE);
                    countDownText.setVisibility(View.VISIBLE);
                    countDownText.setText(discountInfo.content);
                }
                //显示优惠后，余额改在名称中显示
                if (TYPE_ALIPAY == discountInfo.paymentWay && TYPE_COIN == payTypeInfo.type) {
                    nameText.setText(buildBalanceText(payTypeInfo.name, this.giftBalance));
                } else if (1 == discountInfo.paymentWay && PAY_TYPE_CASH == payTypeInfo.type) {
                    nameText.setText(buildBalanceText(payTypeInfo.name, this.cashBalance));
                }
            }
        }
    }

    /**
     * A null reply counts as zero balances. Enabling follows balance >= amount; for example, cash
     * 1000 with amount 800 enables the cash row. Check states are left as they are.
     */
    private void updatePayTypeBalances(BalanceInfo balanceInfo) {
        giftBalance = balanceInfo == null ? 0 : balanceInfo.gift;
        cashBalance = balanceInfo == null ? 0 : balanceInfo.cash;
        LogUtils.log("child===>" + payTypeLayout.getChildCount());
        for (int i = 0; i < payTypeLayout.getChildCount(); i++) {
            View view = payTypeLayout.getChildAt(i);
            TextView desText = (TextView) view.findViewById(R.id.tv_des);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            TextView nameText = (TextView) view.findViewById(R.id.tv_name);
            PayTypeInfo payTypeInfo = (PayTypeInfo) view.getTag();
            if (TYPE_COIN == payTypeInfo.type) {
                desText.setText(getString(R.string.pay_type_coin,
                        AppHelper.formatYuanString(giftBalance)));
                // When a discount has hidden the hint, the name carries the balance instead.
                if (desText.getVisibility() != View.VISIBLE) {
                    nameText.setText(buildBalanceText(payTypeInfo.name, giftBalance));
                }
                view.setEnabled(giftBalance >= amount);
                cb.setEnabled(giftBalance >= amount);
            } else if (PAY_TYPE_CASH == payTypeInfo.type) {
                desText.setText(getString(R.string.pay_type_cash,
                        AppHelper.formatYuanString(cashBalance)));
                view.setEnabled(cashBalance >= amount);
                cb.setEnabled(cashBalance >= amount);
                if (desText.getVisibility() != View.VISIBLE) {
                    nameText.setText(buildBalanceText(payTypeInfo.name, cashBalance));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_layout);
        // Registered before readIntentAndInit starts any request; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // initViews must come first, because readIntentAndInit builds rows into the views it looks
        // up.
        initViews();
        readIntentAndInit();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        // Removes the receiver that readIntentAndInit registered.
        unregisterReceiver(sdkCancelReceiver);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent me) {
        // 支付成功
        if (me.type == 8) {
            // Event 8 counts as a payment success reported elsewhere in the app and takes the
            // in-app path (false).
            finishPayAndNavigate(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the app after a mini program launch counts as completion, whatever happened
        // there; the flag is cleared first so later resumes do nothing.
        if (miniProgramLaunched) {//小程序支付返回前台
            miniProgramLaunched = false;//重置为false

            finishPayAndNavigate(true);
        }
    }

    @Override
    public void onRequestError(String url, int statusCode, String rawJsonData,
                               String errorMsg, Object... extraData) {
        super.onRequestError(url, statusCode, rawJsonData, errorMsg,
                extraData);
        // Matches the failed URL. Direct payments and pay-data requests show the formatted server
        // message or a default; a failed cancel still closes the screen; a failed pay-type list
        // disables the button; month-rent failures show a dialog.
        if (ApiEndpoints.v3OrderPayBalanceUrl.equals(url)
                || ApiEndpoints.v3OrderPayApCoinsUrl.equals(url)
                || ApiEndpoints.v3CoinsAccountPayUrl.equals(url)) {
            ToastUtils2.showToast(this, formatText(rawJsonData,errorMsg, "订单支付失败"));
        } else if (ApiEndpoints.v3OrderPayAlipayV2Url.equals(url)
                || ApiEndpoints.v3OrderPayWxUrl.equals(url)
                || ApiEndpoints.v3OrderPayCcbUrl.equals(url)
                || ApiEndpoints.v3CoinsWxPayUrl.equals(url)
                || ApiEndpoints.v3CoinsAlipayPayUrl.equals(url)) {
            ToastUtils2.showToast(this, formatText(rawJsonData,errorMsg, "获取订单数据失败"));
        } else if (ApiEndpoints.v3OrderNewCancelUrl.equals(url)) {
            finish();
        } else if (ApiEndpoints.v3ParkPayTypeUrl.equals(url)) {
            showPayTypes(null);
            ToastUtils2.showToast(this, formatText(rawJsonData,errorMsg, "获取支付类型失败"));
        } else if (ApiEndpoints.v3RentPlanPayUrl.equals(url)) {//月保套餐支付失败
            DialogHelper.createConfirmDialog(this, "支付失败", formatText(rawJsonData,errorMsg, "获取支付数据失败"),
                    "确定", null, "", null);
        }
    }

    @Override
    public void onRequestSuccess(String url, String jsonData, Object... extraData) {
        super.onRequestSuccess(url, jsonData, extraData);
        // Dispatches by URL. Pay-data replies launch Alipay, the browser or WeChat, and direct
        // payments finish at once. Recharge and month-rent replies rely on the extra tag given to
        // sendRequest to tell which method was chosen.
        if (ApiEndpoints.v3OrderPayBalanceUrl.equals(url)
                || ApiEndpoints.v3OrderPayApCoinsUrl.equals(url)
                || ApiEndpoints.impromptuCashPayUrl.equals(url) || ApiEndpoints.v3CoinsAccountPayUrl.equals(url)) {
            // 支付成功
            ToastUtils2.showToast(this, "订单支付成功");
            finishPayAndNavigate(false);
        } else if (ApiEndpoints.v3OrderPayAlipayV2Url.equals(url)
                ||ApiEndpoints.v3CoinsAlipayPayUrl.equals(url)) {
            if (TextUtils.isEmpty(jsonData)) {
                ToastUtils2.showToast(this, "获取数据失败");
            } else {
                LogUtils.log(jsonData);
                // A reply that starts with alipayQrUrl is a link to open; anything else goes to
                // the Alipay SDK as the order string.
                if(jsonData.startsWith(ApiEndpoints.alipayQrUrl)){
                    openUrlInBrowser(jsonData);
                }else{
                    payByAlipay(jsonData);
                }
            }
        } else if (ApiEndpoints.v3OrderPayWxUrl.equals(url)
                ||ApiEndpoints.v3CoinsWxPayUrl.equals(url)) {
            WechatPayInfo payInfo = JsonUtils.parseObject(jsonData, WechatPayInfo.class);
            if (payInfo == null || TextUtils.isEmpty(payInfo.appid)) {
                ToastUtils2.showToast(this, "获取订单数据失败");
                return;
            }
            launchWechatPay(payInfo);
        } else if (ApiEndpoints.v3OrderNewCancelUrl.equals(url)) {
            EventBus.getDefault()
                    .post(new MessageEvent(2));
            finish();
        } else if (ApiEndpoints.balanceGetUrl.equals(url)) {
            BalanceInfo info = JsonUtils.parseObject(jsonData, BalanceInfo.class);
            updatePayTypeBalances(info);
        } else if (ApiEndpoints.balanceRechargeUrl.equals(url)) {
            // Only a first extra equal to "alipay" marks the reply as a raw Alipay string; a
            // WeChat recharge sends no tag and is parsed as PayInfo JSON.
            boolean isAli=false;
            if(extraData.length>0){
                String para=extraData[0].toString();
                if(!TextUtils.isEmpty(para)){
                    if("alipay".equals(para)){
                        isAli=true;
                    }
                }
            }
            if (isAli){
                PayInfo payInfo = new PayInfo();
                payInfo.alipayInfo = jsonData;
                handlePayInfo(payInfo);
            }else{
                PayInfo payInfo = JsonUtils.parseObject(jsonData, PayInfo.class);
                handlePayInfo(payInfo);
            }

        } else if (ApiEndpoints.v3PayInfoUrl.equals(url)) {
            List<PayDiscountInfo> discountInfos = JsonUtils.parseList(
                    jsonData, PayDiscountInfo.class);
            applyDiscounts(discountInfos);
        } else if (ApiEndpoints.v3ParkPayTypeUrl.equals(url)) {
            List<PayTypeInfo> payTypes = JsonUtils.parseList(jsonData,
                    PayTypeInfo.class);
            showPayTypes(payTypes);
        } else if (ApiEndpoints.v3RentPlanPayUrl.equals(url)) {//月保套餐回调
            // The tag is the method code from requestMonthRentOrder: 12 or 2 for Alipay, 1 for
            // WeChat, 4 for cash. Each branch first stores invoiceAccessible for the later invoice
            // prompt.
            if (extraData != null && extraData.length > 0) {
                int type = Integer.valueOf(extraData[0].toString());
                if(12==type||TYPE_ALIPAY==type){
                    String urlOrData = "";
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        invoiceAccessible = jsonObject.optInt("invoiceAccessible");
                        urlOrData = jsonObject.optString("payResult");
                    } catch (Exception e) {
                        // 解析失败时按无支付数据处理
                    }
                    // An empty or unparsable payResult falls through to the failure dialog.
                    if (!TextUtils.isEmpty(urlOrData)) {
                        if (urlOrData.startsWith(ApiEndpoints.alipayQrUrl)) {
                            openUrlInBrowser(urlOrData);
                        } else {
                            payByAlipay(urlOrData);
                        }
                    } else {
                        DialogHelper.createConfirmDialog(this, "支付失败", "获取支付数据失败", "确定", null, "", null);
                    }
                }else if (1 == type) {//微信支付
                     WechatPayInfo payInfo = null;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        invoiceAccessible = jsonObject.optInt("invoiceAccessible");
                        // payResult holds the WeChat fields as a nested JSON string.
                        payInfo = JsonUtils.parseObject(jsonObject.optString("payResult"), WechatPayInfo.class);
                    } catch (Exception e) {
                        // 解析失败时按无支付数据处理
                    }
                    if (payInfo == null || TextUtils.isEmpty(payInfo.appid)) {
                        DialogHelper.createConfirmDialog(this, "支付失败", "获取支付数据失败", "确定", null, "", null);
                        return;
                    }
                    launchWechatPay(payInfo);
                } else if (PAY_TYPE_CASH == type) {//现金支付

                    // Cash is settled by the request itself, so success follows as soon as
                    // invoiceAccessible is read; a parse failure keeps its previous value.
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        invoiceAccessible = jsonObject.optInt("invoiceAccessible");
                    } catch (Exception e) {
                        // 解析失败时保持原值
                    }

                    ToastUtils2.showToast(this, "订单支付成功");
                    finishPayAndNavigate(false);
                }
            }
        }
    }

    /**
     * Chooses the exit by scene. Each branch posts an EventBus message: 5 for deposit, rent and
     * scenes 4 and 2; 3 for recharge and coin; 7 for order pay; 6 for month rent. All branches
     * except month rent then finish. Month rent opens its list without finishing, and a scene with
     * no branch does nothing.
     */
    private void finishAfterPay() {
        if (SCENE_DEPOSIT == payType) {
            EventBus.getDefault()
                    .post(new MessageEvent(5));
            setResult(RESULT_OK);
            finish();
        } else if (SCENE_RENT == payType) {
            EventBus.getDefault().post(
                    new MessageEvent(5));
            startActivity(MyOrderDetailRentActivity.buildDefaultIntent(this));
            finish();
        } else if (PAY_TYPE_CASH == payType || TYPE_ALIPAY == payType) {
            EventBus.getDefault()
                    .post(new MessageEvent(5));
            if (PAY_TYPE_CASH == payType) {
                startActivity(MyOrderDetailRentActivity.buildPayTypeIntent(this, payType));
            } else {
                setResult(RESULT_OK);
            }
            finish();
        } else if (SCENE_RECHARGE == payType) {
            EventBus.getDefault()
                    .post(new MessageEvent(3));
            setResult(RESULT_OK);
            finish();
        }else if (SCENE_ORDER_PAY == payType) {
            EventBus.getDefault()
                    .post(new MessageEvent(7));
            setResult(RESULT_OK);
            finish();
        }  else if (TYPE_COIN == payType) {
            EventBus.getDefault()
                    .post(new MessageEvent(3));
            setResult(RESULT_OK);
            finish();
        } else if (SCENE_MONTH_RENT == payType) {
            EventBus.getDefault()
                    .post(new MessageEvent(6));
            startActivity(MonthRentListActivity.createIntent(this));
        }
    }

    /**
     * Counts down in one-second steps and shows the remaining time as mm:ss, or hh:mm:ss once an
     * hour or more remains; the constructor shows the starting value before the first tick.
     * Example: 3725000 ms gives hour 1, min 2 and s 5, shown as "01:02:05"; 65000 ms gives
     * "01:05".
     */
    class PayCountDown extends CountDownTimer {
        public PayCountDown(long millisInFuture) {
            super(millisInFuture, 1000);
            int hour = (int) (millisInFuture / 1000 / 60 / 60);
            long minus = hour * 1000 * 60 * 60;
            int min = (int) (millisInFuture - minus) / 1000 / 60;
            int s = (int) (millisInFuture - min * 1000 * 60 - minus) / 1000;
            String minStr = (min > 9 ? "" + min : "0" + min) + ":"
                    + (s > 9 ? "" + s : "0" + s);
            String text = hour > 0 ? ((hour > 9 ? "" + hour : "0" + hour) + ":"
                    + minStr) : minStr;
            countDownText.setText(text);
        }

        @Override
        public void onFinish() {
            // Shown when the deadline passes; nothing else happens here.
            countDownText.setText("00:00");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int hour = (int) (millisUntilFinished / 1000 / 60 / 60);
            long minus = hour * 1000 * 60 * 60;
            int min = (int) (millisUntilFinished - minus) / 1000 / 60;
            int s = (int) (millisUntilFinished - min * 1000 * 60 - minus) / 1000;
            String minStr = (min > 9 ? "" + min : "0" + min) + ":"
                    + (s > 9 ? "" + s : "0" + s);
            String text = hour > 0 ? ((hour > 9 ? "" + hour : "0" + hour) + ":"
                    + minStr) : minStr;
            countDownText.setText(text);
        }
    }

    //触发临停小程序
    //payPath  true:支付页面
    public void launchMiniProgram(boolean payPath, String path) {
        // Opens a WeChat mini program at path; payPath picks the pay program, otherwise the
        // month-rent one. miniProgramLaunched is set after the request is sent, so the next
        // onResume completes the payment.
        LogUtils.log("临停小程序路径：" + path);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        if (payPath) {
            req.userName = "YOUR_PAY_MINI_PROGRAM_ID";//支付入口；原始ID
        } else {
            req.userName = "YOUR_MONTH_RENT_MINI_PROGRAM_ID";//原始ID
        }
        req.path = path;
        //正式版
        req.miniprogramType = 0;
        wxApi.sendReq(req);
        miniProgramLaunched = true;
    }

    /**
     * Shows the "sdkremind" text from the cancel broadcast as a toast; it does not close the
     * screen.
     */
    private BroadcastReceiver sdkCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SDK_CANCEL_FINISH.equals(intent.getAction())) {
                LogUtils.log("sdkremind:" + intent.getStringExtra("sdkremind"));
                ToastUtils2.showToast(PayActivity.this, intent.getStringExtra("sdkremind"));
            }
        }
    };

    /**
     * Seconds left on the post-payment countdown; it starts at 5 and autoJumpRunnable only ever
     * decrements it.
     */
    private int countDownSeconds = 5;

    /**
     * Created together with the Activity on the main thread, so autoJumpRunnable runs there and
     * can update views.
     */
    private Handler handler = new Handler();

    /**
     * Each run lowers the count. Above zero, it updates the label if the dialog is still showing
     * and reposts itself one second later; at zero, it dismisses the dialog and calls
     * finishAfterPay.
     */
    private Runnable autoJumpRunnable = new Runnable() {
        @Override
        public void run() {
            countDownSeconds--;
            if (countDownSeconds > 0) {
                if (countdownDialog != null && countdownDialog.isShowing()) {
                    if (countDownTextView != null && !isFinishing()) {
                        countDownTextView.setText(countDownSeconds
                                + " 秒后自动跳转");
                    }
                }
                handler.postDelayed(this, 1000);
            } else {
                if (countdownDialog != null && countdownDialog.isShowing()
                        && !isFinishing()) {
                    countdownDialog.dismiss();
                }
                finishAfterPay();
            }
        }
    };
}
