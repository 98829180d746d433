/*
 * Shows the coin balance in a list header and a paged, month-grouped list of coin transactions
 * below it. It uses the same flow as the cash screen but calls the gold list endpoint and shows
 * the gift field of the balance. resetPage loads the balance with the current page,
 * showLoadingFooter loads the next page, and onRequestSuccess routes each response by URL. A type
 * 3 MessageEvent reloads everything while the activity is registered, which lasts from onCreate to
 * onDestroy.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.BalanceInfo;
import com.elbezo.shareparking.model.TransactionList;
import com.elbezo.shareparking.ui.adapter.TransactionListAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.views.recyclerView.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//我的金币
public class CoinActivity extends old_BaseRecyclerListActivity implements View.OnClickListener
{

	private Button buyButton;

	private TextView headerTotalView;

	private TransactionListAdapter transactionAdapter;

	public static Intent createIntent(Context context)
	{
		Intent it = new Intent(context, CoinActivity.class);

		return it;
	}


	/**
	 * 获取余额
	 */
	private void requestBalance()
	{
		sendRequestWithoutTip(ApiEndpoints.balanceGetUrl, null);
	}

	/**
	 * 请求交易明细数据
	 */
	private void requestTransactions()
	{
		Map<String, String> param = getRequestParams();

		sendRequestWithoutTip(ApiEndpoints.goldNewListUrl, param);
	}

	/**
	 * Flattens each month's transactions into single rows, copying the month's yearMonth, expend
	 * and income onto every row. A null list yields no rows.
	 */
	private void setTransactions(List<TransactionList.MonthTransactionInfo> monthList)
	{
		int monthCount = monthList == null ? 0 : monthList.size();
		List<TransactionList.MonthTransactionInfo.TransactionInfo> itemList = new ArrayList<TransactionList.MonthTransactionInfo.TransactionInfo>();

		for (int i = 0; i < monthCount; i++)
		{
			TransactionList.MonthTransactionInfo item = monthList.get(i);
			int trCount = item.items == null ? 0 : item.items.size();
			for (int j = 0; j < trCount; j++)
			{
				TransactionList.MonthTransactionInfo.TransactionInfo tr = item.items.get(j);
				tr.dateYM = item.yearMonth;
				// Equal yearMonth strings give equal headerIds, so rows of one month sit under one
				// sticky header.
				tr.headerId = tr.dateYM.hashCode();
				tr.expend = item.expend;
				tr.income = item.income;

				itemList.add(tr);
			}
		}

		// The first page replaces the rows and any later page appends. Calling this with null on
		// page 1 empties the list.
		if (this.currentPage == 1)
		{
			this.transactionAdapter.replaceItems(itemList);
		}
		else
		{
			this.transactionAdapter.addItems(itemList);
		}
	}

	/**
	 * 初始化列表头部
	 */
	private void initHeaderView()
	{
		View headerView = LayoutInflater.from(this).inflate(R.layout.wallet_coin_header, null);

		headerTotalView = (TextView) headerView.findViewById(R.id.tv_total);

		addHeaderView(headerView);
	}


	private void initView()
	{
		setTitle("金币余额");

		// The shared layout's button is set up here to open the coin purchase screen.
		buyButton = (Button) findViewById(R.id.btn);
		buyButton.setText("金币购买");
		buyButton.setOnClickListener(this);

		transactionAdapter = new TransactionListAdapter(this);

		setListAdapter2(transactionAdapter);

		recyclerView.addItemDecoration(new StickyHeaderDecoration(transactionAdapter));

		initHeaderView();

		// Loading starts only after the adapter, the decoration and the header view exist.
		refreshList();
	}

	@Override
	protected void showLoadingFooter()
	{
		super.showLoadingFooter();
		// 加载更多
		requestTransactions();
	}

	@Override
	protected void resetPage()
	{
		// Paging state is reset by super before the balance and the transactions page are
		// requested.
		super.resetPage();

		requestBalance();
		requestTransactions();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn) {
			startActivity(BuyCoinActivity.newIntent(this));
		}
	}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.wallet_cash_coin_layout);

	EventBus.getDefault().register(this);

	initView();
}

@Override
protected void onDestroy() {
	EventBus.getDefault().unregister(this);

	super.onDestroy();
}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event)
	{
		// Type 3 refreshes both the balance and the list from the first page.
		if (event.type == 3)
		{
			requestBalance();

			refreshList();
		}
	}

	@Override
	public void onRequestSuccess(String apiUrl, String json, Object... payload)
	{
		super.onRequestSuccess(apiUrl, json, payload);

		if (ApiEndpoints.goldNewListUrl.equals(apiUrl))
		{
			com.elbezo.shareparking.model.TransactionList retModel = JsonUtils.fromJson(json, TransactionList.class);

			// A missing, unparsable or empty list shows the empty text with total 0.
			if (retModel == null || retModel.list == null || retModel.list.size() <= 0)
			{
				setTransactions(null);

				updateList(0, MODE_EMPTY, "暂无交易明细");
			}
			else
			{
				setTransactions(retModel.list);

				updateList(retModel.total, MODE_REFRESH, null);
			}
		}
		else if (ApiEndpoints.balanceGetUrl.equals(apiUrl))
		{
			BalanceInfo retModel = JsonUtils.fromJson(json, BalanceInfo.class);
			if (retModel != null)
			{
				// The header shows the gift field, unlike the cash screen, which shows cash.
				this.headerTotalView.setText(AppHelper.formatYuan(retModel.gift));
			}
		}
	}

	@Override
	public void onRequestError(String apiUrl, int errorCode, String errorMsg, String extraMsg,
			Object... payload) {
		// Balance request errors are dropped silently. Only list errors go to the base class.
		if (ApiEndpoints.goldNewListUrl.equals(apiUrl)) {
			super.onRequestError(apiUrl, errorCode, errorMsg, extraMsg, payload);
		}
	}
}
