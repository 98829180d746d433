/*
 * Lists income transactions under month headers through RecyclerHeaderAdapter. getHeaderId reports
 * each item's headerId, and a header is bound from the month fields of the item at its position. A
 * header for the current month, judged by server time, shows month-to-date and yesterday totals
 * instead of the plain total. Each transaction row shows the type, trade time and a signed amount
 * converted from cents.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.IncomeInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.views.recyclerView.RecyclerHeaderAdapter;

/**
 * 收入记录
 */
public class IncomeRecordAdapter extends BaseRecyclerAdapter<IncomeInfo> implements
        RecyclerHeaderAdapter<IncomeRecordAdapter.HeaderViewHolder> {
    public IncomeRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public long getHeaderId(int position) {
        // A position past the end is clamped to the last item; for example, with 5 items, position
        // 7 reads index 4.
        if (position >= items.size()) {
            position = items.size() - 1;
        }
        return items.get(position).headerId;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.wallet_record_item_parent, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Header texts come from the item at this position, so every item must carry its month's
        // yearMonth and monthAmount.
        IncomeInfo incomeInfo = items.get(position);
        holder.totalView.setText(context.getString(R.string.wallet_record_total_amount, AppHelper.centsToYuan(incomeInfo.monthAmount)));
        // yearMonth is parsed with the pattern yyyyMM and shown again with year and month
        // characters.
        String time = DateTimeUtils.formatDate(DateTimeUtils.parseDate(incomeInfo.yearMonth, "yyyyMM"), "yyyy年MM月");
        holder.dateView.setText(time);
        // The current month is taken from server time, so a wrong device clock does not change
        // which header gets the current-month layout.
        String curTime = DateTimeUtils.formatServerTime("yyyyMM");
        if (curTime.equals(incomeInfo.yearMonth)) {
            holder.currentLayout.setVisibility(View.VISIBLE);
            holder.totalView.setVisibility(View.GONE);
            holder.monthView.setText(context.getString(R.string.wallet_record_current_month_amount, AppHelper.centsToYuan(incomeInfo.monthAmount)));
            holder.yesterdayView.setText(context.getString(R.string.wallet_record_yesterday_amount, AppHelper.centsToYuan(incomeInfo.yestIncome)));
        } else {
            // currentLayout is hidden here and the total row hidden in the current-month branch
            // is shown again when a header view is reused.
            holder.currentLayout.setVisibility(View.GONE);
            holder.totalView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder childViewHolder = (ItemViewHolder) holder;
        IncomeInfo incomeInfo = items.get(position);
        childViewHolder.nameView.setText(AppHelper.formatTransactionType(incomeInfo.type));
        childViewHolder.timeView.setText(incomeInfo.tradeDateTime);
        // Amounts are in cents. A zero or positive amount gets an explicit plus sign, while a
        // negative amount keeps the sign from formatting.
        String moneyStr = NumberUtils.formatAmount(AppHelper.centsToYuan(incomeInfo.amount));
        childViewHolder.moneyView.setText(incomeInfo.amount >= 0 ? "+" + moneyStr : moneyStr);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.wallet_record_item_child, parent, false));
    }

    /**
     * The fields are package-private so the outer adapter can set them directly.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView totalView;
        TextView dateView;
        LinearLayout currentLayout;
        TextView yesterdayView;
        TextView monthView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            totalView = (TextView) itemView.findViewById(R.id.tv_total);
            currentLayout = (LinearLayout) itemView.findViewById(R.id.layout_current);
            yesterdayView = (TextView) itemView.findViewById(R.id.tv_yesterday);
            monthView = (TextView) itemView.findViewById(R.id.tv_month);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView moneyView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }


}
