/*
 * Shows one parking order's detail screen and drives its actions. The order number from the
 * launching intent is fetched from the server. On success, showOrderDetail resets every
 * state-dependent view with hideAllViews. It then picks one of the cancelled, closed, checked-out,
 * entered or waiting views from bit flags in OrderDetail.flags, and a review bit (0x40 without
 * 0x1000) suppresses most action buttons. Network replies are handled in onRequestSuccess and
 * onRequestError, which match the endpoint URL; the extra args say whether a progress dialog was
 * shown. The fetched order is kept in orderDetail for the click handlers, countdown and follow-up
 * requests, and view tags cache the park id, space id, current fee and share info.
 */
package com.elbezo.shareparking.ui.myorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.api.UrlHelper;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.BannerInfo;
import com.elbezo.shareparking.model.BannerList;
import com.elbezo.shareparking.model.LocationInfo;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.model.OrderDetailShareInfo;
import com.elbezo.shareparking.model.SelfHelpOption;
import com.elbezo.shareparking.model.SpacePricesInfo;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.park.ParkDetailActivity;
import com.elbezo.shareparking.ui.setting.ShareActivity;
import com.elbezo.shareparking.ui.views.ParkPriceDialog;
import com.elbezo.shareparking.utils.AlipayHelper;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.ArithUtils;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.map.NaviActivity;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.WarmTipView;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder2;
import com.elbezo.shareparking.utils.LoginUtils;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyOrderDetailRentActivity extends NaviActivity implements View.OnClickListener {

    /**
     * Order number used by every order-scoped request. It is read from the start intent in
     * initData, and onNewIntent replaces it only when the new intent carries a non-empty value.
     */
    private String tradeNo;
    private View serviceChargeLayout;
    private TextView serviceChargeView;
    private TextView serviceChargeTipView;
    private View currentFeeLayout, payLayout;
    private TextView parkNameView, spaceView, plateView, spaceTipView, autoTipView, reservedTipView, cancelPayTitleView, countDownTitleView;
    /**
     * payButton's tag holds the last fee string from updateCurrentFee, or the amount from an
     * auto-cancel intent. redPacketsButton's tag caches the share info once its icon load ends, so
     * a later tap shares without a new request.
     */
    private Button payButton, remarkButton, redPacketsButton, serviceChargePayButton;
    private View reservedBtnsLayout;
    private LinearLayout completeBtnsLayout;
    private Button naviButton;
    /**
     * Created on the first prices response and then reused, so a tap on the fee rows can show it
     * at once instead of requesting prices again.
     */
    private ParkPriceDialog priceDialog;
    private View countDownLayout;
    private TextView countDownView;
    /**
     * Last order returned by the detail request. It is null until the first successful response,
     * so the click handlers and payRemaining check it before use.
     */
    private OrderDetail orderDetail;
    private WarmTipView warmTipView;
    private BGABanner banner;
    private EmptyLayout emptyLayout;
    private FrameLayout bannerParent;
    private View completeSpaceLayout;
    private View tipPayLayout;
    private View amountLayout;
    private View priceOvertimeLayout;
    private View amountOvertimeLayout;
    private View overtimeDivider;
    private TextView orderDateView;
    private TextView cancelDateView;
    private TextView cancelPayView;
    private View orderDateLayout;
    private View cancelDateLayout;
    private View enterPlanLayout;
    private View enterAvailableLayout;
    private View enterLatestLayout;
    private View enterActualLayout;
    private View endActualLayout;
    private View endAvailableLayout;
    private View overtimeLayout;
    private View cancelPayLayout;
    private TextView enterPlanView;
    private TextView enterAvailable1View;
    private TextView enterAvailable2View;
    private TextView enterLatestView;
    private TextView enterActualView;
    private TextView endActualView;
    private TextView endAvailableView;
    private TextView amountOrderView;
    private TextView serviceChargeAmountView;
    private TextView discountView;
    private TextView payView;
    private TextView overtimeView;
    private TextView amountOvertimeView;
    private TextView priceOvertimeView;
    private TextView currentFeeView;
    /**
     * Countdown for the waiting state. It is cancelled in onDestroy so its ticks stop writing to
     * views after the screen is gone.
     */
    private RemainingCountDown countDownTimer;
    private TextView payTitleView;
    private ImageView activityMoneyImage;
    private View modifySpaceView, modifySpaceLayout, feedbackView, qrcodeView, appealView;
    /**
     * Dropdown built in initTitleMenu from the title_menu layout. The state methods show or hide
     * its feedback, QR code, modify-space and appeal entries.
     */
    private PopupWindow menuPopup;
    /**
     * Main-thread handler that the countdown's onFinish uses to delay its follow-up refresh by two
     * seconds.
     */
    private Handler handler = new Handler();
    /**
     * Progress dialog shown while the share icon loads after a user tap. Each terminal callback of
     * the image load dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_detail_rent_layout);
        // Registration is paired with unregister in onDestroy, so onMessageEvent receives events
        // only while the screen exists.
        EventBus.getDefault().register(this);
        // initViews must run before initData, because the requests and menu setup started there
        // write into the views it looks up.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The timer is null when the order never reached a state that starts a countdown.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns false and hides the menu's modify-space entry once MyApplication's current time is
     * past orderDetail.adjustDeadline. Both selfhelp-options callbacks call it before opening the
     * modify-space screen, so it expects orderDetail to be loaded.
     */
    private boolean checkAdjustDeadline() {
        if (MyApplication.getInstance().getCurrentTime() > orderDetail.adjustDeadline) {
            ToastUtils2.showToast(MyOrderDetailRentActivity.this, "抱歉，订单已过可调位时间");
            modifySpaceView.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * 待入场状态
     *
     * @param isCheck 是否处于复核中
     */
    private void showWaitingEnter(OrderDetail order, boolean isCheck) {
        setMoreMenuVisible(true);
        feedbackView.setVisibility(View.VISIBLE);
        qrcodeView.setVisibility(View.VISIBLE);
        modifySpaceView.setVisibility(View.GONE);
        appealView.setVisibility(View.GONE);
        orderDateLayout.setVisibility(View.VISIBLE);
        // A zero or negative timestamp shows as an empty string instead of a formatted epoch date;
        // the other date rows use the same pattern.
        orderDateView.setText(order.createdDate > 0 ? DateTimeUtils.formatDateTime(new Date(order.createdDate)) : "");
        enterPlanLayout.setVisibility(View.VISIBLE);
        enterPlanView.setText(order.startTime > 0 ? DateTimeUtils.formatDateTime(new Date(order.startTime)) : "");
        enterLatestLayout.setVisibility(View.VISIBLE);
        serviceChargeLayout.setVisibility(View.VISIBLE);
        serviceChargeView.setText("￥" + AppHelper.formatYuanString(order.bookFee));
        // Reset first, so a path that starts no countdown shows zeros rather than a value left
        // from an earlier display.
        countDownView.setText("00:00");
        // A zero or negative booking fee means a free booking, handled in the first branch. A
        // positive fee is a paid reservation, handled in the else branch.
        long fee = order.bookFee;
        if (fee <= 0) {
            enterLatestView.setText(enterPlanView.getText().toString());
            enterAvailableLayout.setVisibility(View.GONE);
            serviceChargeTipView.setVisibility(View.GONE);
            reservedTipView.setVisibility(View.GONE);
            // Book type 8 is auto-billing: billing begins autoStartTime minutes after creation,
            // and the countdown runs until then. Example: created at 10:00 with autoStartTime 15
            // gives a startFreeTime of 10:15.
            boolean isAutoStartOrder = 8 == order.bookType;//自动计费
            if (isAutoStartOrder) {
                countDownTitleView.setText("剩余免费取消时间：");
                long startFreeTime = order.createdDate + order.autoStartTime * 60 * 1000;
                // While the order is under review, no countdown layout is shown at all.
                if (!isCheck) {
                    countDownLayout.setVisibility(View.VISIBLE);
                    long now = MyApplication.getInstance().getCurrentTime();
                    if (now >= startFreeTime) {
                        countDownView.setVisibility(View.GONE);
                        countDownTitleView.setText("订单已开始计费");
                    } else {
                        // Example: with 90,000 ms left, the timer first shows 01:30 and then
                        // updates every second.
                        countDownTimer = new RemainingCountDown(startFreeTime - MyApplication.getInstance().getCurrentTime());
                        countDownTimer.start();
                        autoTipView.setVisibility(View.VISIBLE);
                        long _autoTimeSpaceTime = order.createdDate + order.autoStartTime * 60 * 1000;
                        autoTipView.setText(getResources().getString(R.string.order_detail_free_auto_tip, DateTimeUtils.formatDate(new Date(_autoTimeSpaceTime), "HH:mm")));
                    }
                }
                // Once billing has begun, the fee accrued since startFreeTime is requested, even
                // during review; the reply reaches updateCurrentFee.
                long time = MyApplication.getInstance().getCurrentTime() - startFreeTime;
                if (time >= 0) {
                    requestTimeFee(DateTimeUtils.formatDateTime(new Date(startFreeTime)));
                }
                // The latest entry time is autoStartOrderKeepMin minutes after creation. It does
                // not depend on the billing start.
                long latestEntryTime = order.createdDate + order.autoStartOrderKeepMin * 60 * 1000;
                enterLatestView.setText(DateTimeUtils.formatDateTime(new Date(latestEntryTime)));
            } else {
                // Other free orders count down to the planned start time. If that time has passed,
                // the layout stays visible with the 00:00 set above.
                if (!isCheck) {
                    countDownTitleView.setText("剩余进场时间：");
                    long _startDate = order.startTime;
                    countDownLayout.setVisibility(View.VISIBLE);
                    long millisUntilStart = _startDate - MyApplication.getInstance().getCurrentTime();
                    if (millisUntilStart > 0) {
                        countDownTimer = new RemainingCountDown(_startDate - MyApplication.getInstance().getCurrentTime());
                        countDownTimer.start();
                    }
                }
            }
        } else {//普通预定订单
            // Paid reservation: the entry window runs from availableStartTime to enterDeadline.
            // When availableStartTime is unset, the creation time is used as the start.
            enterLatestView.setText(order.enterDeadline > 0 ? DateTimeUtils.formatDateTime(new Date(order.enterDeadline)) : "");
            enterAvailableLayout.setVisibility(View.VISIBLE);
            Date _availableDate = order.availableStartTime > 0 ? new Date(order.availableStartTime) : new Date(order.createdDate);
            String str = DateTimeUtils.formatDateTime(_availableDate);
            enterAvailable1View.setText(str + " 至");
            enterAvailable2View.setText(enterLatestView.getText().toString());
            serviceChargeTipView.setVisibility(View.VISIBLE);
            // Bit 0x04 marks the service charge as paid. Until it is set, the pay button replaces
            // navigation and no countdown is shown.
            if (4 != (order.flags & 0x4)) {//未支付
                serviceChargePayButton.setVisibility(View.VISIBLE);
                naviButton.setVisibility(View.GONE);
                countDownLayout.setVisibility(View.GONE);
            } else {//已支付
                serviceChargePayButton.setVisibility(View.GONE);
                naviButton.setVisibility(View.VISIBLE);
                if (!isCheck) {
                    countDownLayout.setVisibility(View.VISIBLE);
                    // The countdown runs to freeCancelDeadline. If that is already past, no timer
                    // starts and 00:00 remains.
                    long timeSpace = order.freeCancelDeadline - MyApplication.getInstance().getCurrentTime();
                    if (timeSpace > 0) {
                        countDownTimer = new RemainingCountDown(order.freeCancelDeadline - MyApplication.getInstance().getCurrentTime());
                        countDownTimer.start();
                    }
                    showReservedTip(order);
                }
            }
            // The title is set for both paid and unpaid reservations; in the unpaid case the
            // countdown layout is hidden anyway.
            countDownTitleView.setText("剩余免费取消时间：");
        }
        // The cancel/navigation buttons and the current-fee row are withheld while the order is
        // under review.
        if (!isCheck) {
            reservedBtnsLayout.setVisibility(View.VISIBLE);
            currentFeeLayout.setVisibility(View.VISIBLE);
        }
        updateSpaceTip(order.availableStartTime, order.spaceMessage);
    }

    /**
     * 显示免费取消时长提示
     */
    private void showReservedTip(OrderDetail order) {
        reservedTipView.setVisibility(View.VISIBLE);
        // The free-cancel window is freeCancelDeadline minus createdDate, converted to minutes
        // with two decimals. Example: a 900,000 ms gap gives 900 s / 60 = 15.0 minutes, which is
        // passed to the string resource.
        long end = order.freeCancelDeadline;
        long start = order.createdDate;
        double minutes = ArithUtils.divide2((end - start) / 1000.0, 60.0, 2);
        String text = NumberUtils.format(minutes);
        reservedTipView.setText(getString(R.string.order_detail_reserved_tip, text));
    }

    /**
     * 已入场状态
     */
    private void showEntered(OrderDetail order, boolean isCheck) {
        setMoreMenuVisible(true);
        tipPayLayout.setVisibility(View.VISIBLE);
        feedbackView.setVisibility(View.VISIBLE);
        qrcodeView.setVisibility(View.VISIBLE);
        appealView.setVisibility(View.GONE);
        orderDateLayout.setVisibility(View.VISIBLE);
        orderDateView.setText(order.createdDate > 0 ? DateTimeUtils.formatDateTime(new Date(order.createdDate)) : "");
        enterActualLayout.setVisibility(View.VISIBLE);
        enterActualView.setText(order.actuallyStartTime > 0 ? DateTimeUtils.formatDateTime(new Date(order.actuallyStartTime)) : "");
        endAvailableLayout.setVisibility(View.VISIBLE);
        // Without an available end time, a fixed "10 days later" label is shown instead of a date.
        endAvailableView.setText(order.availableEndTime > 0 ? DateTimeUtils.formatDateTime(new Date(order.availableEndTime)) : "10天后");
        serviceChargeLayout.setVisibility(View.VISIBLE);
        serviceChargeView.setText("￥" + AppHelper.formatYuanString(order.bookFee));
        if (order.bookFee > 0) {
            serviceChargeTipView.setVisibility(View.VISIBLE);
        } else {
            serviceChargeTipView.setVisibility(View.GONE);
        }
        // The overtime row appears only when an available end time exists and the current time is
        // past it. The duration text is built from now and that end.
        if (order.availableEndTime > 0 && MyApplication.getInstance().getCurrentTime() - order.availableEndTime > 0) {
            overtimeLayout.setVisibility(View.VISIBLE);
            overtimeView.setText(DateTimeUtils.formatDurationText(MyApplication.getInstance().getCurrentTime(), order.availableEndTime));
        } else {
            overtimeLayout.setVisibility(View.GONE);
        }
        // Modifying the space is hidden when flag 0x400 is set, when the adjust deadline has
        // passed, or when the order is under review.
        if (1024 == (order.flags & 0x400) || MyApplication.getInstance().getCurrentTime() > order.adjustDeadline || isCheck) {
            modifySpaceView.setVisibility(View.GONE);
        } else {
            modifySpaceView.setVisibility(View.VISIBLE);
        }
        currentFeeLayout.setVisibility(View.VISIBLE);
        // For auto-billing orders, the fee starts at whichever comes first: the auto-billing start
        // or the actual entry. Example: created 10:00 with autoStartTime 15 and entry at 10:05
        // gives 10:05; entry at 10:30 gives 10:15.
        long timeFeeStartTime = order.actuallyStartTime;
        if (8 == order.bookType) {
            long _autoTimeSpaceTime = order.createdDate + order.autoStartTime * 60 * 1000;
            timeFeeStartTime = Math.min(_autoTimeSpaceTime, order.actuallyStartTime);
        }
        // With no positive start time, the fee row shows 0.00, because updateCurrentFee cannot
        // parse the empty string.
        if (timeFeeStartTime > 0) {
            requestTimeFee(DateTimeUtils.formatDateTime(new Date(timeFeeStartTime)));
        } else {
            updateCurrentFee("");
        }
        updateSpaceTip(order.availableStartTime, order.spaceMessage);
    }

    /**
     * 更新停车位提示信息
     */
    private void updateSpaceTip(long availableStartTime, String spaceMessage) {
        // A non-positive availableStartTime marks a temporary space, matching the label
        // showOrderDetail puts on spaceView. The server's spaceMessage replaces either default
        // text when it is non-empty.
        if (availableStartTime <= 0) {
            String msg = TextUtils.isEmpty(spaceMessage) ? "请勿停业主/月保车位" : spaceMessage;
            spaceTipView.setText("（" + msg + "）");
        } else {
            String msg = TextUtils.isEmpty(spaceMessage) ? "请停放至指定位置" : spaceMessage;
            spaceTipView.setText("（" + msg + "）");
        }
    }

    /**
     * 更新警告提示
     */
    private void updateWarmTip(OrderDetail order, int orderStatus) {
        warmTipView.setVisibility(View.VISIBLE);
        // Builds numbered HTML lines. index is the number of the next line, so index > 1 means a
        // line already exists and a <br/> separator must come first.
        StringBuffer buffer = new StringBuffer();
        List<TextLinkBuilder> links = new ArrayList<>();
        int index = 1;
        if (null != order) {
            // Status 16 (checked out) and 2048 (closed without exit) share the refund and overtime
            // lines. Status 8 (entered) gets only the overtime-rate line.
            boolean isCheckedOut = 16 == orderStatus || 2048 == orderStatus;
            if (isCheckedOut) {
                // The remaining amount is totalFee minus the booking fee and the discount; a
                // negative result means money goes back. Example: total 1500, booking 500,
                // discount 1200 gives -200, so the refund line is added. For 2048 only bookFee is
                // tested.
                long needToPay = order.totalFee - order.bookFee - order.discountFee;
                if (2048 == orderStatus) {
                    needToPay = order.bookFee;
                }
                if (needToPay < 0) {//退款提示
                    buffer.append("<font color=\"#ee5859\">");
                    buffer.append(index);
                    buffer.append(".");
                    buffer.append("</font>");
                    buffer.append(getString(R.string.order_tip_charge_rest));
                    index += 1;
                }

                // The overtime line is added only when the order has an available end time. Its
                // text links to the additional-charge web page.
                if (0 < order.availableEndTime) {//停车超时
                    String content = getString(R.string.order_tip_end_overtime);
                    if (index > 1) {
                        buffer.append("<br/>");
                    }
                    buffer.append(index);
                    buffer.append(".");
                    buffer.append(content);
                    index += 1;
                    // stripFontTag reduces the resource text to the part inside the font tag, so
                    // the link is registered for the visible words.
                    links.add(new TextLinkBuilder(stripFontTag(content)).setUnderline(false).setListener(new TextLinkBuilder.LinkClickListener() {
                        @Override
                        public void onClick(String s) {
                            startActivity(WebActivity.createIntent(MyOrderDetailRentActivity.this, ApiEndpoints.additionalChargePageUrl, "停车超时额外服务费"));
                        }
                    }));
                }
            } else if (8 == orderStatus) {
                if (0 < order.availableEndTime) {//停车超时
                    // The rate shown is additionalCharge plus 1.0, formatted by NumberUtils.
                    String text = getString(R.string.order_tip_start_overtime, NumberUtils.format(order.additionalCharge + 1.0));
                    buffer.append(index);
                    buffer.append(".");
                    buffer.append(text);
                    links.add(new TextLinkBuilder(stripFontTag(text)).setUnderline(false).setListener(new TextLinkBuilder.LinkClickListener() {
                        @Override
                        public void onClick(String s) {
                            startActivity(WebActivity.createIntent(MyOrderDetailRentActivity.this, ApiEndpoints.additionalChargePageUrl, "停车超时额外服务费"));
                        }
                    }));
                    index += 1;
                }
            }
        }
        // The contact line is always appended, even when order is null. Tapping it dials the fixed
        // service number.
        String text = getString(R.string.order_tip_tel);
        if (index > 1) {
            buffer.append("<br/>");
        }
        buffer.append(index).append(".").append(text);
        links.add(new TextLinkBuilder(stripFontTag(text)).setUnderline(false).setListener(new TextLinkBuilder.LinkClickListener() {
            @Override
            public void onClick(String s) {
                AppHelper.dialPhone(MyOrderDetailRentActivity.this, "400-000-0000");
            }
        }));
        warmTipView.setContent(buffer);
        // links always contains at least the contact link at this point, so the builder always
        // runs.
        if (links.size() > 0) {
            TextLinkBuilder2 builder = TextLinkBuilder2.from(warmTipView.getContentView());
            builder.setLinks(links);
            builder.build();
        }
    }

    /**
     * Returns the text between the first '">' and '</font>'; text lacking either marker is
     * returned unchanged. Example: 'call <font color="#f00">here</font>' gives 'here'.
     */
    private String stripFontTag(String text) {
        int start = text.indexOf("\">");
        int end = text.indexOf("</font>");
        if (start >= 0 && end >= 0) {
            text = text.substring(start + "\">".length(), end);
        }
        return text;
    }

    /**
     * The more-menu stays hidden until an order is shown. showOrderDetail writes to the menu views
     * created by initTitleMenu, so the detail response has to be handled after initTitleMenu has
     * run.
     */
    private void initData() {
        tradeNo = getIntent().getStringExtra("tradeNo");
        setMoreMenuVisible(false);
        requestOrderDetail();
        requestBanner();
        initTitleMenu();
    }

    /**
     * Resets every view that differs by order state, so a re-fetch (retry, onNewIntent or
     * countdown refresh) does not leave rows from the previous state. The order-date row, menu
     * entries and activity image are not reset here.
     */
    private void hideAllViews() {
        cancelDateLayout.setVisibility(View.GONE);
        enterPlanLayout.setVisibility(View.GONE);
        enterAvailableLayout.setVisibility(View.GONE);
        enterLatestLayout.setVisibility(View.GONE);
        enterActualLayout.setVisibility(View.GONE);
        endActualLayout.setVisibility(View.GONE);
        endAvailableLayout.setVisibility(View.GONE);
        overtimeLayout.setVisibility(View.GONE);
        serviceChargeLayout.setVisibility(View.GONE);
        currentFeeLayout.setVisibility(View.GONE);
        cancelPayLayout.setVisibility(View.GONE);
        amountLayout.setVisibility(View.GONE);
        autoTipView.setVisibility(View.GONE);
        reservedTipView.setVisibility(View.GONE);
        modifySpaceLayout.setVisibility(View.GONE);
        reservedBtnsLayout.setVisibility(View.GONE);
        completeBtnsLayout.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        remarkButton.setVisibility(View.GONE);
        redPacketsButton.setVisibility(View.GONE);
        countDownLayout.setVisibility(View.GONE);
        warmTipView.setVisibility(View.GONE);
        completeSpaceLayout.setVisibility(View.GONE);
        tipPayLayout.setVisibility(View.GONE);
    }

    private void showActivityMoney() {
        activityMoneyImage.setVisibility(View.VISIBLE);
    }

    private void showMenuPopup() {
        if (null != menuPopup && !menuPopup.isShowing()) {
            // Right-aligns the popup under the toolbar with an 8dp margin, using the width
            // measured in initTitleMenu. Example: a 1080 px toolbar, a 400 px popup and 8dp at
            // density 3 (24 px) give xOff 656.
            int xOff = getToolbar().getWidth() - menuPopup.getContentView().getMeasuredWidth() - DensityUtils2.dp2px(MyOrderDetailRentActivity.this, 8.0F);
            menuPopup.showAsDropDown(getToolbar(), xOff, 0);
        }
    }

    private void setMoreMenuVisible(boolean visible) {
        // The more item comes from the menu resource returned by getMenuResId and is looked up on
        // every call.
        getToolbar().getMenu().findItem(R.id.action_order_more).setVisible(visible);
    }

    /**
     * Plain launch carrying only the order number. onNewIntent ignores such intents because
     * launchId defaults to 0, while onCreate reads tradeNo through initData.
     */
    public static Intent buildTradeNoIntent(Context context, String tradeNo) {
        Intent intent = new Intent(context, MyOrderDetailRentActivity.class);
        intent.putExtra("tradeNo", tradeNo);
        return intent;
    }

    /**
     * Launch id 15. onNewIntent pays the given amount only when isAutoCancelOrder is true and pay
     * is positive; otherwise it opens the main screen and finishes.
     */
    public static Intent buildAutoCancelIntent(Context context, boolean isAutoCancelCheck, long pay) {
        Intent intent = new Intent(context, MyOrderDetailRentActivity.class);
        intent.putExtra("launchId", 15);
        intent.putExtra("isAutoCancelOrder", isAutoCancelCheck);
        intent.putExtra("pay", pay);
        return intent;
    }

    /**
     * Launch id 5. The order is re-fetched, switching to this tradeNo when it is non-empty.
     */
    public static Intent buildTradeLaunchIntent(Context context, String tradeNo) {
        Intent intent = new Intent(context, MyOrderDetailRentActivity.class);
        intent.putExtra("launchId", 5);
        intent.putExtra("tradeNo", tradeNo);
        return intent;
    }

    /**
     * Launch id 14. The current order is re-fetched and the payment agreement status is then
     * queried.
     */
    public static Intent buildPayTypeIntent(Context context, int payType) {
        Intent intent = new Intent(context, MyOrderDetailRentActivity.class);
        intent.putExtra("launchId", 14);
        intent.putExtra("payType", payType);
        return intent;
    }

    /**
     * isFromPush makes onBackPressed open the main screen instead of running the default back
     * action.
     */
    public static Intent buildPushIntent(Context context, String tradeNo) {
        Intent intent = buildTradeNoIntent(context, tradeNo);
        intent.putExtra("isFromPush", true);
        return intent;
    }

    /**
     * Launch id 5 with no tradeNo keeps the current order and refreshes it.
     */
    public static Intent buildDefaultIntent(Context context) {
        Intent intent = new Intent(context, MyOrderDetailRentActivity.class);
        intent.putExtra("launchId", 5);
        return intent;
    }

    private void dismissMenuPopup() {
        if (null != menuPopup && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only event type 10 is handled; it re-queries the order's shared status. Other event
        // types are ignored.
        switch (event.type) {
            case 10:
                requestOrderStatus();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_name:
                // The tag is the park id set in showOrderDetail, or the empty string from
                // initViews before any order loads. In the empty case the tap is ignored.
                if (null == parkNameView.getTag() || TextUtils.isEmpty(parkNameView.getTag().toString())) {
                    return;
                }
                startActivity(ParkDetailActivity.createIntent(MyOrderDetailRentActivity.this, Long.valueOf(parkNameView.getTag().toString())));
                break;
            case R.id.layout_modify_space:
                if (null == orderDetail) {
                    ToastUtils2.showToast(MyOrderDetailRentActivity.this, "获取调位数据失败");
                    return;
                }
                requestAdjustSpaces();
                break;
            case R.id.layout_current_fee:
            case R.id.layout_pay:
                // The dialog exists once any prices response has arrived, including the silent one
                // after the order loads. Otherwise prices are requested with the dialog opened on
                // reply.
                if (null != priceDialog) {
                    priceDialog.showDialog();
                } else {
                    requestSpacePrices(true);
                }
                break;
            case R.id.btn_pay:
                if (null != orderDetail) {
                    // The amount due is totalFee minus discountFee and bookFee, the same rest
                    // amount shown in the checked-out view.
                    startActivity(PayActivity.createIntentWithTradeNo(MyOrderDetailRentActivity.this, 4, orderDetail.totalFee - orderDetail.discountFee - orderDetail.bookFee, orderDetail.tradeNo));
                } else {
                    ToastUtils2.showToast(MyOrderDetailRentActivity.this, "获取订单数据失败，支付失败");
                }
                break;
            case R.id.btn_service_charge_pay:
                if (null != orderDetail) {
                    // parkId stays 0 when the order has no space info.
                    long parkId = 0;
                    if (null != orderDetail.spaceInfo) {
                        parkId = orderDetail.spaceInfo.parkId;
                    }
                    // The plan's cancel time is 900,000 ms (15 minutes) after order creation.
                    long cancelTime = orderDetail.createdDate + 900000L;
                    startActivity(PayActivity.createIntentWithPlan(this, PayActivity.SCENE_RENT, orderDetail.bookFee, orderDetail.tradeNo, cancelTime, parkId));
                } else {
                    ToastUtils2.showToast(MyOrderDetailRentActivity.this, "获取订单数据失败，支付失败");
                }
                break;
            case R.id.btn_remark:
                startActivity(RemarkActivity.createIntent(MyOrderDetailRentActivity.this, tradeNo));
                break;
            case R.id.btn_cancel:
                cancelOrder();
                break;
            case R.id.btn_red_packets:
                // Share info cached by an earlier icon load is shared directly. Otherwise share
                // data is fetched with a progress dialog and shared once its icon load ends.
                if (null != redPacketsButton.getTag() && !TextUtils.isEmpty(redPacketsButton.getTag().toString())) {
                    shareOrder((OrderDetailShareInfo) redPacketsButton.getTag());
                } else {
                    requestRedPackets(true);
                }
                break;
            case R.id.btn_navi:
                AppHelper.trackEvent(MyOrderDetailRentActivity.this, R.string.btn_order_navigation, null);
                // spaceView's tag holds the space id string; it is empty before an order loads.
                requestSpaceLocation(spaceView.getTag() == null ? "" : spaceView.getTag().toString());
                break;
            case R.id.iv_activity_money:
                startActivity(WebActivity.createIntent(MyOrderDetailRentActivity.this, UrlHelper.resolve(ApiEndpoints.activityPageUrl), null));
                break;
        }
    }

    private void cancelOrder() {
        if (null == orderDetail) {
            ToastUtils2.showToast(MyOrderDetailRentActivity.this, "获取数据失败，取消失败");
            return;
        }
        startActivity(CancelReasonActivity.createIntent(MyOrderDetailRentActivity.this, orderDetail));
    }

    /**
     * Starts payment only for a positive rest amount (total minus booking fee minus discount). A
     * zero or negative rest and a null order do nothing.
     */
    private void payRemaining() {
        if (null == orderDetail) {
            return;
        }
        long remaining = orderDetail.totalFee - orderDetail.bookFee - orderDetail.discountFee;
        if (remaining > 0L) {
            startActivity(PayActivity.createIntentWithTradeNo(this, 4, remaining, orderDetail.tradeNo));
        }
    }

    private void requestSignStatus() {
        // The reply goes to onRequestSuccess, which may offer the password-free payment dialog.
        sendRequestWithoutTip(ApiEndpoints.alipayQueryAgreementUrl, null);
    }

    private void requestOpenFreePay() {
        sendRequest(ApiEndpoints.alipaySignAgreementUrl, null, "获取数据中");
    }

    /**
     * 获取banner信息
     */
    private void requestBanner() {
        MainCityInfo cityInfo = MyApplication.getInstance().getCityInfo();
        Map<String, String> params = new HashMap<>();
        // Without city info, cityId 0 is sent. The reply drives showBanner, or the banner area is
        // hidden on error.
        params.put("cityId", String.valueOf(cityInfo == null ? 0L : cityInfo.id));
        params.put("type", "2");
        sendRequestWithoutTip(ApiEndpoints.v3BannerListByTypeUrl, params);
    }

    /**
     * 计算当前时间和startTime的停车费用
     */
    private void requestTimeFee(String startTime) {
        // Needs a loaded order with a positive parkId; otherwise no request is sent and the fee
        // row keeps its text. The requested interval runs from startTime to now, both formatted by
        // DateTimeUtils.
        if (null != orderDetail && null != orderDetail.spaceInfo && orderDetail.spaceInfo.parkId > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("startTime", startTime);
            params.put("endTime", DateTimeUtils.formatDateTime(new Date(MyApplication.getInstance().getCurrentTime())));
            params.put("parkId", "" + orderDetail.spaceInfo.parkId);
            params.put("spaceId", "" + orderDetail.spaceInfo.spaceId);
            sendRequestWithoutTip(ApiEndpoints.v3OrderCalFeeUrl, params);
        }
    }

    private void requestOrderDetail() {
        // An empty tradeNo does nothing, not even the loading state.
        if (TextUtils.isEmpty(tradeNo)) {
            return;
        }
        // The empty layout covers the content until a success hides it or a failure shows its
        // error.
        emptyLayout.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        sendRequestWithoutTip(ApiEndpoints.v3OrderGetUrl, params);
    }

    private void loadShareIcon(final OrderDetailShareInfo shareInfo, final boolean show) {
        if (show) {
            progressDialog = DialogHelper.showProgressDialog(this, "数据加载中...");
        }
        // One leading slash is removed because the icon path is appended to
        // ApiEndpoints.elbezoUrl. The field is changed on the passed object itself.
        if (shareInfo.icon.startsWith("/")) {
            shareInfo.icon = shareInfo.icon.replaceFirst("/", "");
        }
        // Failure and cancel store a null bitmap but still share, so a missing icon never blocks
        // sharing. In all three outcomes, the info is cached on redPacketsButton.
        ImageLoader.getInstance().loadImage(ApiEndpoints.elbezoUrl + shareInfo.icon, new ImageSize(100, 100), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                shareInfo.iconBit = null;
                redPacketsButton.setTag(shareInfo);
                if (show) {
                    shareOrder(shareInfo);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                shareInfo.iconBit = bitmap;
                redPacketsButton.setTag(shareInfo);
                if (show) {
                    shareOrder(shareInfo);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                shareInfo.iconBit = null;
                redPacketsButton.setTag(shareInfo);
                if (show) {
                    shareOrder(shareInfo);
                }
            }
        });
    }

    private void requestOrderStatus() {
        Map<String, String> params = new HashMap<>();
        // A reply of "1" hides the red-packet button and any other reply shows it. An error also
        // hides it.
        params.put("tradeNo", tradeNo);
        sendRequestWithoutTip(ApiEndpoints.v3ActivityIsSharedUrl, params);
    }

    private void initViews() {
        setTitle("订单详情");
        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        // Tapping the empty or error layout retries the detail request.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOrderDetail();
            }
        });
        findViewById(R.id.layout_name).setOnClickListener(this);
        parkNameView = (TextView) findViewById(R.id.tv_name);
        spaceView = (TextView) findViewById(R.id.tv_space);
        plateView = (TextView) findViewById(R.id.tv_plate);
        spaceTipView = (TextView) findViewById(R.id.tv_space_tip);
        orderDateLayout = findViewById(R.id.layout_order_date);
        cancelDateLayout = findViewById(R.id.layout_cancel_date);
        enterPlanLayout = findViewById(R.id.layout_enterdate_plan);
        enterAvailableLayout = findViewById(R.id.layout_enterdate_available);
        enterLatestLayout = findViewById(R.id.layout_enterdate_latest);
        enterActualLayout = findViewById(R.id.layout_enterdate_actual);
        endActualLayout = findViewById(R.id.layout_enddate_actual);
        endAvailableLayout = findViewById(R.id.layout_enddate_available);
        overtimeLayout = findViewById(R.id.layout_overtime);
        cancelPayLayout = findViewById(R.id.layout_cancel_pay);
        serviceChargeLayout = findViewById(R.id.layout_service_charge_single);
        currentFeeLayout = findViewById(R.id.layout_current_fee);
        currentFeeLayout.setOnClickListener(this);
        payLayout = findViewById(R.id.layout_pay);
        payLayout.setOnClickListener(this);

        amountLayout = findViewById(R.id.layout_amount);
        priceOvertimeLayout = findViewById(R.id.layout_price_overtime);
        amountOvertimeLayout = findViewById(R.id.layout_amount_overtime);
        overtimeDivider = findViewById(R.id.divider_overtime);

        orderDateView = (TextView) findViewById(R.id.tv_order_date);
        cancelDateView = (TextView) findViewById(R.id.tv_cancel_date);
        cancelPayView = (TextView) findViewById(R.id.tv_cancel_pay);
        cancelPayTitleView = (TextView) findViewById(R.id.tv_cancel_pay_title);
        serviceChargeView = (TextView) findViewById(R.id.tv_service_charge_single);
        serviceChargeTipView = (TextView) findViewById(R.id.tv_service_charge_single_tip);
        enterPlanView = (TextView) findViewById(R.id.tv_enterdate_plan);
        enterAvailable1View = (TextView) findViewById(R.id.tv_enterdate_available1);
        enterAvailable2View = (TextView) findViewById(R.id.tv_enterdate_available2);
        enterLatestView = (TextView) findViewById(R.id.tv_enterdate_latest);
        enterActualView = (TextView) findViewById(R.id.tv_enterdate_actual);
        endAvailableView = (TextView) findViewById(R.id.tv_enddate_available);
        endActualView = (TextView) findViewById(R.id.tv_enddate_actual);
        amountOrderView = (TextView) findViewById(R.id.tv_amount_order);
        serviceChargeAmountView = (TextView) findViewById(R.id.tv_service_charge);
        discountView = (TextView) findViewById(R.id.tv_amount_discount);
        payView = (TextView) findViewById(R.id.tv_pay);
        priceOvertimeView = (TextView) findViewById(R.id.tv_price_overtime);
        amountOvertimeView = (TextView) findViewById(R.id.tv_amount_overtime);
        overtimeView = (TextView) findViewById(R.id.tv_overtime);
        currentFeeView = (TextView) findViewById(R.id.tv_current_fee);
        payTitleView = (TextView) findViewById(R.id.tv_pay_title);
        autoTipView = (TextView) findViewById(R.id.tv_tip_auto);
        reservedTipView = (TextView) findViewById(R.id.tv_tip_service_charge_reserved);
        modifySpaceLayout = findViewById(R.id.layout_modify_space);
        modifySpaceLayout.setOnClickListener(this);
        payButton = (Button) findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        remarkButton = (Button) findViewById(R.id.btn_remark);
        remarkButton.setOnClickListener(this);
        redPacketsButton = (Button) findViewById(R.id.btn_red_packets);
        redPacketsButton.setOnClickListener(this);
        reservedBtnsLayout = findViewById(R.id.layout_btns_reserved);
        completeBtnsLayout = (LinearLayout) findViewById(R.id.layout_btns_complete);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        naviButton = (Button) findViewById(R.id.btn_navi);
        naviButton.setOnClickListener(this);
        serviceChargePayButton = (Button) findViewById(R.id.btn_service_charge_pay);
        serviceChargePayButton.setOnClickListener(this);
        activityMoneyImage = (ImageView) findViewById(R.id.iv_activity_money);
        activityMoneyImage.setOnClickListener(this);
        // Empty-string tags mean no order is loaded yet; the name and navigation taps rely on
        // this.
        parkNameView.setTag("");
        spaceView.setTag("");
        countDownLayout = findViewById(R.id.layout_count_down);
        countDownView = (TextView) findViewById(R.id.tv_count_down);
        countDownTitleView = (TextView) findViewById(R.id.tv_count_down_title);
        warmTipView = (WarmTipView) findViewById(R.id.tip_view);
        banner = (BGABanner) findViewById(R.id.layout_banner);
        bannerParent = (FrameLayout) findViewById(R.id.layout_banner_parent);
        completeSpaceLayout = findViewById(R.id.space_btn_complete);
        tipPayLayout = findViewById(R.id.layout_tip_pay);
    }

    /**
     * 请求车位位置信息
     */
    private void requestSpaceLocation(String spaceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("spaceId", spaceId);
        // The reply needs positive latitude and longitude before navigation starts; otherwise a
        // toast is shown.
        sendRequest(ApiEndpoints.v3ParkGetLocationUrl, params, "获取数据中");
    }

    /**
     * 调位提前获取数据
     */
    private void requestAdjustSpaces() {
        // Options of type 1 are fetched before opening the modify-space screen. On error, that
        // screen still opens with null options as long as the deadline has not passed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        sendRequest(ApiEndpoints.v3SelfhelpOptionsUrl, params, "获取调位数据中");
    }

    /**
     * 送红包
     */
    private void requestRedPackets(boolean show) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeNo", tradeNo);
        // When show is true, the flag travels as a request argument. The callbacks treat a
        // non-empty args array as "progress shown": they toast on failure and share after the icon
        // loads.
        if (show) {
            sendRequest(ApiEndpoints.shareInformationUrl, params, "数据加载中...", show);
        } else {
            sendRequestWithoutTip(ApiEndpoints.shareInformationUrl, params);
        }
    }

    private void requestSpacePrices(boolean show) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeNo", tradeNo);
        // show always travels as args[0], and both callbacks read it to decide whether to open the
        // dialog or toast. An empty message is passed for the silent prefetch.
        sendRequest(ApiEndpoints.v3OrderPricesUrl, params, show ? "获取车位价格中" : "", show);
    }

    private void shareOrder(OrderDetailShareInfo shareInfo) {
        // The share link wraps shareInfo.code in the auth URL. iconBit may be null after a failed
        // or cancelled icon load.
        String shareUrl = ApiEndpoints.buildWeixinAuthUrl(shareInfo.code);
        LogUtils.log("shareUrl:" + shareUrl);
        startActivity(ShareActivity.createOrderIntent(MyOrderDetailRentActivity.this, shareInfo.title, shareInfo.description, shareUrl, shareInfo.iconBit, shareInfo.activityId, shareInfo.tradeNo));
    }

    private void initTitleMenu() {
        View titleMenu = LayoutInflater.from(MyOrderDetailRentActivity.this).inflate(R.layout.title_menu, null);
        feedbackView = titleMenu.findViewById(R.id.tv_feedback);
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback screen gets the park and space labels as currently displayed.
                startActivity(OrderFeedbackActivity.newIntent(MyOrderDetailRentActivity.this, tradeNo, parkNameView.getText().toString(), spaceView.getText().toString()));
                dismissMenuPopup();
            }
        });
        qrcodeView = titleMenu.findViewById(R.id.tv_qrcode);
        qrcodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(OrderQrcodeActivity.createIntent(MyOrderDetailRentActivity.this, tradeNo, plateView.getText().toString(), true));
                dismissMenuPopup();
            }

        });
        modifySpaceView = titleMenu.findViewById(R.id.tv_modify_space);
        modifySpaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == orderDetail) {
                    ToastUtils2.showToast(MyOrderDetailRentActivity.this, "获取调位数据失败");
                    return;
                }
                requestAdjustSpaces();
                dismissMenuPopup();
            }
        });
        appealView = titleMenu.findViewById(R.id.tv_appeal);
        appealView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(MyOrderHelpActivity.createIntent(MyOrderDetailRentActivity.this, orderDetail));
                dismissMenuPopup();
            }

        });
        // Measuring with unspecified specs gives showMenuPopup a width to work with before the
        // popup has ever been shown.
        titleMenu.measure(0, 0);
        menuPopup = new PopupWindow(titleMenu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setTouchable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable());
    }

    private void updateCurrentFee(String fee) {
        String text = "0.00";
        // The fee reply is parsed as a long. An empty or non-numeric value, such as the empty
        // string from showEntered, leaves the text at 0.00. The raw string goes into payButton's
        // tag either way.
        try {
            text = AppHelper.formatYuan(Long.valueOf(fee));
        } catch (Exception e) {
        }
        payButton.setTag(fee);
        currentFeeView.setText("￥" + text);
    }

    private void showOrderDetail(OrderDetail order) {
        orderDetail = order;
        plateView.setText(order.plateNo);
        // The park id and space id go into tags for the name and navigation taps. Without
        // spaceInfo, those tags and labels keep their earlier values.
        if (order.spaceInfo != null) {
            parkNameView.setText(order.spaceInfo.parkName);
            parkNameView.setTag(order.spaceInfo.parkId);
            if (order.availableStartTime > 0) {
                spaceView.setText(order.spaceInfo.spaceCode);
            } else {
                spaceView.setText("临停车位");
            }
            spaceView.setTag(String.valueOf(order.spaceInfo.spaceId));
        }
        // Runs after the header fields and before the state branch, so each branch only turns on
        // what it needs.
        hideAllViews();
        int status = order.flags;
        // The order of checks sets priority: cancelled (0x02), then closed (0x800), then exited
        // (0x10), entered (0x08) and waiting. Example: flags 0x12 display as cancelled even though
        // the exit bit is set.
        if (0x02 == (status & 0x02)) {//已取消
            LogUtils.log("status:已取消");
            showCancelled(order);
            setMoreMenuVisible(false);
        } else if (0x800 == (status & 0x800)) {//已关闭
            LogUtils.log("status:已关闭");
            showClosed(order, false);
            setMoreMenuVisible(false);
        } else {
            // Under review means bit 0x40 is set and bit 0x1000 is clear. Flags with both 0x40 and
            // 0x1000 count as reviewed.
            boolean isCheck = (0x40 == (order.flags & 0x40)) &&//复核中
                    !(0x1000 == (order.flags & 0x1000));//已经复核
            LogUtils.log("复核中==》" + (0x40 == (order.flags & 0x40)));
            LogUtils.log("已经复核==》" + (0x1000 == (order.flags & 0x1000)));
            if (0x10 == (status & 0x10)) {//已出场
                LogUtils.log("status:已出场");
                // An exit without a recorded actual start is shown with the closed view instead of
                // the checked-out view.
                if (order.actuallyStartTime > 0) {
                    setMoreMenuVisible(true);
                    showCheckedOut(order, isCheck);
                    updateWarmTip(order, 16);
                } else {
                    showClosed(order, isCheck);
                    setMoreMenuVisible(false);
                }
            } else if (0x08 == (status & 0x08)) {//已入场
                LogUtils.log("status:已入场");
                showEntered(order, isCheck);
                updateWarmTip(order, 8);
            } else if (0x1 == status || 0x04 == (status & 0x04)) {//待入场
                LogUtils.log("status:待入场");
                showWaitingEnter(order, isCheck);
            }
        }
    }

    /**
     * 显示banner
     */
    private void showBanner(final List<BannerInfo> banners) {
        // A null or empty list hides the banner area entirely.
        if (null == banners || banners.size() == 0) {
            bannerParent.setVisibility(View.GONE);
            return;
        }
        bannerParent.setVisibility(View.VISIBLE);
        banner.setDelegate(new BGABanner.Delegate<ImageView, BannerInfo>() {

            @Override
            public void onBannerItemClick(BGABanner bannerView, ImageView imageView, @Nullable BannerInfo bannerInfo, int i) {
                // The tracking params carry the jump address only when the clicked item is
                // non-null.
                Map<String, String> params = new HashMap<String, String>();
                if (null != bannerInfo) {
                    params.put("url", bannerInfo.jumpAddress);
                }
                AppHelper.trackEvent(MyOrderDetailRentActivity.this, R.string.btn_order_banner, params);
                AppHelper.handleBannerClick(MyOrderDetailRentActivity.this, bannerInfo);
            }
        });
        // 关闭或开启自动轮播功能
        banner.setAutoPlayAble(banners.size() > 1);
        banner.setAdapter(new BGABanner.Adapter<ImageView, BannerInfo>() {

            @Override
            public void fillBannerItem(BGABanner bgaBanner, ImageView imageView, BannerInfo image, int i) {
                Glide.with(MyOrderDetailRentActivity.this).load(image.image).error(R.mipmap.bg_picture_error).into(imageView);
            }
        });
        // Sizing waits for the first layout pass with a non-zero width, then the listener removes
        // itself; the height keeps a 690:150 ratio. Example: a width of 1080 gives 1080*150/690 =
        // 234 px by integer division. The data is set only after sizing.
        bannerParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (bannerParent.getWidth() > 0) {
                    bannerParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = bannerParent.getWidth();
                    int height = width * 150 / 690;
                    ViewGroup.LayoutParams lp = bannerParent.getLayoutParams();
                    lp.height = height;
                    lp.width = width;
                    bannerParent.setLayoutParams(lp);
                    banner.setData(null == banners ? new ArrayList<BannerInfo>() : banners, null);
                }
            }
        });
    }

    /**
     * Shared by the cancelled and closed views; shows the creation and cancellation times.
     */
    private void showCancelled(OrderDetail order) {
        orderDateLayout.setVisibility(View.VISIBLE);
        orderDateView.setText(order.createdDate > 0 ? DateTimeUtils.formatDateTime(new Date(order.createdDate)) : "");
        cancelDateLayout.setVisibility(View.VISIBLE);
        cancelDateView.setText(order.cancelledDate > 0 ? DateTimeUtils.formatDateTime(new Date(order.cancelledDate)) : "");
    }

    private void showClosed(OrderDetail order, boolean isCheck) {
        showCancelled(order);
        cancelPayLayout.setVisibility(View.VISIBLE);
        // The amount row first shows the booking fee. For an exited order it is overwritten below
        // with the rest amount, and the date row with the actual end time.
        cancelPayView.setText("￥" + AppHelper.formatYuan(order.bookFee));
        if (0x10 == (order.flags & 0x10)) {//已出场
            LogUtils.log("status==>" + (0x20 == (order.flags & 0x20)));
            if (0x20 == (order.flags & 0x20)) {//已支付
                cancelPayTitleView.setText("实付");
                payButton.setVisibility(View.GONE);
                showActivityMoney();
            } else {//未支付
                // An unpaid exited order gets a pay button only outside review; both cases title
                // the amount as payable.
                if (!isCheck) {
                    cancelPayTitleView.setText("应付");
                    completeBtnsLayout.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                } else {
                    cancelPayTitleView.setText("应付");
                    payButton.setVisibility(View.GONE);
                }
            }
            // Rest is total minus booking fee minus discount, with its sign as a prefix. Example:
            // total 800, booking 1000, discount 0 gives -200, shown as "-￥" plus formatYuan(200).
            long restFee = order.totalFee - order.bookFee - order.discountFee;
            cancelPayView.setText((restFee < 0 ? "-￥" : "￥") + AppHelper.formatYuan(Math.abs(restFee)));
            cancelDateView.setText(order.actuallyEndTime > 0 ? DateTimeUtils.formatDateTime(new Date(order.actuallyEndTime)) : "");
            // Exited orders get the checked-out tip set (16). Closed orders without an exit get
            // 2048, which tests only bookFee for the refund line.
            updateWarmTip(order, 16);
        } else {
            updateWarmTip(order, 2048);
        }
    }

    private void showCheckedOut(OrderDetail order, boolean isCheck) {
        // Under review, the whole more-menu is hidden; otherwise only the appeal entry stays.
        if (!isCheck) {
            setMoreMenuVisible(true);
            appealView.setVisibility(View.VISIBLE);
            qrcodeView.setVisibility(View.GONE);
            modifySpaceView.setVisibility(View.GONE);
            feedbackView.setVisibility(View.GONE);
        } else {
            setMoreMenuVisible(false);
        }
        orderDateLayout.setVisibility(View.VISIBLE);
        orderDateView.setText(order.createdDate > 0 ? DateTimeUtils.formatDateTime(new Date(order.createdDate)) : "");
        enterActualLayout.setVisibility(View.VISIBLE);
        enterActualView.setText(order.actuallyStartTime > 0 ? DateTimeUtils.formatDateTime(new Date(order.actuallyStartTime)) : "");
        endActualLayout.setVisibility(View.VISIBLE);
        endActualView.setText(order.actuallyEndTime > 0 ? DateTimeUtils.formatDateTime(new Date(order.actuallyEndTime)) : "");
        amountLayout.setVisibility(View.VISIBLE);
        amountOrderView.setText("￥" + AppHelper.formatYuan(order.totalFee));
        discountView.setText("-￥" + AppHelper.formatYuan(order.discountFee));
        serviceChargeAmountView.setText("-￥" + AppHelper.formatYuan(order.bookFee));
        long availableEnd = order.availableEndTime;
        // Overtime rows appear when the actual end is past the available end, or when any
        // additional fee was charged; the order amount then excludes that fee. Example: total 2000
        // with additional 500 shows 1500 and +500.
        if ((availableEnd > 0 && order.actuallyEndTime - availableEnd > 0) || order.additionalFee > 0) {
            amountOvertimeLayout.setVisibility(View.VISIBLE);
            amountOvertimeView.setText("+￥" + AppHelper.formatYuan(order.additionalFee));
            amountOrderView.setText("￥" + AppHelper.formatYuan(order.totalFee - order.additionalFee));
            priceOvertimeLayout.setVisibility(View.VISIBLE);
            priceOvertimeView.setText(DateTimeUtils.formatDurationText(order.actuallyEndTime, order.availableEndTime));
            overtimeDivider.setVisibility(View.VISIBLE);
        } else {
            amountOvertimeLayout.setVisibility(View.GONE);
            priceOvertimeLayout.setVisibility(View.GONE);
            overtimeDivider.setVisibility(View.GONE);
        }
        // The same rest calculation as the closed view and the pay button, so the displayed and
        // charged amounts agree.
        long restFee = order.totalFee - order.bookFee - order.discountFee;
        payView.setText((restFee < 0 ? "-￥" : "￥") + AppHelper.formatYuan(Math.abs(restFee)));

        // Rated (0x2000) is checked before paid (0x20), so a rated order never shows the remark
        // button.
        if (0x2000 == (order.flags & 0x2000)) {//已评价
            LogUtils.log("已评价");
            completeBtnsLayout.setVisibility(View.VISIBLE);
            remarkButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            payTitleView.setText("实付：");
            showActivityMoney();
        } else if (0x20 == (order.flags & 0x20)) {//已支付
            LogUtils.log("已支付");
            if (!isCheck) {
                remarkButton.setVisibility(View.VISIBLE);
                completeBtnsLayout.setVisibility(View.VISIBLE);
                // The spacer between complete-row buttons appears only when the red-packet button
                // is already visible beside the remark button.
                if (redPacketsButton.getVisibility() == View.VISIBLE) {
                    completeSpaceLayout.setVisibility(View.VISIBLE);
                } else {
                    completeSpaceLayout.setVisibility(View.GONE);
                }
            }
            payButton.setVisibility(View.GONE);
            payTitleView.setText("实付：");
            showActivityMoney();
        } else {//未支付
            remarkButton.setVisibility(View.GONE);
            payTitleView.setText("应付：");
            // The pay button appears only for a positive rest amount and outside review.
            if (!isCheck && restFee > 0) {
                completeBtnsLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.VISIBLE);
            }
        }
        // Review overrides every branch above by hiding all action buttons and the spacer.
        if (isCheck) {
            remarkButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            redPacketsButton.setVisibility(View.GONE);
            completeSpaceLayout.setVisibility(View.GONE);
        }
        int flags = order.flags;
        // For a paid order with no visible pay button, outside review, the shared status is
        // queried to decide whether the red-packet button appears.
        if (0x20 == (flags & 0x20) && payButton.getVisibility() != View.VISIBLE && !isCheck) {
            requestOrderStatus();
        }
    }

    @Override
    public void onBackPressed() {
        // A screen opened from a push goes to the main screen with launch id 17 rather than
        // running the default back action.
        if (getIntent().getBooleanExtra("isFromPush", false)) {
            startActivity(MainActivity.newIntentWithLaunch(this, 17));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without launchId (0) are ignored here.
        int launchID = intent.getIntExtra("launchId", 0);
        if (5 == launchID || 14 == launchID) {
            String tradeNo = intent.getStringExtra("tradeNo");
            if (!TextUtils.isEmpty(tradeNo)) {
                this.tradeNo = tradeNo;
            }
            requestOrderDetail();
            if (14 == launchID) {
                // Only launch id 14 also queries the payment agreement, whose reply may offer the
                // password-free payment dialog.
                requestSignStatus();
            }
        } else if (15 == launchID) {//自动取消
            boolean isAutoCancelCheck = intent.getBooleanExtra("isAutoCancelOrder", false);
            long pay = intent.getLongExtra("pay", 0);
            // The pushed amount replaces totalFee, so payRemaining charges pay minus booking fee
            // and discount. If no order is loaded yet, payRemaining does nothing and only the
            // re-fetch runs.
            if (pay > 0 && isAutoCancelCheck) {
                payButton.setTag(pay);
                if (null != orderDetail) {
                    orderDetail.totalFee = pay;
                }
                payRemaining();
                requestOrderDetail();
            } else {
                // Otherwise the screen hands over to the main screen with launch id 17 and closes.
                startActivity(MainActivity.newIntentWithLaunch(this, 17));
                finish();
            }
        }
    }

    @Override
    public void onRequestError(String url, int code, String detail, String tipMsg, Object... args) {
        // Each branch matches the failed request by its endpoint URL. Endpoints without a branch
        // get only the superclass handling.
        super.onRequestError(url, code, detail, tipMsg, args);
        if (ApiEndpoints.v3OrderGetUrl.equals(url)) {
            emptyLayout.showError(formatText(detail, tipMsg, "获取订单数据失败"));
        } else if (ApiEndpoints.shareInformationUrl.equals(url)) {
            // Clearing the tag makes the next red-packet tap fetch share data again.
            redPacketsButton.setTag(null);
            if (null != args && args.length > 0) {//显示了进度框
                ToastUtils2.showToast(MyOrderDetailRentActivity.this, "获取数据失败");
            }
        } else if (ApiEndpoints.v3BookSpaceUrl.equals(url)) {
            // An invalid-token code gets a toast; other booking errors get a dialog.
            switch (code) {
                case LoginUtils.CODE_TOKEN_INVALID:
                    ToastUtils2.showToast(MyOrderDetailRentActivity.this, formatText(detail, tipMsg, "下单失败"));
                    break;
                default:
                    DialogHelper.showTipDialog(MyOrderDetailRentActivity.this, true, formatText(detail, tipMsg, "下单失败"), null);
                    break;
            }
        } else if (ApiEndpoints.v3ParkGetLocationUrl.equals(url)) {
            ToastUtils2.showToast(MyOrderDetailRentActivity.this, formatText(detail, tipMsg, "获取车场位置信息失败"));
        } else if (ApiEndpoints.v3ActivityIsSharedUrl.equals(url)) {
            redPacketsButton.setVisibility(View.GONE);
            completeSpaceLayout.setVisibility(View.GONE);
        } else if (ApiEndpoints.v3SelfhelpOptionsUrl.equals(url)) {
            // A failed options fetch still opens the modify-space screen, with null options, if
            // the deadline has not passed.
            if (checkAdjustDeadline()) {
                startActivity(ModifySpacePreActivity.createIntent(MyOrderDetailRentActivity.this, tradeNo, orderDetail.adjustDeadline, null));
            }
        } else if (ApiEndpoints.alipaySignAgreementUrl.equals(url)) {
            ToastUtils2.showToast(MyOrderDetailRentActivity.this, formatText(detail, tipMsg, "开通免密支付失败"));
        } else if (ApiEndpoints.v3OrderPricesUrl.equals(url)) {
            // args[0] is the show flag from requestSpacePrices, so failures of the silent prefetch
            // produce no toast.
            boolean showPriceDialog = Boolean.valueOf(args[0].toString());
            if (showPriceDialog) {
                ToastUtils2.showToast(MyOrderDetailRentActivity.this, AppHelper.firstNotEmpty(detail, tipMsg, "获取数据失败"));
            }
        } else if (ApiEndpoints.v3BannerListByTypeUrl.equals(url)) {
            bannerParent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... args) {
        super.onRequestSuccess(url, result, args);
        if (ApiEndpoints.v3OrderGetUrl.equals(url)) {
            // A parse failure shows the error state. On success, the prices are prefetched
            // silently so later fee taps can open the dialog at once.
            OrderDetail detail = JsonUtils.parseObject(result, OrderDetail.class);
            if (detail != null) {
                emptyLayout.setVisibility(View.GONE);
                showOrderDetail(detail);
                requestSpacePrices(false);
            } else {
                emptyLayout.showError("获取订单数据失败");
            }
        } else if (ApiEndpoints.shareInformationUrl.equals(url)) {
            OrderDetailShareInfo shareInfo = JsonUtils.parseObject(result, OrderDetailShareInfo.class);
            // A non-empty args array means the user tapped and a progress dialog was shown.
            if (null != args && args.length > 0) {//显示进度框
                if (shareInfo != null) {
                    loadShareIcon(shareInfo, true);
                } else {
                    ToastUtils2.showToast(MyOrderDetailRentActivity.this, "获取数据失败");
                }
            } else {
                if (null != shareInfo) {
                    loadShareIcon(shareInfo, false);
                }
            }
        } else if (ApiEndpoints.bannerListUrl.equals(url)) {
            List<BannerInfo> bannerList = JsonUtils.parseArray(result, BannerInfo.class);
            if (bannerList == null || bannerList.size() <= 0) {
                return;
            }
            // Only the first item whose jump address contains "id=1" shows the activity image and
            // stores that address in its tag.
            for (int i = 0; i < bannerList.size(); i++) {
                String jumpAddress = bannerList.get(i).jumpAddress;
                if (TextUtils.isEmpty(jumpAddress)) {
                    continue;
                }
                if (jumpAddress.contains("id=1")) {
                    activityMoneyImage.setVisibility(View.VISIBLE);
                    activityMoneyImage.setTag(jumpAddress);
                    break;
                }
            }
        } else if (ApiEndpoints.v3ParkGetLocationUrl.equals(url)) {
            LocationInfo info = JsonUtils.parseObject(result, LocationInfo.class);
            // Both coordinates must be positive. navigateTo receives the park name, or an empty
            // string when it is unknown.
            if (info != null && (info.gislatitude > 0) && (info.gislongitude > 0)) {
                String parkName = (orderDetail != null && orderDetail.spaceInfo != null && !TextUtils.isEmpty(orderDetail.spaceInfo.parkName)) ? orderDetail.spaceInfo.parkName : "";
                navigateTo(parkName, info.gislatitude, info.gislongitude);
            } else {
                ToastUtils2.showToast(MyOrderDetailRentActivity.this, "获取车场位置信息失败");
            }
        } else if (ApiEndpoints.v3ActivityIsSharedUrl.equals(url)) {
            if ("1".equals(result)) {//已送过
                redPacketsButton.setVisibility(View.GONE);
                completeSpaceLayout.setVisibility(View.GONE);
            } else {//没有送过
                redPacketsButton.setVisibility(View.VISIBLE);
                completeBtnsLayout.setVisibility(View.VISIBLE);
                // The spacer shows only when another complete-row button sits beside the
                // red-packet button.
                if (remarkButton.getVisibility() == View.VISIBLE || payButton.getVisibility() == View.VISIBLE) {
                    completeSpaceLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (ApiEndpoints.v3SelfhelpOptionsUrl.equals(url)) {
            ArrayList<SelfHelpOption> options = JsonUtils.parseArray(result, SelfHelpOption.class);
            // Options may be null if parsing fails. The deadline is checked again at reply time
            // before the screen opens.
            if (checkAdjustDeadline()) {
                startActivity(ModifySpacePreActivity.createIntent(MyOrderDetailRentActivity.this, tradeNo, orderDetail.adjustDeadline, options));
            }
        } else if (ApiEndpoints.alipayQueryAgreementUrl.equals(url)) {
            // The prompt opens only when the "hasSign" field itself carries the value 0.
            if (AlipayHelper.hasSign(result, 0)) {
                // The dialog offers to start signing; choosing "later" does nothing.
                showOpenFreePayDialog();
            }
        } else if (ApiEndpoints.alipaySignAgreementUrl.equals(url)) {
            // The reply body itself is used as the signing URL.
            openFreePayUrl(result);
        } else if (ApiEndpoints.v3OrderCalFeeUrl.equals(url)) {
            // The fee reply is a plain amount string, parsed in updateCurrentFee.
            updateCurrentFee(result);
        } else if (ApiEndpoints.v3OrderPricesUrl.equals(url)) {
            SpacePricesInfo pricesInfo = JsonUtils.parseObject(result, SpacePricesInfo.class);
            if (priceDialog == null) {
                priceDialog = new ParkPriceDialog(this);
            }
            // The dialog is filled on every reply, with an overtime charge of 0.0 when no order is
            // loaded. args[0] decides whether it is also shown.
            priceDialog.show(pricesInfo, orderDetail != null ? orderDetail.additionalCharge : 0.0);
            boolean showPriceDialog = Boolean.valueOf(args[0].toString());
            if (showPriceDialog) {
                priceDialog.showDialog();
            }
        } else if (ApiEndpoints.v3BannerListByTypeUrl.equals(url)) {
            BannerList bannerList = JsonUtils.parseObject(result, BannerList.class);
            showBanner(null == bannerList ? null : bannerList.list);
        }
    }

    /**
     * The URL is decoded as UTF-8 before being launched with a view intent. An empty URL, or any
     * exception from decoding or launching, ends in the failure toast.
     */
    private void openFreePayUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils2.showToast(MyOrderDetailRentActivity.this, "开通免密支付失败");
            return;
        }
        boolean result = false;
        try {
            String format = URLDecoder.decode(url, "utf-8");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(format));
            startActivity(intent);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!result) {
            ToastUtils2.showToast(MyOrderDetailRentActivity.this, "开通免密支付失败");
        }
    }

    private void showOpenFreePayDialog() {
        DialogHelper.createConfirmDialog(MyOrderDetailRentActivity.this, "开通支付宝免密支付", "可享受出场后，自动扣费服务", "去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The signing request is sent only if the payment app is installed;
                        // otherwise a toast asks the user to check for it.
                        if (!AlipayHelper.isAlipayInstalled(MyOrderDetailRentActivity.this)) {
                            ToastUtils2.showToast(MyOrderDetailRentActivity.this, "请检查是否安装支付宝应用");
                            return;
                        }
                        requestOpenFreePay();
                    }
                }, "下次再说", null);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_order_more:
                // The popup opens only when it exists and is not already showing.
                showMenuPopup();
                break;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_order_more;
    }

    /**
     * Countdown with a one-second interval. It formats the remaining time as MM:SS, or HH:MM:SS
     * once an hour or more remains, writes into countDownView, and reads orderDetail when it
     * finishes.
     */
    class RemainingCountDown extends CountDownTimer {

        public RemainingCountDown(long millisInFuture) {
            super(millisInFuture, 1000);
            // Example: 3,725,000 ms gives hour 1, min 125,000/60,000 = 2 and sec 5, so "01:02:05".
            // 65,000 ms gives "01:05".
            int hour = (int) (millisInFuture / 1000 / 60 / 60);
            long _hourLongTime = hour * 1000 * 60 * 60;
            int min = (int) (millisInFuture - _hourLongTime) / 1000 / 60;
            int sec = (int) (millisInFuture - (min * 1000 * 60) - _hourLongTime) / 1000;
            String _minsec = (min > 9 ? String.valueOf(min) : "0" + min)
                    + ":" + (sec > 9 ? String.valueOf(sec) : "0" + sec);
            String _hourminsec = null;
            if (hour > 0) {
                _hourminsec = (hour > 9 ? String.valueOf(hour) : "0" + hour)
                        + ":" + _minsec;
            } else {
                _hourminsec = _minsec;
            }
            // The text is set in the constructor so the view is correct before start() is called.
            countDownView.setText(_hourminsec);
        }

        @Override
        public void onFinish() {
            countDownView.setText("00:00");
            // Only free bookings react here. Auto-billing orders switch to the "billing started"
            // title, and after two seconds either the accrued fee is requested or the order is
            // re-fetched. Paid reservations simply stay at 00:00.
            if (orderDetail.bookFee == 0) {
                if (8 == orderDetail.bookType) {//自动计费
                    countDownView.setVisibility(View.GONE);
                    countDownTitleView.setText("订单已开始计费");
                }
                // 2秒后刷新当前费用或订单数据
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (8 == orderDetail.bookType) {//自动计费
                            // The fee is counted from creation plus autoStartTime minutes, the
                            // same start showWaitingEnter uses.
                            long autoTimeSpaceTime = orderDetail.createdDate + orderDetail.autoStartTime * 60 * 1000;
                            requestTimeFee(DateTimeUtils.formatDateTime(new Date(autoTimeSpaceTime)));
                        } else {
                            requestOrderDetail();
                        }
                    }
                }, 2000);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Same formatting as the constructor, applied on every tick.
            int hour = (int) (millisUntilFinished / 1000 / 60 / 60);
            long _hourLongTime = hour * 1000 * 60 * 60;
            int min = (int) (millisUntilFinished - _hourLongTime) / 1000 / 60;
            int sec = (int) (millisUntilFinished - (min * 1000 * 60) - _hourLongTime) / 1000;
            String _minsec = (min > 9 ? String.valueOf(min) : "0" + min)
                    + ":" + (sec > 9 ? String.valueOf(sec) : "0" + sec);
            String _hourminsec = null;
            if (hour > 0) {
                _hourminsec = (hour > 9 ? String.valueOf(hour) : "0" + hour)
                        + ":" + _minsec;
            } else {
                _hourminsec = _minsec;
            }
            countDownView.setText(_hourminsec);
        }
    }

}
