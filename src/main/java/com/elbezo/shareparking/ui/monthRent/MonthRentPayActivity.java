/*
 * Runs the renewal screen for a monthly parking pass. It loads the pass detail, the park's payment
 * types and an optional plan in parallel, proposes a default renewal range, lets the user change
 * it in MonthRentChooseDialog, and submits payment through the selected channel. Shared state ties
 * these steps together: renewalText holds the month count that getExtendMonths parses back,
 * renewStart and renewEnd hold the chosen range, and detailLoaded with monthFee decide how
 * refreshPayTypes builds the payment list. Responses arrive through onRequestSuccess and
 * onRequestError, keyed by endpoint URL, so the three requests may finish in any order. After a
 * payment every channel converges on startCountdown, whose timer or cancel calls onPayFinished to
 * post a MessageEvent and then either finish or offer the invoice list.
 */
package com.elbezo.shareparking.ui.monthRent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.elbezo.shareparking.model.MonthRentDetail;
import com.elbezo.shareparking.model.MonthRentPlanInfo;
import com.elbezo.shareparking.model.PayInfo;
import com.elbezo.shareparking.model.PayResult;
import com.elbezo.shareparking.model.PayTypeInfo;
import com.elbezo.shareparking.ui.views.MonthRentChooseDialog;
import com.elbezo.shareparking.utils.AlipayHelper;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.ArithUtils;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.WxApiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener so that initViews can route the renewal row, the pay button and the
 * package link to one onClick.
 */
public class MonthRentPayActivity extends BaseActivity implements View.OnClickListener {
    private TextView expireText;
    private TextView renewalText;
    private TextView payText;
    private LinearLayout payTypeLayout;
    /**
     * Last payment-type list from the server; it is null after a failed or unparsable response,
     * which refreshPayTypes treats as an empty list.
     */
    private List<PayTypeInfo> payTypes;
    /**
     * Set only by bindDetail and null until the detail loads; onClick refuses to open the package
     * screen while it is null.
     */
    private MonthRentDetail monthRentDetail;
    private ImageLoader imageLoader;
    private long monthRentId;
    private long parkId;
    private TextView renewalTipText;
    /**
     * Unit price per month from the detail, 0 until bindDetail runs. refreshPayTypes shows only
     * balance payment while it is 0 or less, and the balance row compares the account amount
     * against it.
     */
    private int monthFee = 0;
    /**
     * Together with renewEnd, the selected renewal as yyyy-MM-dd strings; when both are null
     * nothing is renewable, and showPayConfirm answers with a toast instead of a dialog.
     */
    private String renewStart;
    private MonthRentChooseDialog renewalDialog;
    private IWXAPI wxApi;
    /**
     * Seconds left on the post-payment countdown; CountdownTask decrements this field itself
     * rather than a copy.
     */
    private int countdownSeconds = 5;
    /**
     * Created with the activity on the main thread, so CountdownTask runs there and may update
     * views.
     */
    private Handler handler = new Handler();
    /**
     * Remembered from the dialog's last confirm; submitPay sends startTime to the pay endpoint
     * only when it is true.
     */
    private boolean crossMonth = false;
    private Button payButton;
    private ProgressDialog countdownDialog;
    private TextView countdownText;
    /**
     * Copied from the last PayInfo, or 0 when there is none; onPayFinished offers the invoice
     * prompt only when it equals 1.
     */
    private int invoiceAccessible;
    /**
     * Becomes true once the detail request has answered, on success or on error; refreshPayTypes
     * builds nothing before then, so the list is never built against a monthFee that has not
     * arrived yet.
     */
    private boolean detailLoaded = false;

    /**
     * Set to true by createPayTypeView when type 11 is listed (type 12 for alipayEnabled) and
     * handed on to the package screen.
     */
    public boolean miniProgramEnabled = false;
    public boolean alipayEnabled = false;
    private MonthRentPlanInfo planInfo;
    private TextView packageText;
    private String renewEnd;

    /**
     * The extra keys must match the ones initData reads back; an id that is missing there comes
     * back as 0.
     */
    public static Intent createIntent(Context context, long monthRentId, long parkId) {
        Intent intent = new Intent(context, MonthRentPayActivity.class);
        intent.putExtra("monthrentId", monthRentId);
        intent.putExtra("parkId", parkId);
        return intent;
    }

