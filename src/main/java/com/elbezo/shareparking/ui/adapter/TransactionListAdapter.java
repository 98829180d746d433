/*
 * Shows wallet transactions in a RecyclerView whose items are grouped under headers by headerId. A
 * header shows the month and the income and expense totals of the item at its position. Item rows
 * show the name, a time taken from createdDate and a signed, colored amount. Items and the
 * inflater come from the base recycler adapter.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.TransactionList;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.views.recyclerView.RecyclerHeaderAdapter;

public class TransactionListAdapter extends BaseRecyclerAdapter<TransactionList.MonthTransactionInfo.TransactionInfo> implements
		RecyclerHeaderAdapter<TransactionListAdapter.TransactionListDateHolder> {

	public TransactionListAdapter(Context context) {
		super(context);
	}

	@Override
	public long getHeaderId(int position) {
		// Positions past the end are clamped to the last item, so position 10 with 8 items reads
		// item 7.
		if (position >= items.size()) {
			position = items.size() - 1;
		}
		return items.get(position).headerId;
	}

	@Override
	public TransactionListDateHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new TransactionListDateHolder(inflater.inflate(R.layout.wallet_cash_coin_date_item, parent, false));
	}

	@Override
	public void onBindHeaderViewHolder(TransactionListDateHolder holder, int position) {
		TransactionList.MonthTransactionInfo.TransactionInfo item = items.get(position);
		// A dateYM of at least 7 characters, such as "YYYY-MM", becomes "YYYY年MM月": each hyphen
		// turns into 年 and 月 is appended. Shorter values show nothing.
		holder.dateView.setText(item.dateYM.length() >= 7 ? item.dateYM.replace("-", "年") + "月" : "");
		holder.incomeView.setText("进账  ￥" + AppHelper.formatYuan(item.income));
		// Math.abs drops the sign, so expenses look the same whether expend is stored as a
		// negative or a positive number.
		holder.expendView.setText("支出  ￥" + AppHelper.formatYuan(Math.abs(item.expend)));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TransactionListItemHolder(inflater.inflate(R.layout.transaction_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TransactionListItemHolder viewHolder = (TransactionListItemHolder) holder;
		TransactionList.MonthTransactionInfo.TransactionInfo item = items.get(position);
		viewHolder.nameView.setText(item.name);
		// The time is the text after the first hyphen of createdDate, so "a-b-c" becomes "b-c". A
		// null or empty date, one with no hyphen, or one with a leading hyphen gives empty text.
		int index = 0;
		String time = item.createdDate;
		if (!TextUtils.isEmpty(time)) {
			index = time.indexOf("-");
		}
		viewHolder.timeView.setText(index > 0 ? time.substring(index + 1) : "");
		String amount = AppHelper.formatYuan(item.amount);
		// Zero and positive amounts get a "+" prefix and green text. Negative amounts keep
		// formatYuan's output in dark gray.
		viewHolder.amountView.setText(item.amount >= 0 ? ("+" + amount) : amount);
		if (item.amount >= 0) {
			viewHolder.amountView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.green));
		} else {
			viewHolder.amountView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_dark_gary));
		}
	}

	/**
	 * Holds the month, income and expense views of one header.
	 */
	class TransactionListDateHolder extends RecyclerView.ViewHolder {
		private TextView dateView;
		private TextView incomeView;
		private TextView expendView;

		public TransactionListDateHolder(View view) {
			super(view);
			dateView = (TextView) view.findViewById(R.id.tv_date);
			incomeView = (TextView) view.findViewById(R.id.tv_income);
			expendView = (TextView) view.findViewById(R.id.tv_expend);
		}
	}

	/**
	 * Holds the name, time and amount views of one transaction row.
	 */
	class TransactionListItemHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		TextView timeView;
		TextView amountView;

		public TransactionListItemHolder(View view) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			amountView = (TextView) view.findViewById(R.id.tv_amount);
		}
	}
}
