/*
 * Shows the user's bank card as a one-item list, reusing the card from the intent when it has a
 * card number and otherwise fetching it. The empty layout's button opens BindBankCardActivity, and
 * a RESULT_OK return reloads the list. deleteCard sends a delete request whose success clears the
 * list locally. Pressing back returns the first listed card, or null, as RESULT_OK data.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.BankCardGetModel;
import com.elbezo.shareparking.model.BankCardInfo;
import com.elbezo.shareparking.ui.adapter.MyBankListAdapter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.recyclerView.SpaceItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBankCardActivity extends old_BaseRecyclerListActivity{
	private BankCardInfo bankCard;
	private MyBankListAdapter bankListAdapter;
	/**添加银行卡请求码**/
	private final int requestCodeAddCard=0x000B;

	public static Intent newIntent(Context context,BankCardInfo bankCard){
		Intent intent=new Intent(context, MyBankCardActivity.class);
		intent.putExtra("data",bankCard);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycler_layout);
		initViews();
		initData();
	}
	
	private void loadBankCard(){
		sendRequestWithoutTip(ApiEndpoints.bankcardGetUrl,null);
	}

	/**
	 * 展示银行列表
	 * */
	private void showBankCard(BankCardInfo card) {
		// The list holds at most one card; a null card or a blank cardNo gives an empty list.
		List<BankCardInfo> cards = new ArrayList<>();
		if(card != null && !TextUtils.isEmpty(card.cardNo)){
			cards.add(card);
		}
		bankListAdapter.replaceItems(cards);
	}

	@Override
	protected RecyclerView.ItemDecoration createItemDecoration() {
		return new SpaceItemDecoration((int)getResources().getDimension(R.dimen.space_list));
	}

	@Override
	protected void resetPage() {
		// Base reset first, then the card is fetched again from the server.
		super.resetPage();
		loadBankCard();
	}
	
	private void initData(){
		setTitle("我的银行卡");
		setListAdapter2(bankListAdapter=new MyBankListAdapter(this));
		bankCard=(BankCardInfo)getIntent().getSerializableExtra("data");
		// A usable card from the intent is shown directly, skipping the fetch.
		if(null!=bankCard && !TextUtils.isEmpty(bankCard.cardNo)){
			showBankCard(bankCard);
			updateList(0, MODE_REFRESH, null);
		}else{
			refreshList();
		}
	}
	
	private void initViews(){
		emptyLayout.setButton("添加银行卡", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(BindBankCardActivity.newIntent(MyBankCardActivity.this),requestCodeAddCard);
			}
		});
	}

	public void deleteCard(long id){
		Map<String,String> params=new HashMap<>();
		// The card id is sent as its decimal string.
		params.put("id", id+"");
		sendRequest(ApiEndpoints.bankcardDeleteUrl, params, "银行卡删除中");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode){
			case requestCodeAddCard:
				refreshList();
				break;
		}
	}

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Puts the first adapter item, or null if the list is empty, in the result; back sets
        // RESULT_OK either way.
        intent.putExtra("data", bankListAdapter.getItemCount() > 0 ? (Serializable) bankListAdapter.getItems().get(0) : null);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
	public void onRequestError(String action, int statusCode, String errorCode,
			String errorMessage, Object... args) {
		// Fetch and delete failures are toasted, with a fallback text when the server gives no
		// message.
		if(ApiEndpoints.bankcardGetUrl.equals(action)){
			ToastUtils2.showToast(this, formatText(errorCode, errorMessage, "获取数据失败"));
        }else if(ApiEndpoints.bankcardDeleteUrl.equals(action)){
			ToastUtils2.showToast(this, formatText(errorCode, errorMessage, "删除失败"));
        }
	}

	@Override
	public void onRequestSuccess(String action, final String responseString, Object...args) {
		super.onRequestSuccess(action, responseString, args);
		if(ApiEndpoints.bankcardGetUrl.equals(action)){
			BankCardGetModel obj=JsonUtils.fromJson(responseString, BankCardGetModel.class);
			// A card counts only when it has a non-empty cardNo; otherwise the empty message is
			// shown.
			if(null!=obj &&null!=obj.bankcard&& !TextUtils.isEmpty(obj.bankcard.cardNo)){
				showBankCard(obj.bankcard);
				updateList(1, MODE_REFRESH, null);
			}else{
                showBankCard(null);
                updateList(0, MODE_EMPTY, "亲，您还没添加银行卡哦");

			}
        }else if(ApiEndpoints.bankcardDeleteUrl.equals(action)){
			// After a delete the list is cleared locally, without a new fetch.
			bankListAdapter.clearItems();
			bankCard=null;
			ToastUtils2.showToast(this, "删除成功");
			updateList(0, MODE_EMPTY, "亲，您还没添加银行卡哦");
        }
	}
}
