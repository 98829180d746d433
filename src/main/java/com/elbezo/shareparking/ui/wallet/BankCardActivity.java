/*
 * Lists every bank, taken either from the list the caller handed in or from the server. The tapped
 * bank is returned together with the full list and its index. The base list activity drives the
 * list: resetPage sends the fetch, currentPage decides between replacing and appending, and
 * updateList sets the list mode. Because the list goes back to the caller, reopening this page can
 * skip the request.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.BankModel;
import com.elbezo.shareparking.ui.adapter.BankAllListAdapter;
import com.elbezo.shareparking.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class BankCardActivity extends old_BaseRecyclerListActivity {


    private BankAllListAdapter adapter;
    /**
     * Source for returnSelectedBank; a successful fetch replaces it.
     */
    private ArrayList<BankModel> bankList;
    public static Intent newIntent(Context context, ArrayList<BankModel> list){
        Intent intent = new Intent(context,BankCardActivity.class);
        // The list travels as a serializable extra under "data"; a null or empty list makes the
        // page fetch instead.
        intent.putExtra("data",list);
        return intent;
    }

    private void requestBankList(){
        sendRequestWithoutTip(ApiEndpoints.bankListUrl, null);
    }

    private void updateAdapter(List<BankModel> modes) {
        // Page 1 replaces the adapter contents; any later page appends to them.
        if (currentPage == 1)
            adapter.replaceItems(modes);
        else {
            adapter.addItems(modes);
        }
    }

    private void initView(){
        setTitle("银行卡");
        bankList = (ArrayList <BankModel>)getIntent().getSerializableExtra("data");
        adapter = new BankAllListAdapter(this);
        setListAdapter2(adapter);
        // Without a usable list the page refreshes from the server. Otherwise the given list is
        // shown as one complete refresh and no request is sent.
        if (bankList == null || bankList.size() == 0) refreshList();
        else {
            updateAdapter(bankList);
            updateList(0,MODE_REFRESH,null);
        }
    }

    @Override
    public void resetPage() {
        super.resetPage();
        // Every reset fetches the whole bank list. No page parameter is sent, so the page number
        // only decides replace versus append.
        requestBankList();
    }

    /**
     * Returns the whole list with the choice, so the caller keeps it for the next visit. This
     * reads the list passed in, or the one parsed from the response when it was fetched.
     */
    public void returnSelectedBank(int position) {
        Intent intent = new Intent();
        intent.putExtra("data",bankList);
        intent.putExtra("selectPosition",position);
        intent.putExtra("bank",bankList.get(position));
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_layout);
        initView();
    }

    @Override
    public void onRequestError(String uri, int error, String desc, String moreInfo, Object... infos) {
        // Only bank list errors reach the base error handling; errors for any other URI are
        // dropped.
        if (ApiEndpoints.bankListUrl.equals(uri)){
            super.onRequestError(uri, error, desc, moreInfo, infos);
        }
    }

    @Override
    public void onRequestSuccess(String uri, String data, Object... infos) {
        super.onRequestSuccess(uri, data, infos);
        if (ApiEndpoints.bankListUrl.equals(uri)){
            // The parsed list is kept in the field so a selection can be returned from it.
            bankList = JsonUtils.parseList(data,BankModel.class);
            // An empty or unparsable body clears the list and switches the view to empty mode with
            // a no-data message.
            if (bankList == null || bankList.size() == 0){
                updateAdapter(null);
                updateList(0,MODE_EMPTY,"暂无数据");
                return;
            }
            updateAdapter(bankList);
            updateList(0,MODE_REFRESH,null);
        }
    }
}
