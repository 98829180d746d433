/*
 * Lists orders that can be invoiced, one checkbox each, grouped under month headers through
 * RecyclerHeaderAdapter, and tracks which orders are selected. Tapping a row flips the order's
 * checked flag and adds it to or removes it from checkedOrders. Recharge orders are keyed by
 * transaction id and parking orders by trade number. The hosting InvoiceOrderActivity is then told
 * to refresh. Select-all works lazily: setCheckedState sets a flag plus a caller-supplied map, and
 * binding marks each order checked as it is shown.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.InvoiceOrderList;
import com.elbezo.shareparking.ui.wallet.InvoiceOrderActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.views.recyclerView.RecyclerHeaderAdapter;

import java.util.Date;
import java.util.HashMap;

/**
 * 开发票 订单
 */
public class InvoiceOrderAdapter extends BaseRecyclerAdapter<InvoiceOrderList.Order>
        implements RecyclerHeaderAdapter<InvoiceOrderAdapter.DateHeaderHolder> {

    /**
     * Holds the selected orders, keyed as orderType dictates, so a repeated key replaces the
     * earlier entry. It is returned by reference and may be swapped out by setCheckedState.
     */
    private HashMap<String, InvoiceOrderList.Order> checkedOrders = new HashMap<>();
    /**
     * orderType also chooses the map key. For 0 the key is transactionId converted to a String;
     * for any other value it is tradeNo.
     */
    private int orderType;// 0 充值 1 停车记录
    /**
     * While true, binding forces unchecked orders to checked. Unchecking any single row clears it.
     */
    private boolean selectAll;

    public InvoiceOrderAdapter(Context context, int orderType) {
        super(context);
        this.orderType = orderType;
    }

    class OrderItemHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView nameText;
        private TextView detailText;
        private TextView dateText;
        private TextView amountText;

        public OrderItemHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            detailText = (TextView) itemView.findViewById(R.id.tv_detail);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so it still
                    // matches the item after the list shifts.
                    final int position = getAdapterPosition();
                    // The flag is toggled on the model object itself, and the row is rebound so
                    // its checkbox reflects the new value.
                    items.get(position).checked = !items.get(position).checked;
                    notifyItemChanged(position);
                    InvoiceOrderList.Order order = items.get(position);
                    if (order.checked) {
                        checkedOrders.put(orderType == 0 ? String.valueOf(order.transactionId) : order.tradeNo,
                                order);
                    } else {
                        // Unchecking ends select-all; otherwise the next bind of this row would
                        // check it again.
                        selectAll = false;
                        checkedOrders.remove(orderType == 0 ? String.valueOf(order.transactionId) : order.tradeNo);
                    }
                    // Only an InvoiceOrderActivity host gets the updateSelection callback; other
                    // contexts still toggle the order but receive no notice.
                    if (context instanceof InvoiceOrderActivity) {
                        ((InvoiceOrderActivity) context).updateSelection();
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OrderItemHolder itemHolder = (OrderItemHolder) holder;
        InvoiceOrderList.Order order = items.get(position);
        // Parking records (1) show the park name and space code. Every other type shows the fixed
        // label and hides the detail line.
        if (1 == orderType) {
            itemHolder.detailText.setVisibility(View.VISIBLE);
            itemHolder.nameText.setText(order.parkName);
            itemHolder.detailText.setText(order.spaceCode);
        } else {
            itemHolder.detailText.setVisibility(View.GONE);
            itemHolder.nameText.setText("充值/购买");
        }
        // createdDate goes to the java.util.Date constructor, so it is read as epoch milliseconds.
        itemHolder.dateText.setText(DateTimeUtils.formatDateTime(new Date(order.createdDate)));
        itemHolder.amountText.setText(AppHelper.formatYuan(order.amount));
        // Under select-all, an unchecked order is flipped to checked on the model only when it is
        // bound. The checkedOrders map is not changed here and stays whatever setCheckedState
        // supplied.
        if (selectAll && !order.checked) {
            items.get(position).checked = true;
            itemHolder.checkBox.setChecked(true);
        } else {
            itemHolder.checkBox.setChecked(order.checked);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.invoice_order_item, parent, false);
        return new OrderItemHolder(itemView);
    }

    @Override
    public long getHeaderId(int position) {
        // A position past the end is clamped to the last index, so it reuses the last order's
        // headerId.
        if (position >= items.size()) {
            position = items.size() - 1;
        }
        // Consecutive orders with equal headerId share one header, whose text is the dateYM of the
        // order at the given position.
        return items.get(position).headerId;
    }

    public HashMap<String, InvoiceOrderList.Order> getCheckedOrders() {
        return checkedOrders;
    }

    class DateHeaderHolder extends RecyclerView.ViewHolder {
        private TextView dateText;

        public DateHeaderHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    @Override
    public void onBindHeaderViewHolder(DateHeaderHolder viewholder, int position) {
        InvoiceOrderList.Order order = items.get(position);
        viewholder.dateText.setText(order.dateYM);
    }

    @Override
    public DateHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.share_park_list_item_parent, parent, false);
        return new DateHeaderHolder(view);
    }

    // 开发票界面 订单列表全选
    public void setCheckedState(boolean selectAll, HashMap<String, InvoiceOrderList.Order> checkedOrders) {
        this.selectAll = selectAll;
        // A null map becomes a fresh empty map. Since the field starts non-null, getCheckedOrders
        // never returns null.
        this.checkedOrders = checkedOrders == null ? new HashMap<String, InvoiceOrderList.Order>() : checkedOrders;
    }
}
