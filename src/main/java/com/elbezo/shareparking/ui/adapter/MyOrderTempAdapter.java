/*
 * Lists OrderTempInfo records from the inherited items list, one row each with plate, payment
 * time, amount and park name. onBindViewHolder fills the four views that OrderTempHolder looks up
 * once. A row click opens MyOrderTempDetailActivity for that record, identified by both its prepay
 * id and its trade number.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.OrderTempInfo;
import com.elbezo.shareparking.ui.myorder.MyOrderTempDetailActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;

import java.util.Date;

public class MyOrderTempAdapter extends BaseRecyclerAdapter<OrderTempInfo> {
    public MyOrderTempAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderTempHolder(inflater.inflate(R.layout.my_order_temp_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderTempHolder orderTempHolder = (OrderTempHolder) holder;

        OrderTempInfo orderTempInfo = items.get(position);
        orderTempHolder.plateView.setText(orderTempInfo.carNo);
        // createdTimestamp is formatted with no positivity check, unlike the guarded dates in
        // MyOrderAdapter, and the result is placed after the payment-time caption.
        orderTempHolder.dateView.setText("支付时间：" + DateTimeUtils.formatDateTime(new Date(orderTempInfo.createdTimestamp)));
        // AppHelper.formatYuanString turns the stored amount into the text shown after the yuan
        // sign.
        orderTempHolder.priceView.setText("￥" + AppHelper.formatYuanString(orderTempInfo.amount));
        orderTempHolder.parkNameView.setText(orderTempInfo.parkName);
    }

    class OrderTempHolder extends RecyclerView.ViewHolder {
        private TextView plateView;
        private TextView dateView;
        private TextView priceView;
        private TextView parkNameView;

        public OrderTempHolder(View itemView) {
            super(itemView);
            plateView = (TextView) itemView.findViewById(R.id.tv_plate);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            parkNameView = (TextView) itemView.findViewById(R.id.tv_park_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by the holder's adapter position at click time, so a
                    // row that has moved since binding still opens its own record.
                    OrderTempInfo orderTempInfo = items.get(getAdapterPosition());
                    context.startActivity(MyOrderTempDetailActivity.newIntent(context,orderTempInfo.prepayId, orderTempInfo.tradeNo));
                }
            });

        }
    }
}
