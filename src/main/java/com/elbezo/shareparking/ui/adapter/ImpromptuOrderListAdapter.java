/*
 * Renders a mixed list of order rows, plate rows and a single add-plate row; each item picks its
 * layout through the view types registered in the constructor. For order rows, convert reads the
 * order's flag bits to choose paid, in-parking or neither. bindStateViews then sets the visibility
 * of every state-dependent view, so a reused row keeps no leftover layout. A paid order is
 * downgraded to overdue when the gap between server time and the last payment exceeds the free
 * leaving time. Button and plate actions are forwarded to OrderListActivity only when it hosts the
 * list.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.OrderInfo;
import com.elbezo.shareparking.ui.impromptuOrder.OrderDetailActivity;
import com.elbezo.shareparking.ui.impromptuOrder.OrderListActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderTempDetailActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;
import java.util.List;

/**
 * 用途：随停订单列表适配器
 */
public class ImpromptuOrderListAdapter extends BaseMultiItemQuickAdapter<OrderInfo, BaseViewHolder> {

    /**
     * Each OrderInfo reports one of these values as its item type, and that value selects the
     * layout registered in the constructor.
     */
    public static final int TYPE_ORDER = 0;
    public static final int TYPE_PLATE = 1;
    public static final int TYPE_ADD_PLATE = 2;

    private Context context;
    /**
     * These codes are private to bindStateViews; convert passes -1 for an order that is neither
     * paid nor parked.
     */
    private final static int STATE_IN_PARKING = 1;
    private final static int STATE_PAID = 2;
    private final static int STATE_OVERDUE = 3;

    public ImpromptuOrderListAdapter(Context context, List<OrderInfo> lists) {
        super(lists);
        this.context = context;
        addItemType(TYPE_ORDER, R.layout.impromptu_order_list_item);
        addItemType(TYPE_PLATE, R.layout.impromptu_plate_item);
        addItemType(TYPE_ADD_PLATE, R.layout.impromptu_plate_add_item);
    }

