/*
 * Shows withdrawal records in a RecyclerView through BaseRecyclerAdapter, which supplies the
 * inflater, context and items list used here. onCreateViewHolder inflates one row layout, and the
 * holder looks up its three TextViews once. onBindViewHolder then writes the date, amount and a
 * status label for each position.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.ReflectRecordModel;
import com.elbezo.shareparking.utils.AppHelper;

public class ReflectRecordAdapter extends BaseRecyclerAdapter<ReflectRecordModel.RecordInfo> {

    public ReflectRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.wallet_reflect_record_item, parent, false);
        return new ReflectRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReflectRecordViewHolder viewHolder = (ReflectRecordViewHolder) holder;
        ReflectRecordModel.RecordInfo info = items.get(position);
        String date = info.submitDateTime;
        // Keeps the first 10 characters, so a value shaped like yyyy-MM-dd HH:mm:ss is cut to its
        // yyyy-MM-dd part; shorter strings are shown whole.
        if (date.length() > 10) {
            date = date.substring(0, 10);
        }
        viewHolder.dateView.setText(date);
        // The amount is shown through AppHelper.formatYuanString rather than raw.
        viewHolder.amountView.setText(AppHelper.formatYuanString(info.amount));
        int state = info.status;
        // Status 1, 2 and 3 each get their own label and a colour read from resources.
        if (1 == state) {
            viewHolder.stateView.setText("提现成功");
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.green));
        } else if (2 == state) {
            viewHolder.stateView.setText("提现失败");
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.red));
        } else if (3 == state) {
            viewHolder.stateView.setText("审核中");
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Caches the date, amount and status views once per row, so binding does no view lookups.
     */
    class ReflectRecordViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        TextView amountView;
        TextView stateView;

        public ReflectRecordViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            amountView = (TextView) itemView.findViewById(R.id.tv_amount);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