    /**
     * Applies a range confirmed in MonthRentChooseDialog to the expiry text, the month count, the
     * cross-month tip and the total.
     */
    MonthRentChooseDialog.MonthRentChooseListener dialogListener = new MonthRentChooseDialog
            .MonthRentChooseListener() {

        @Override
        public void onConfirm(String start, String end, boolean monthCrossed) {
            // Stored before the empty check, so confirming with an empty start or end clears the
            // range and the next pay attempt shows only the toast.
            renewStart = start;
            renewEnd = end;
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                String extendDate = "";
                if (null != monthRentDetail) {
                    // extendDate is the day after the current end date, where a seamless extension
                    // would begin.
                    Date endDate = DateTimeUtils.parseDateOrDefault(monthRentDetail.endDate, "yyyy-MM-dd", null);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(endDate);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    extendDate = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
                }
                String today = DateTimeUtils.formatDate(new Date(MyApplication.getInstance().getCurrentTimeMillis()), "yyyy-MM-dd");
                // True when isBeforeWithPattern(today, startDate) holds or today is the start date
                // itself; the original start date is then shown in front of the new end.
                boolean nowAccess = false;
                if (!TextUtils.isEmpty(monthRentDetail.startDate)) {
                    nowAccess = (DateTimeUtils.isBeforeWithPattern(today, monthRentDetail.startDate,
                            "yyyy-MM-dd") || today.equals(monthRentDetail.startDate));
                }
                LogUtils.log("extendDate==>" + extendDate);
                LogUtils.log("startDate==>" + start);
                StringBuffer stringBuffer = new StringBuffer();
                // The explicit start is shown when the range crosses months, when no end date is
                // known, or when the chosen start is not the day right after the current end. Only
                // a seamless extension falls back to the original start, or to the end date alone.
                if (monthCrossed || TextUtils.isEmpty(extendDate) || !start.equals(extendDate)) {
                    stringBuffer.append(start);
                    stringBuffer.append("至");
                } else if (nowAccess) {
                    stringBuffer.append(monthRentDetail.startDate);
                    stringBuffer.append("至");
                }
                stringBuffer.append(end);
                expireText.setText(stringBuffer.toString());
                // getExtendMonths later parses this text for the total and for the pay request, so
                // it must stay a number followed by 个月.
                renewalText.setText(countMonths(start, end) + "个月");
                LogUtils.log("crossMonth==>" + monthCrossed);
                renewalTipText.setVisibility(monthCrossed ? View.VISIBLE : View.GONE);
                crossMonth = monthCrossed;
                // Recomputed after both crossMonth and renewalText are updated, because the total
                // reads the month count from renewalText.
                updateTotal();
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Counts the calendar months touched by the range, both ends included: each date moves to day
     * 1, the month difference is taken and 1 is added. January to March of one year gives 0*12 + 2
     * - 0 = 2, so 3; November to February of the next year gives 1*12 + 1 - 10 = 3, so 4. Math.abs
     * gives a reversed range the same count. Both strings must parse, because the parsed dates go
     * straight into setTime.
     */
    private int countMonths(String start, String end) {
        int result = 0;
        Date begin = DateTimeUtils.parseDateOrDefault(start, "yyyy-MM-dd", null);
        Date over = DateTimeUtils.parseDateOrDefault(end, "yyyy-MM-dd", null);
        Calendar beginCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        beginCal.setTime(begin);
        beginCal.set(Calendar.DAY_OF_MONTH, beginCal.getActualMinimum(Calendar.DAY_OF_MONTH));
        endCal.setTime(over);
        endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMinimum(Calendar.DAY_OF_MONTH));
        result = (endCal.get(Calendar.YEAR) - beginCal.get(Calendar.YEAR)) * 12 + endCal.get(Calendar.MONTH) - beginCal.get(Calendar.MONTH);
        return Math.abs(result) + 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthrent_pay_layout);
        // Registered before any request is sent, so onMessageEvent is live for the screen's whole
        // life; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initViews();
        initData();
    }

    private void initViews() {
        expireText = (TextView) findViewById(R.id.tv_expire);
        renewalText = (TextView) findViewById(R.id.tv_renewal);
        payText = (TextView) findViewById(R.id.tv_pay);
        payTypeLayout = (LinearLayout) findViewById(R.id.layout_pay_type);
        renewalTipText = (TextView) findViewById(R.id.tv_renewal_tip);
        packageText = (TextView) findViewById(R.id.tv_package);
        findViewById(R.id.layout_renewal).setOnClickListener(this);
        payButton = (Button) findViewById(R.id.btn);
        payButton.setOnClickListener(this);
        packageText.setOnClickListener(this::onClick);
    }

