/*
 * Shows the cash balance in a list header above a paged, month-grouped list of cash transactions.
 * resetPage requests the balance and the current transactions page, and showLoadingFooter requests
 * the next page. Both responses arrive in onRequestSuccess, which tells them apart by URL: the
 * balance fills the header, and the transactions are flattened by setTransactions into the
 * adapter. A MessageEvent of type 3 posted on EventBus reloads both, so the activity registers in
 * onCreate and unregisters in onDestroy.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

//我的现金
public class CashActivity extends old_BaseRecyclerListActivity implements View.OnClickListener
{

	private Button rechargeButton;

	private TextView headerTotalView;

	private TransactionListAdapter transactionAdapter;

	public static Intent createIntent(Context context)
	{
		Intent it = new Intent(context, CashActivity.class);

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

		sendRequestWithoutTip(ApiEndpoints.cashNewListUrl, param);
	}

	/**
	 * Flattens month groups into one row list and copies each month's yearMonth, income and expend
	 * onto its transactions so a row can draw its month header. A null list gives zero rows. For
	 * example, months with 3 and 2 items give 5 rows.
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
				// Rows of the same month get equal headerIds because they share the same yearMonth
				// string, which is how StickyHeaderDecoration groups them under one header.
				tr.headerId = tr.dateYM.hashCode();
				tr.income = item.income;
				tr.expend = item.expend;

				itemList.add(tr);
			}
		}

		// Page 1 replaces the adapter contents so a refresh drops old rows, and later pages
		// append. On page 1 a null list therefore clears the list.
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
		View headerView = LayoutInflater.from(this).inflate(R.layout.wallet_cash_header, null);

		headerTotalView = (TextView) headerView.findViewById(R.id.tv_total);

		addHeaderView(headerView);
	}


	private void initView()
	{
		setTitle("现金余额");

		transactionAdapter = new TransactionListAdapter(this);

		setListAdapter2(transactionAdapter);

		// The decoration is given the adapter that holds the rows whose headerId is set in
		// setTransactions.
		recyclerView.addItemDecoration(new StickyHeaderDecoration(transactionAdapter));

		// The header is inflated and headerTotalView is assigned before refreshList starts
		// loading, so the field is set before any balance response is handled.
		initHeaderView();

		refreshList();
	}

	@Override
	public int getMenuResId()
	{
		return R.menu.action_withdraw_cash;
	}

	private void initViews()
	{
		rechargeButton = (Button) findViewById(R.id.btn);

		rechargeButton.setOnClickListener(this);

		rechargeButton.setText("现金充值");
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
		super.resetPage();

		// Paging state is reset by super first, then the balance and the transactions page are
		// requested together, so a pull-to-refresh also updates the header.
		requestBalance();
		requestTransactions();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn)
		{
			startActivity(RechargeActivity.newIntent(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallet_cash_coin_layout);

		EventBus.getDefault().register(this);

		initViews();
		initView();
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		if (item.getItemId() == R.id.action_withdraw_cash)
		{
			startActivity(ReflectActivity.newIntent(this));
		}
		return super.onMenuItemClick(item);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event)
	{
		// Type 3 reloads the balance and restarts the list from the first page.
		if (event.type == 3)
		{
			requestBalance();

			refreshList();
		}
	}

	/**
	 * Handles the response body for both endpoints. An empty or unparsable list shows the empty
	 * text with total 0.
	 */
	@Override
	public void onRequestSuccess(String apiUrl, String json, Object... payload)
	{
		super.onRequestSuccess(apiUrl, json, payload);

		if (ApiEndpoints.cashNewListUrl.equals(apiUrl))
		{
			TransactionList retModel = JsonUtils.fromJson(json, TransactionList.class);

			// A null parse result, a missing list or an empty list all count as no data. The empty
			// text is shown with a total of 0.
			if (retModel == null || retModel.list == null || retModel.list.size() <= 0)
			{
				setTransactions(null);

				updateList(0, MODE_EMPTY, "暂无交易明细");
			}
			else
			{
				setTransactions(retModel.list);

				// The server's total is passed on, so the base class can decide whether more pages
				// remain.
				updateList(retModel.total, MODE_REFRESH, null);
			}
		}
		else if (ApiEndpoints.balanceGetUrl.equals(apiUrl))
		{
			BalanceInfo retModel = JsonUtils.fromJson(json, BalanceInfo.class);
			if (retModel != null)
			{
				// The header shows the cash field of the balance. A failed parse leaves the last
				// value in place.
				this.headerTotalView.setText(AppHelper.formatYuan(retModel.cash));
			}
		}
	}

	@Override
	public void onRequestError(String apiUrl, int errorCode, String errorMsg, String extraMsg,
			Object... payload)
	{
		// Only list errors reach the base class's error handling. A balance error is ignored and
		// the header keeps its previous text.
		if (ApiEndpoints.cashNewListUrl.equals(apiUrl))
		{
			super.onRequestError(apiUrl, errorCode, errorMsg, extraMsg, payload);
		}
		else if (ApiEndpoints.balanceGetUrl.equals(apiUrl))
		{

		}
	}
}
