/*
 * Binds OrderInfo rows of the order list through BaseQuickAdapter, which calls convert once per
 * visible row. The type chosen in the constructor splits the rows two ways. Share rows hide the
 * state label and show an entry time. Rent rows decode order.flags into a state label, a colour
 * and a time label. A row click opens one of three detail screens keyed by tradeNo, with bookType
 * 4 overriding type, and offsetMinutes matters only for share rows with bookType 8.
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
import com.elbezo.shareparking.ui.myorder.MyOrderDetailRentActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderDetailShareActivity;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;

public class MyOrderAdapter extends BaseQuickAdapter<OrderInfo,BaseViewHolder> {
    public static final int TYPE_RENT = 0;
    public static final int TYPE_SHARE = 1;
    /**
     * Set once in the constructor; convert tests it against TYPE_SHARE, while the click handler
     * tests it against TYPE_RENT.
     */
    private int type = TYPE_RENT;
    /**
     * Minutes added to createdDate to estimate the entry time of bookType 8 share orders that have
     * no actual start time; it stays 0 unless the three-argument constructor is used.
     */
    private int offsetMinutes = 0;
    private Context context;


    public MyOrderAdapter(Context context, int type) {
        super(R.layout.my_order_list_item);
        this.context = context;
        this.type = type;
    }

    public MyOrderAdapter(Context context, int type, int offsetMinutes) {
        super(R.layout.my_order_list_item);
        this.context = context;
        this.type = type;
        this.offsetMinutes = offsetMinutes;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final OrderInfo order) {
        final OrderInfo.SpaceInfo spaceInfo = order.spaceInfo;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orders with bookType 4 open OrderDetailActivity whatever type this adapter was
                // built with.
                if (4 == order.bookType) {
                    context.startActivity(OrderDetailActivity.newIntent(context, order.tradeNo));
                } else if (type == TYPE_RENT) {
                    context.startActivity(MyOrderDetailRentActivity.buildTradeNoIntent(context, order.tradeNo));
                } else {
                    context.startActivity(MyOrderDetailShareActivity.createIntent(context, order.tradeNo));
                }
            }
        });
        TextView nameView = holder.getView(R.id.tv_name);
        TextView spaceCodeView = holder.getView(R.id.tv_space_code);
        TextView stateView = holder.getView(R.id.tv_state);
        TextView dateView = holder.getView(R.id.tv_date);

        if (spaceInfo != null) {

            nameView.setText(spaceInfo.parkName);

            // An order with no positive available start time shows the fixed temporary-space label
            // instead of its space code; a missing space code shows as empty text.
            if(order.availableStartTime <= 0){
                spaceCodeView.setText("临停车位");
            }else {
                String code = TextUtils.isEmpty(spaceInfo.spaceCode) ? "" : spaceInfo.spaceCode;
                spaceCodeView.setText(code);
            }

        }




        if (type == TYPE_SHARE) {
            stateView.setVisibility(View.GONE);
            if (8 == order.bookType) {
                // Entry time falls back to the creation time plus the offset
                long tempStartTimestamp = order.createdDate + offsetMinutes * 60 * 1000;
                if (order.actuallyStartTime > 0) {
                    tempStartTimestamp = order.actuallyStartTime;
                }
                String dataText = "";
                // The guard tests createdDate, so even a known actual start time is shown only
                // when the creation time is positive too.
                if (order.createdDate > 0) {
                    dataText = DateTimeUtils.formatDateTime(new Date(tempStartTimestamp));
                }
                dateView.setText("入场时间：" + dataText);
            }else{
                String dataText = "";
                if (order.actuallyStartTime > 0) {
                    dataText = DateTimeUtils.formatDateTime(new Date(order.actuallyStartTime));
                }
                dateView.setText("入场时间：" + dataText);
            }
        } else {
            stateView.setVisibility(View.VISIBLE);
            // The colour is reset first because holders are reused, and an earlier row may have
            // left blue text behind.
            stateView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_light_gary));
            // Bits are tested in a fixed order and the first match wins. For flags 0x12, the
            // cancelled bit 2 is checked before 0x10, so the row shows as cancelled with its
            // cancel time.
            if (2 == (order.flags & 2)) {
                stateView.setText("");
                String dataText = "";
                if (order.cancelledDate > 0) {
                    dataText = DateTimeUtils.formatDateTime(new Date(order.cancelledDate));
                }
                dateView.setText("取消时间：" + dataText);
            } else if (0x800 == (order.flags & 0x800)) {//已关闭
                stateView.setText("已关闭");
                stateView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_light_gary));
                String dataText = "";
                if (order.createdDate > 0) {
                    dataText = DateTimeUtils.formatDateTime(new Date(order.createdDate));
                }
                dateView.setText("下单时间：" + dataText);
            } else if (0x40 == (order.flags & 0x40)) {//复核中
                stateView.setText("复核中");
                stateView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_blue));
                String dataText = "";
                if (order.createdDate > 0) {
                    dataText = DateTimeUtils.formatDateTime(new Date(order.createdDate));
                }
                dateView.setText("下单时间：" + dataText);
            } else if (0x10 == (order.flags & 0x10)) {
                if (4 == order.bookType) {
                    stateView.setText("已完成");
                    stateView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_light_gary));
                    String dataText = "";
                    if (order.actuallyStartTime > 0) {
                        dataText = DateTimeUtils.formatDateTime(new Date(order.actuallyStartTime));
                    }
                    dateView.setText("入场时间：" + dataText);
                } else {
                    if (0x2000 == (order.flags & 0x2000)) {//订单完成
                        stateView.setText("已完成");
                        stateView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_light_gary));
                    } else if (0x20 == (order.flags & 0x20)) {//待评价
                        // Bit 0x20 reads as awaiting review only if the car actually entered;
                        // without an actual start time the row shows completed.
                        if (order.actuallyStartTime > 0) {
                            stateView.setText("待评价");
                            stateView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_light_gary));
                        } else {
                            stateView.setText("已完成");
                            stateView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_light_gary));
                        }
                    } else {
                        stateView.setText("待支付");
                        stateView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_blue));
                    }
                    String dataText = "";
                    if (order.createdDate > 0) {
                        dataText = DateTimeUtils.formatDateTime(new Date(order.createdDate));
                    }
                    dateView.setText("下单时间：" + dataText);
                }


            } else if (8 == (order.flags & 8)) {// 已入场
                stateView.setText("已入场");
                stateView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_blue));
                // Overtime is judged against MyApplication's current time: any moment past a
                // positive availableEndTime turns the label to overtime and keeps the blue colour.
                if (order.availableEndTime > 0 && MyApplication.getInstance().getCurrentTime() - order.availableEndTime > 0) {
                    stateView.setText("已超时");

                }

                String dataText = "";
                if (order.createdDate > 0) {
                    dataText = DateTimeUtils.formatDateTime(new Date(order.createdDate));
                }
                dateView.setText("下单时间：" + dataText);

            } else if (1 == order.flags || 4 == (order.flags & 4)) {
                if (1 == order.flags && order.bookFee > 0) {//未支付
                    stateView.setText("待支付");
                } else {
                    stateView.setText("待入场");
                }
                stateView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_blue));
                String dataText = "";
                if (order.createdDate > 0) {
                    dataText = DateTimeUtils.formatDateTime(new Date(order.createdDate));
                }
                dateView.setText("下单时间：" + dataText);
            }
        }
    }
}