    private void initData() {
        setTitle("续费");
        imageLoader = ImageLoader.getInstance();
        monthRentId = getIntent().getLongExtra("monthrentId", 0L);
        parkId = getIntent().getLongExtra("parkId", 0L);
        renewalDialog = new MonthRentChooseDialog(this);
        renewalDialog.setOnDialogClickListener(dialogListener);
        // Seeds the text that getExtendMonths parses; the updateTotal call just below could not
        // parse an empty text.
        renewalText.setText("0个月");

        updateTotal();
        wxApi = WxApiUtils.createWxApi(this);
        // The three requests run independently, and their answers are handled in onRequestSuccess
        // and onRequestError in whatever order they arrive.
        requestDetail();
        requestPayTypes();
        requestPlan();
    }


    /**
     * The total is the month count times the yuan value of monthFee from AppHelper.formatYuan,
     * rounded to 2 places; with a formatted fee of 150.00 and 3 months it shows 450.0元. A zero
     * total after the detail has loaded swaps the list for the balance item, unless that item is
     * already the only entry.
     */
    private void updateTotal() {
        double payCount = ArithUtils.round((getExtendMonths() * Double.parseDouble(AppHelper.formatYuan(monthFee))), 2);
        payText.setText(payCount + "元");
        if (payCount <= 0 && detailLoaded && isNotBalancePayOnly()) {
            showBalancePayOnly();
        }
    }

    // True unless the list already holds only the balance payment item
    private boolean isNotBalancePayOnly() {
        // The zero-child test comes first, so getChildAt(0) is read only when a child exists; each
        // child's tag is the PayTypeInfo set in createPayTypeView.
        return payTypeLayout.getChildCount() == 0 || payTypeLayout.getChildCount() != 1 || ((PayTypeInfo) payTypeLayout.getChildAt(0).getTag()).type != 4;
    }