    /**
     * Every branch sets the visibility of the same group of views, so a later call fully replaces
     * an earlier one on the same holder. The paid branch relies on this when it is overridden by
     * the overdue branch.
     */
    private void bindStateViews(BaseViewHolder helper, int stateType) {
        if (STATE_IN_PARKING == stateType) {
            helper.getView(R.id.layout_enter_time).setVisibility(View.VISIBLE);
            helper.getView(R.id.btn_pay).setVisibility(View.VISIBLE);
            helper.getView(R.id.btn_detail_translucent).setVisibility(View.VISIBLE);

            helper.getView(R.id.layout_parking_time).setVisibility(View.GONE);
            helper.getView(R.id.layout_paid).setVisibility(View.GONE);
            helper.getView(R.id.layout_last_pay_time).setVisibility(View.GONE);
            helper.getView(R.id.btn_detail).setVisibility(View.GONE);
            helper.getView(R.id.btn_invoice).setVisibility(View.GONE);
            helper.getView(R.id.tv_tip_des).setVisibility(View.GONE);
            TextView tip = helper.getView(R.id.tv_tip);
            tip.setTextColor(MyApplication.getContext().getResources().getColor(R.color.text_dark_gary));

        } else if (STATE_PAID == stateType) {
            helper.getView(R.id.tv_tip_des).setVisibility(View.VISIBLE);
            // The paid hint warns that billing resumes if the car does not leave on time.
            helper.setText(R.id.tv_tip_des, "如没按时出场，系统将继续计费");
            helper.getView(R.id.layout_paid).setVisibility(View.VISIBLE);
            helper.getView(R.id.layout_parking_time).setVisibility(View.VISIBLE);
            helper.getView(R.id.btn_detail).setVisibility(View.VISIBLE);
            helper.getView(R.id.btn_invoice).setVisibility(View.VISIBLE);
            helper.getView(R.id.layout_last_pay_time).setVisibility(View.GONE);

            helper.getView(R.id.layout_enter_time).setVisibility(View.GONE);
            helper.getView(R.id.btn_pay).setVisibility(View.GONE);
            helper.getView(R.id.btn_detail_translucent).setVisibility(View.GONE);
            TextView tip = helper.getView(R.id.tv_tip);
            tip.setTextColor(MyApplication.getContext().getResources().getColor(R.color.red));
            TextView tipDes = helper.getView(R.id.tv_tip_des);
            tipDes.setTextColor(MyApplication.getContext().getResources().getColor(R.color.red));
        } else if (STATE_OVERDUE == stateType) {
            helper.getView(R.id.tv_tip_des).setVisibility(View.VISIBLE);
            // The overdue hint asks the driver to pay the outstanding fee before leaving.
            helper.setText(R.id.tv_tip_des, "请先补缴停车费后再出场");
            helper.getView(R.id.layout_last_pay_time).setVisibility(View.VISIBLE);
            helper.getView(R.id.btn_detail_translucent).setVisibility(View.VISIBLE);
            helper.getView(R.id.btn_pay).setVisibility(View.VISIBLE);
            helper.getView(R.id.layout_paid).setVisibility(View.GONE);
            helper.getView(R.id.layout_parking_time).setVisibility(View.GONE);
            helper.getView(R.id.layout_enter_time).setVisibility(View.GONE);
            helper.getView(R.id.btn_invoice).setVisibility(View.GONE);
            helper.getView(R.id.btn_detail).setVisibility(View.GONE);
            TextView tip = helper.getView(R.id.tv_tip);
            tip.setTextColor(MyApplication.getContext().getResources().getColor(R.color.red));
            TextView tipDes = helper.getView(R.id.tv_tip_des);
            tipDes.setTextColor(MyApplication.getContext().getResources().getColor(R.color.red));
        } else {
            // In the default state only the detail button stays visible; the tip text and colour
            // are reset by the caller.
            helper.getView(R.id.layout_enter_time).setVisibility(View.GONE);
            helper.getView(R.id.layout_parking_time).setVisibility(View.GONE);
            helper.getView(R.id.layout_paid).setVisibility(View.GONE);
            helper.getView(R.id.layout_last_pay_time).setVisibility(View.GONE);
            helper.getView(R.id.btn_pay).setVisibility(View.GONE);
            helper.getView(R.id.btn_detail_translucent).setVisibility(View.GONE);
            helper.getView(R.id.btn_invoice).setVisibility(View.GONE);
            helper.getView(R.id.tv_tip_des).setVisibility(View.GONE);
            helper.getView(R.id.btn_detail).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void convert(final BaseViewHolder helper, final OrderInfo order) {
        switch (helper.getItemViewType()) {
            case TYPE_ORDER:

                helper.setText(R.id.tv_plate, order.plateNo);
                OrderInfo.SpaceInfo spaceInfo = order.spaceInfo;
                // The park name is blank when spaceInfo is missing or has an empty name.
                helper.setText(R.id.tv_park_name, spaceInfo != null && !TextUtils.isEmpty(spaceInfo.parkName) ? order.spaceInfo.parkName : "");
                // 标志位 0x20：已缴费
                if (32 == (order.flags & 0x20)) {
                    bindStateViews(helper, STATE_PAID);

                    // Without paid info, the row keeps the paid layout and this bind sets none of
                    // its texts.
                    if (order.impromptuPaidInfo != null) {
                        // The current server time is formatted as a date-time string so it can be
                        // compared with lastPayTime, which is a string; getMillisBetween returns
                        // the gap in milliseconds.
                        long interval = DateTimeUtils.getMillisBetween(DateTimeUtils.formatDateTime(new Date(MyApplication.getInstance().getServerTime())), order.impromptuPaidInfo.lastPayTime);

                        LogUtils.log("interval===>" + interval);
                        // parkFreeTime is treated as minutes; for example, 15 gives 900000 ms, and
                        // any larger gap counts as overdue.
                        if (interval > (order.parkFreeTime * 60 * 1000)) {

                            // This second call replaces the paid layout that was set just above.
                            bindStateViews(helper, STATE_OVERDUE);
                            helper.setText(R.id.tv_tip, "超过免费出场时间");
                            helper.setText(R.id.tv_last_pay_time, order.impromptuPaidInfo.lastPayTime);
                        } else {
                            // The parking duration runs from actuallyStartTime to the current
                            // server time.
                            helper.setText(R.id.tv_parking_time, DateTimeUtils.formatDurationText(MyApplication.getInstance().getServerTime(), order.actuallyStartTime));
                            helper.setText(R.id.tv_paid, AppHelper.formatYuanString(order.impromptuPaidInfo.paidFee) + "元");
                            if (!TextUtils.isEmpty(order.impromptuPaidInfo.lastPayTime)) {
                                long time = DateTimeUtils.parseDateTime(order.impromptuPaidInfo.lastPayTime).getTime();
                                // The deadline is lastPayTime plus one minute less than the free
                                // time. For example, a payment at 10:00 with parkFreeTime 15 gives
                                // "leave before 10:14".
                                helper.setText(R.id.tv_tip, "请在" + DateTimeUtils.formatSmartTime(time + ((order.parkFreeTime - 1) * 60 * 1000)) + "前离场");
                            } else {
                                helper.setText(R.id.tv_tip, "");
                            }
                        }
                    }

                // 标志位 0x08：已入场
                } else if (8 == (order.flags & 8)) {
                    // The in-parking state shows the entry time and, in the tip, how long the car
                    // has been parked.
                    bindStateViews(helper, STATE_IN_PARKING);
                    helper.setText(R.id.tv_enter_time, DateTimeUtils.formatDateTime(new Date(order.actuallyStartTime)));

                    helper.setText(R.id.tv_tip, "已停放" + DateTimeUtils.formatDurationText(MyApplication.getInstance().getServerTime(), order.actuallyStartTime));

                } else {
                    // -1 matches no state, so the default layout is used. The tip colour is reset
                    // because the paid and overdue states turn it red.
                    bindStateViews(helper, -1);
                    helper.setText(R.id.tv_tip, "");
                    TextView tip = helper.getView(R.id.tv_tip);
                    tip.setTextColor(MyApplication.getContext().getResources().getColor(R.color.text_dark_gary));

                }
                // Listeners are reattached on every bind so each one captures the order currently
                // bound to this holder.
                helper.getView(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof OrderListActivity) {
                            ((OrderListActivity) context).startActivityForResult(OrderDetailActivity.newIntent(context, order.tradeNo), OrderListActivity.REQUEST_PAY);
                        }
                    }
                });
                helper.getView(R.id.btn_detail_translucent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // performClick runs btn_detail's listener even while that button is GONE,
                        // so both buttons open the same detail screen.
                        helper.getView(R.id.btn_detail).performClick();
                    }
                });
                helper.getView(R.id.btn_invoice).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The invoice screen opens with the prepay id and trade number and does
                        // not check the host type.
                        context.startActivity(MyOrderTempDetailActivity.newIntent(context, order.prepayId, order.tradeNo));
                    }
                });
                helper.getView(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof OrderListActivity) {
                            ((OrderListActivity) context).payOrderInfo(order);
                        }
                    }
                });

                break;
            case TYPE_PLATE:
                helper.setText(R.id.tv_plate, order.plateNo);

                helper.getView(R.id.tv_alter_plate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof OrderListActivity) {
                            OrderListActivity activity = (OrderListActivity) context;
                            // Edits are skipped once the host activity is finishing.
                            if (activity != null && !activity.isFinishing()) {
                                activity.editLicensePlate(order.plateId, order.plateNo);
                            }
                        }
                    }
                });
                break;
            case TYPE_ADD_PLATE:
                // The whole add-plate row acts as the button.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof OrderListActivity) {
                            OrderListActivity activity = (OrderListActivity) context;
                            if (activity != null && !activity.isFinishing()) {
                                activity.addLicensePlate();
                            }
                        }
                    }
                });
                break;
        }
    }
}
