/*
 * Shows trade records in a RecyclerView whose items are grouped under headers by headerId. Each
 * header shows only the item's trade month text and hides the total line. Each row shows the
 * transaction type, the trade time and a signed, colored amount converted with centsToYuan.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.TransactionModel;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.views.recyclerView.RecyclerHeaderAdapter;

public class TransactionRecordAdapter extends BaseRecyclerAdapter<TransactionModel.TransactionInfo> implements
		RecyclerHeaderAdapter<TransactionRecordAdapter.TransactionRecordHeaderHolder> {

	public TransactionRecordAdapter(Context context) {
		super(context);
	}

	@Override
	public long getHeaderId(int position) {
		// Positions past the end are clamped to the last item, so the header id of the final group
		// is returned.
		if (position >= items.size()) {
			position = items.size() - 1;
		}
		return items.get(position).headerId;
	}

	@Override
	public TransactionRecordHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new TransactionRecordHeaderHolder(inflater.inflate(R.layout.wallet_record_item_parent, parent, false));
	}

	@Override
	public void onBindHeaderViewHolder(TransactionRecordHeaderHolder holder, int position) {
		TransactionModel.TransactionInfo item = items.get(position);
		// The total view is hidden on every bind, so a reused header never shows it.
		holder.totalView.setVisibility(View.GONE);
		holder.dateView.setText(item.tradeYM);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TransactionRecordItemHolder(inflater.inflate(R.layout.wallet_record_item_child, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TransactionRecordItemHolder viewHolder = (TransactionRecordItemHolder) holder;
		TransactionModel.TransactionInfo item = items.get(position);
		// The numeric type is turned into display text by formatTransactionType.
		viewHolder.nameView.setText(AppHelper.formatTransactionType(item.type));
		viewHolder.timeView.setText(item.tradeDateTime);
		// The amount goes through centsToYuan and then formatNumber. Only amounts above zero get a
		// "+" prefix and green text, so zero shows unsigned in dark gray, unlike the transaction
		// list adapter, which treats zero as income.
		String amount = NumberUtils.formatNumber(AppHelper.centsToYuan(item.amount));
		if (item.amount > 0) {
			viewHolder.moneyView.setTextColor(context.getResources().getColor(R.color.green));
			viewHolder.moneyView.setText("+" + amount);
		} else {
			viewHolder.moneyView.setTextColor(context.getResources().getColor(R.color.text_dark_gary));
			viewHolder.moneyView.setText(amount);
		}
	}

	/**
	 * Holds the type, time and amount views of one record row.
	 */
	class TransactionRecordItemHolder extends RecyclerView.ViewHolder {
		private TextView nameView;		
		private TextView timeView;
		private TextView moneyView;

		public TransactionRecordItemHolder(View view) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			moneyView = (TextView) view.findViewById(R.id.tv_money);
		}
	}

	/**
	 * Holds the month and total views of one header.
	 */
	class TransactionRecordHeaderHolder extends RecyclerView.ViewHolder {
		private TextView dateView;
		private TextView totalView;

		public TransactionRecordHeaderHolder(View view) {
			super(view);
			dateView = (TextView) view.findViewById(R.id.tv_date);
			totalView = (TextView) view.findViewById(R.id.tv_total);
		}
	}
}