    /**
     * Opens the address with ACTION_VIEW under request code 10010, which onActivityResult answers
     * by starting the type-12 countdown; FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back
     * stack once the user leaves it.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, 10010);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_renewal:
                // Reopens the dialog on the current range when one exists, otherwise on the
                // dialog's own default.
                if (!TextUtils.isEmpty(renewStart) && !TextUtils.isEmpty(renewEnd)) {
                    renewalDialog.setSelectedRange(renewStart, renewEnd);
                }
                renewalDialog.show();
                break;
            case R.id.btn:
                showPayConfirm();
                break;
            case R.id.tv_package:
                if(monthRentDetail == null){
                    ToastUtils2.showToast(this,"获取数据失败");
                    break;
                }
                // Hands over the plan, the current end date, the month count and the two channel
                // flags raised while the payment list was built.
                startActivity(MonthRentPackageActivity.newIntent(this,planInfo,monthRentId,monthRentDetail.endDate,getExtendMonths(),
                        miniProgramEnabled,alipayEnabled));
                break;
        }
    }

    /**
     * Asks for confirmation with the range and the displayed total before calling submitPay;
     * without a range it only shows the toast.
     */
    private void showPayConfirm() {
        if (!TextUtils.isEmpty(renewStart) && !TextUtils.isEmpty(renewEnd)) {
            StringBuffer stringBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(renewStart) && !TextUtils.isEmpty(renewEnd)) {
                stringBuffer.append(renewStart);
                stringBuffer.append("至");
                stringBuffer.append(renewEnd);
            }

            // The resource string is rendered as HTML, so any markup in it is applied to the
            // message.
            DialogHelper.showTipDialog(this, false, Html.fromHtml(getResources()
                            .getString(R.string.monthrent_pay_dialog_msg, stringBuffer.toString(), payText.getText()
                                    .toString())),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitPay();
                        }
                    });
        } else {
            ToastUtils2.showToast(this, "暂无可在线续费月保！");
        }
    }

    /**
     * Reads the channel from the first checked row, validates it and the start date, then either
     * launches the mini program (type 11) or posts to the pay endpoint. The payType passed to
     * sendRequest comes back as args[0] in onRequestSuccess.
     */
    private void submitPay() {
        int payType = -1;
        for (int i = 0; i < payTypeLayout.getChildCount(); i++) {
            View view = payTypeLayout.getChildAt(i);
            CheckBox checkBox = view.findViewById(R.id.cb);
            if (checkBox.isChecked()) {
                payType = ((PayTypeInfo) view.getTag()).type;
                break;
            }
        }

        // -1 remains when no row is checked, for example when every row is disabled.
        if (payType < 0) {
            ToastUtils2.showToast(this, "请选择支付类型");
            return;

        }
        // The balance item, type 4, is sent to the server as 3; the other listed types keep their
        // value, and handlePayInfo treats 3 as paid at once.
        if (4 == payType) {
            payType = 3;
        } else if (1 == payType) {
            payType = 1;
        } else if (2 == payType) {
            payType = 2;
        } else if (11 == payType) {
            payType = 11;
        } else if (12 == payType) {
            payType = 12;
        }
        // Both WeChat channels are checked against the installed client before anything is sent.
        if (1 == payType || 11 == payType) {
            if (!WxApiUtils.isPaySupported(wxApi)) {
                ToastUtils2.showToast(this, "手机微信版本不支持支付，请检查");
                return;
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        // A null date stops here with a toast instead of reaching setTime below.
        Date startDate = DateTimeUtils.parseDateOrDefault(renewStart, "yyyy-MM-dd", null);
        if (startDate == null) {
            ToastUtils2.showToast(this, "获取续费开始时间失败");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Milliseconds of the start date; the mini program always gets it as startTime, the pay
        // endpoint only when crossMonth is set.
        long time = calendar.getTime().getTime();
        if (11 == payType) {
            // No request goes to the pay endpoint for this channel; the countdown starts from
            // onResume once the user comes back. The query values are numbers and are concatenated
            // without escaping.
            launchMiniProgram("pages/appPay/appPay?monthrentId=" + monthRentId + "&startTime=" + time +
                    "&extendMonthNum=" + getExtendMonths());
            return;
        } else {
            params.put("extendMonthNum", "" + getExtendMonths());// 续期月数
            params.put("monthrentId", "" + monthRentId);
            params.put("payType", "" + payType);
            if (2 == payType) {
                // Only the type-2 channel carries payVersion.
                params.put("payVersion", "2.0");
            }
            if (crossMonth) {
                params.put("startTime", "" + time);
            }
            params.put("isMultiResult", "1");
            sendRequest(ApiEndpoints.monthRentPayUrl, params, "支付中...", payType);
        }
    }

    private void requestDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("monthrentId", "" + monthRentId);
        // The answer carries monthFee, the account amount and the date limits that bindDetail
        // uses.
        sendRequest(ApiEndpoints.monthRentDetailsUrl, params, "获取数据中...");
    }

    private void requestPlan() {
        Map<String, String> params = new HashMap<String, String>();
        // This endpoint takes the key monthRentId, spelled differently from the monthrentId used
        // by the detail and pay requests.
        params.put("monthRentId", String.valueOf(monthRentId));
        sendRequestWithoutTip(ApiEndpoints.v3MonthRentPlanUrl, params);
    }

    private void requestPayTypes() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("parkId", "" + parkId);
        params.put("scene", "5");
        sendRequestWithoutTip(ApiEndpoints.v3ParkPayTypeUrl, params);
    }


    @Override
    public void onRequestSuccess(String requestTag, String result, Object... args) {
        super.onRequestSuccess(requestTag, result, args);
        // Each branch is chosen by the endpoint URL that the request was sent to.
        if (ApiEndpoints.monthRentDetailsUrl.equals(requestTag)) {
            // Set before parsing, so a later pay-type response still builds the list even when
            // this body cannot be parsed; monthFee is then still 0 and that list is the balance
            // item alone.
            detailLoaded = true;
            MonthRentDetail monthRentDetail = JsonUtils.parseObject(result, MonthRentDetail.class);
            if (monthRentDetail == null) {
                ToastUtils2.showToast(this, "获取数据失败");
                return;
            }
            bindDetail(monthRentDetail);

        } else if (ApiEndpoints.monthRentPayUrl.equals(requestTag)) {
            // args[0] is the payType that submitPay passed to sendRequest.
            int payType = Integer.parseInt(args[0].toString());
            PayInfo payInfo = JsonUtils.parseObject(result, PayInfo.class);
            handlePayInfo(payInfo, payType);

        } else if (ApiEndpoints.v3ParkPayTypeUrl.equals(requestTag)) {
            // If the parse gives null, refreshPayTypes and the check below both cope with it.
            payTypes = JsonUtils.parseArray(result, PayTypeInfo.class);
            refreshPayTypes();
            // The button stays disabled while the list is empty, which holds until the detail has
            // loaded.
            payButton.setEnabled(payTypeLayout.getChildCount() > 0);
            if (payTypes == null || payTypes.size() == 0) {
                ToastUtils2.showToast(this, "获取支付类型失败");
            }
        } else if(ApiEndpoints.v3MonthRentPlanUrl.equals(requestTag)){
            planInfo = JsonUtils.parseObject(result,MonthRentPlanInfo.class);
            // The package link appears only for a plan with a positive id.
            packageText.setVisibility(planInfo == null || planInfo.getId() <= 0?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public void onRequestError(String requestTag, int resultCode, String result, String message, Object... args) {
        super.onRequestError(requestTag, resultCode, result, message, args);
        if (ApiEndpoints.monthRentDetailsUrl.equals(requestTag)) {
            // Marked loaded on failure too, so a later pay-type response still builds a list; with
            // monthFee still 0 that list is the balance item alone.
            detailLoaded = true;
            ToastUtils2.showToast(this, formatText(result, message, "获取数据失败"));

        } else if (ApiEndpoints.monthRentPayUrl.equals(requestTag)) {
            ToastUtils2.showToast(this, formatText(result, message, "支付失败"));

        } else if (ApiEndpoints.v3ParkPayTypeUrl.equals(requestTag)) {
            // Clearing payTypes before refreshing empties the list, once the detail has loaded,
            // and so disables the button.
            payTypes = null;
            refreshPayTypes();
            payButton.setEnabled(payTypeLayout.getChildCount() > 0);
            ToastUtils2.showToast(this, formatText(result, message, "获取支付类型失败"));
        }
    }

    /**
     * renewalText is the only store of the month count; this strips 个月 and parses the rest, so any
     * other text in that view would throw NumberFormatException.
     */
    private int getExtendMonths() {
        return Integer.valueOf(renewalText.getText().toString().replaceAll("个月", ""));
    }

    /**
     * Shows the current period, picks a default one-month renewal when one is allowed, caps it
     * against the server's extension limits, then fills in monthFee and rebuilds the payment list
     * and the total.
     */
    private void bindDetail(MonthRentDetail monthRentDetail) {
        this.monthRentDetail = monthRentDetail;
        if (null == monthRentDetail) {
            return;
        }
        String today = DateTimeUtils.formatDate(new Date(MyApplication.getInstance().getCurrentTimeMillis()), "yyyy-MM-dd");
        boolean nowAccess = false;
        if (!TextUtils.isEmpty(monthRentDetail.startDate)) {
            nowAccess = (DateTimeUtils.isBeforeWithPattern(today, monthRentDetail.startDate, "yyyy-MM-dd") || today
                    .equals(monthRentDetail.startDate));
        }

        StringBuffer stringBuffer = new StringBuffer();
        // While today is on or before startDate, as tested through isBeforeWithPattern, the period
        // shows start 至 end; otherwise it shows only the end date.
        if (nowAccess) {
            stringBuffer.append(monthRentDetail.startDate);
            stringBuffer.append("至");
        }
        stringBuffer.append(monthRentDetail.endDate);
        expireText.setText(stringBuffer.toString());

        // The dialog gets the detail even when the end date below fails to parse and the method
        // returns early; the month count, fee and list then keep their earlier values.
        renewalDialog.setDetail(monthRentDetail);
        Date date = DateTimeUtils.parseDateOrDefault(monthRentDetail.endDate, "yyyy-MM-dd", null);
        if (date == null) {
            return;
        }
        // Month strings for today and for the end date drive the choice below, and calendar is
        // left on the end date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(MyApplication.getInstance().getCurrentTimeMillis()));
        String nowMonth = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM");
        calendar.setTime(date);
        String endMonth = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM");
        // Offer one month by default only while a renewal is still possible
        if (date != null && (!DateTimeUtils.isBeforeWithPattern(endMonth, nowMonth, "yyyy-MM") || calendar.get(Calendar
                .DAY_OF_MONTH) != calendar.getActualMaximum
                (Calendar.DAY_OF_MONTH) || monthRentDetail.extendMonthNum > 0) && (DateTimeUtils.isBeforeWithPattern
                (endMonth, nowMonth, "yyyy-MM") || monthRentDetail.extendMonthNumFromNow > 0)) {
            renewalText.setText("1个月");
            // An end before the month's last day renews the rest of that month, so an end on the
            // 15th gives the 16th through the last day. An end on the last day renews the whole
            // next month, from its 1st to its last day.
            if (calendar.get(Calendar.DAY_OF_MONTH) < calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                calendar.add(Calendar.DATE, 1);//增加一天
                renewStart = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
                renewEnd = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM-") + calendar.getActualMaximum(Calendar
                        .DAY_OF_MONTH);

            } else {
                // Moving to day 1 first makes the next step land on the first of the next month
                // whatever day the end fell on.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.MONTH, 1);
                renewStart = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM-01");
                renewEnd = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM-") + calendar.getActualMaximum(Calendar
                        .DAY_OF_MONTH);
            }
            //上个月日期+延期月数 = 延期结束的月
            if (DateTimeUtils.isBeforeWithPattern(endMonth, nowMonth, "yyyy-MM")) {
                // With the end month already past, the limit month is the end month plus
                // extendMonthNum; otherwise it is the current month plus extendMonthNumFromNow
                // minus 1.
                calendar.setTime(date);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.MONTH, monthRentDetail.extendMonthNum);
            } else {
                // For example, an extendMonthNumFromNow of 1 makes the limit the current month
                // itself.
                calendar.setTime(new Date(MyApplication.getInstance().getCurrentTimeMillis()));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.MONTH, monthRentDetail.extendMonthNumFromNow - 1);
            }
            Date extendStart = calendar.getTime();
            String  extendStartMonth = DateTimeUtils.formatDate(extendStart, "yyyy-MM");// 延期结束的月

            // renewStart plus 11 months is the last month that a single renewal may reach, a
            // window of 12 months.
            calendar.setTime(DateTimeUtils.parseDate(renewStart, "yyyy-MM-dd"));
            calendar.add(Calendar.MONTH, 11);
            String endEnableMonth = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM");// 最晚续到的月
            //判断延期日期是否已经到最晚续到的月
            if (!DateTimeUtils.isBeforeWithPattern(endEnableMonth, extendStartMonth, "yyyy-MM")) {
                // The earlier of the two limits is kept: the extension limit when it is not after
                // the window, otherwise calendar stays on the window's last month.
                calendar.setTime(extendStart);
            }
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            // If the last day of the limit month falls before renewEnd, not even one month is
            // allowed, so the count returns to zero and the range is cleared. For example, an end
            // on the last day of the current month with extendMonthNumFromNow of 1 makes the limit
            // this month's last day, which is before the default renewEnd in the next month.
            if (DateTimeUtils.isBeforeWithPattern(DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM-dd"),
                    renewEnd, "yyyy-MM-dd")) {
                renewalText.setText("0个月");
                renewStart = null;
                renewEnd = null;
            }
        } else {
            LogUtils.log("0个月======》");
            renewalText.setText("0个月");
        }

        // Set before refreshPayTypes, which reads it to choose the balance-only list and to enable
        // the balance row.
        monthFee = monthRentDetail.monthFee;// 设置续费单价
        refreshPayTypes();
        updateTotal();
        payButton.setEnabled(payTypeLayout.getChildCount() > 0);
    }

    /**
     * Replaces the list with a single balance item of type 4 and checks it directly, without the
     * enabled-row search in refreshPayTypes.
     */
    private void showBalancePayOnly() {
        payTypeLayout.removeAllViews();
        PayTypeInfo payTypeInfo = new PayTypeInfo("余额支付", "drawable://2131492924", 4);
        payTypeLayout.addView(createPayTypeView(payTypeInfo));
        CheckBox checkBox = payTypeLayout.getChildAt(0).findViewById(R.id.cb);
        checkBox.setChecked(true);

    }

    private void refreshPayTypes() {
        if (!detailLoaded) {
            return;
        }
        // A zero or negative fee shows only balance payment, whatever the server listed.
        if (monthFee <= 0) {
            showBalancePayOnly();
            return;
        }
        payTypeLayout.removeAllViews();
        if (payTypes == null || payTypes.size() == 0) {
            return;
        }
        for (int i = 0; i < payTypes.size(); i++) {
            payTypeLayout.addView(createPayTypeView(payTypes.get(i)));
        }

        // The first enabled row is preselected. Only a balance row short of monthFee is ever
        // disabled, so when that row comes first with too little balance, the next row gets the
        // check.
        for (int i = 0; i < payTypeLayout.getChildCount(); i++) {
            View view = payTypeLayout.getChildAt(i);
            CheckBox checkBox = view.findViewById(R.id.cb);
            if (view.isEnabled()) {
                checkBox.setChecked(true);
                break;
            }
        }
    }


    /**
     * Builds one row whose tag is its PayTypeInfo; submitPay, isNotBalancePayOnly and the row
     * click handler all read that tag.
     */
    private View createPayTypeView(PayTypeInfo payTypeInfo) {
        View view = LayoutInflater.from(this).inflate(R.layout.pay_type_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        TextView textView1 = (TextView) view.findViewById(R.id.tv_des);
        TextView textViewTip = (TextView) view.findViewById(R.id.tv_activity);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);
        imageLoader.displayImage(payTypeInfo.icon, imageView);
        textView.setText(payTypeInfo.name);
        // An empty desc shows the generic description line; a non-empty desc hides it and shows
        // the activity tip instead.
        if (TextUtils.isEmpty(payTypeInfo.desc)) {
            textView1.setVisibility(View.VISIBLE);
            textViewTip.setVisibility(View.GONE);
        } else {
            textView1.setVisibility(View.GONE);
            textViewTip.setVisibility(View.VISIBLE);
            textViewTip.setText(payTypeInfo.desc);
        }
        view.setTag(payTypeInfo);

        // Besides setting the description, types 12 and 11 raise alipayEnabled and
        // miniProgramEnabled; these flags are set to true only here and are never set back to
        // false.
        if (2 == payTypeInfo.type || 12 == payTypeInfo.type) {
            textView1.setText("推荐有支付宝账号的用户使用");
            if (12 == payTypeInfo.type) {
                alipayEnabled = true;
            }
        } else if (1 == payTypeInfo.type || 11 == payTypeInfo.type) {
            textView1.setText("推荐安装微信5.0以上版本的用户使用");
            if (11 == payTypeInfo.type) {
                miniProgramEnabled = true;
            }
        } else if (4 == payTypeInfo.type) {
            // The balance is the detail's amount, or 0 before the detail loads. The row and its
            // checkbox are enabled only when the balance covers monthFee, so a balance of 80
            // against a fee of 100 leaves the row disabled.
            long balance = monthRentDetail == null ? 0L : monthRentDetail.amount;
            textView1.setText(getString(R.string.pay_type_cash, AppHelper.formatYuanString(balance)));
            view.setEnabled(balance >= monthFee);
            checkBox.setEnabled(balance >= monthFee);
            //如果有文本提示，则把余额写到按钮名称上
            if (textView1.getVisibility() != View.VISIBLE) {
                textView.setText(buildBalanceLabel(payTypeInfo.name, balance));
            }
        }

        // A click checks only the rows that match both type and name, so the checkboxes behave as
        // one radio group; a disabled row does not receive clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < payTypeLayout.getChildCount(); i++) {
                    View view0 = payTypeLayout.getChildAt(i);
                    PayTypeInfo payTypeInfo0 = (PayTypeInfo) view0.getTag();
                    CheckBox checkBox0 = view0.findViewById(R.id.cb);
                    checkBox0.setChecked(payTypeInfo0.type == payTypeInfo.type && payTypeInfo0.name.equals
                            (payTypeInfo.name));
                }
            }
        });
        return view;
    }

    /**
     * The balance text comes from a resource string and is rendered as HTML together with the
     * channel name.
     */
    private CharSequence buildBalanceLabel(String payTypeName, long balance) {
        StringBuffer sb = new StringBuffer(payTypeName);
        sb.append(getResources().getString(R.string.pay_type_balance, AppHelper.formatYuanString(balance)));
        return Html.fromHtml(sb.toString());
    }

    /**
     * Dispatches the pay response by channel. Type 1 hands a signed PayReq to the WeChat client,
     * type 2 passes alipayInfo to AlipayHelper.pay, and type 12 opens the returned address. Any
     * other type, 3 for balance, counts as paid and starts the countdown at once.
     */
    private void handlePayInfo(PayInfo payInfo, int payType) {
        // Stored before the channel checks, so onPayFinished sees it whichever path completes
        // later.
        invoiceAccessible = payInfo != null ? payInfo.invoiceAccessible : 0;
        if (1 == payType) {
            if (payInfo == null) {
                ToastUtils2.showToast(this, "支付失败");
                return;
            }
            PayReq req = new PayReq();
            req.appId = payInfo.appid;
            req.partnerId = payInfo.partnerid;
            req.prepayId = payInfo.prepayid;
            req.nonceStr = payInfo.noncestr;
            req.timeStamp = payInfo.timestamp;
            req.packageValue = payInfo.package_;
            req.sign = payInfo.sign;
            req.extData = "月保缴费";
            // Nothing more happens here; the countdown for this channel starts when onMessageEvent
            // receives a type-9 event.
            wxApi.sendReq(req);

        } else if (2 == payType) {
            if (payInfo == null) {
                ToastUtils2.showToast(this, "支付失败");
                return;
            }
            // alipayCallback starts the type-2 countdown on success; a failure leaves the screen
            // as it is.
            AlipayHelper.pay(this, payInfo.alipayInfo, alipayCallback);
        } else if (12 == payType) {
            if (payInfo != null && payInfo.alipayInfo != null) {
                // Only an address starting with ApiEndpoints.alipayQrUrl is opened; any other
                // value is dropped without a message.
                if (payInfo.alipayInfo.startsWith(ApiEndpoints.alipayQrUrl)) {
                    openUrl(payInfo.alipayInfo);
                }
            } else {
                ToastUtils2.showToast(this, "支付失败");
            }
        } else {
            ToastUtils2.showToast(this, "支付成功");
            startCountdown(payType);
        }
    }

    /**
     * Shows the dialog with the current countdownSeconds and schedules the first tick one second
     * later. Starting from 5, the ticks show 4, 3, 2 and 1, and the fifth tick reaches 0,
     * dismisses the dialog and calls onPayFinished, about five seconds in all.
     */
    private void startCountdown(int payType) {
        countdownDialog = createCountdownDialog(this, countdownSeconds + " 秒后自动跳转", payType);
        handler.postDelayed(new CountdownTask(payType), 1000);
    }

    private ProgressDialog createCountdownDialog(Context context, String msg, final int payType) {
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.DialogTheme);
        // Cancelling with back stops the countdown and ends the flow at once, in the same way as
        // the timer running out.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Removing every pending callback stops CountdownTask, so onPayFinished runs once
                // here and not again when the timer would have expired.
                handler.removeCallbacksAndMessages(null);
                onPayFinished(payType);
            }
        });
        // The dialog is shown only while the activity is not finishing.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog.show();
        }
        // Set after show(), because ProgressDialog installs its own layout when first shown, which
        // would replace a layout set earlier.
        progressDialog.setContentView(R.layout.progress_dialog_vertical_layout);
        if (!TextUtils.isEmpty(msg)) {
            countdownText = (TextView) progressDialog.findViewById(R.id.tv);
            countdownText.setText(msg);
        }
        return progressDialog;
    }

    /**
     * Each run takes one second off the shared countdownSeconds and reposts itself until the count
     * reaches zero.
     */
    class CountdownTask implements Runnable {

        private int payType;

        public CountdownTask(int payType) {
            this.payType = payType;
        }

        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                // countdownText stays null when the dialog was created with an empty message.
                if (countdownText != null) {
                    countdownText.setText(countdownSeconds + " 秒后自动跳转");
                }
                handler.postDelayed(this, 1000);

            } else {
                if (countdownDialog != null) {
                    countdownDialog.dismiss();
                }
                onPayFinished(payType);
            }
        }
    }

    /**
     * Posts a MessageEvent of type 6 for other subscribers, then ends the screen for the mini
     * program and address channels; the other channels offer the invoice list when
     * invoiceAccessible is 1.
     */
    private void onPayFinished(int payType) {
        EventBus.getDefault().post(new MessageEvent(6));
        if (12 == payType || 11 == payType) {
            finishActivity();
            return;
        }
        if (1 == invoiceAccessible) {
            showInvoicePrompt();
        } else {
            finishActivity();
        }
    }

    /**
     * Every answer ends the screen: yes after opening the history list, no or cancel directly.
     */
    private void showInvoicePrompt(){
        DialogHelper.createMessageDialog(this, "续费成功！", "是否马上去领取电子发票？", "是", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToInvoiceList();

                    }
                }, "否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();

                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishActivity();
                    }
                }
        );
    }
    /**
     * finish() follows startActivity, so going back from the history list does not return to this
     * screen.
     */
    private void goToInvoiceList(){
        Intent intent = MonthRentHistoryListActivity.createIntent(this);
        startActivity(intent);
        finish();
    }

    private void finishActivity() {
        finish();
    }

    AlipayHelper.AlipayCallback alipayCallback = new AlipayHelper.AlipayCallback() {
        @Override
        public void onSuccess(PayResult result) {
            startCountdown(2);
        }

        @Override
        public void onFailure(PayResult payResult) {
        }

    };

    /**
     * Runs on the main thread, so it may show the countdown dialog; only type 9 is handled, and it
     * starts the type-1 countdown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.type == 9) {
            startCountdown(1);
        }
    }

    private boolean miniProgramLaunched = false;

    /**
     * Opens the release build of the mini program at path through the same IWXAPI instance used
     * for pay requests, and raises miniProgramLaunched so that onResume starts the countdown when
     * the user comes back.
     */
    public void launchMiniProgram(String path) {
        LogUtils.log("月保小程序路径："+path);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "MINI_PROGRAM_USER_NAME";
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.sendReq(req);
        miniProgramLaunched = true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super pairs with the registration in onCreate, so the bus stops
        // delivering events to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the mini program resumes this screen, and that is when the type-11
        // countdown begins; there is no result check, the flag alone decides.
        if (miniProgramLaunched) {
            startCountdown(11);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10010 comes from openUrl; resultCode is not consulted, so the type-12
        // countdown starts whenever the viewer returns.
        switch (requestCode) {
            case 10010:
                startCountdown(12);
                break;
            default:
        }
    }
}
