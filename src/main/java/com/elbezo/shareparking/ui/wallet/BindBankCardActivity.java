/*
 * Collects a card number, the holder's name and a bank, then sends them to bind a bank card. On
 * create it fetches the bank list, preselects the first bank and shows at most four banks inline.
 * The "other" entry opens the full list page and merges its choice back. selectedBank, the models'
 * checked flags and the adapter must agree, so every selection change rebuilds the adapter. A
 * successful bind toasts, sets RESULT_OK and closes the page.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.BankModel;
import com.elbezo.shareparking.ui.adapter.BankCardAdapter;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *绑定银行卡
 * */
public class BindBankCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText cardNoEdit,nameEdit;
    private ListLayout bankListLayout;
    private BankCardAdapter adapter;
    private ArrayList<BankModel> bankList;
    private BankModel selectedBank;
    /**
     * Request code for the full bank list page, matched in onActivityResult.
     */
    private final int requestCode = 11;
    /**
     * The inline list shows at most this many banks; the rest are reached through the full list
     * page.
     */
    private final int maxDisplayCount = 4;

    public static Intent newIntent(Context context){
        return new Intent(context,BindBankCardActivity.class);
    }


    private void requestBankList(){
        sendRequest(ApiEndpoints.bankListUrl, null,"获取数据中");
    }

    private void submitBind(){
        // 银行卡号
        String cardNo = cardNoEdit.getText().toString().trim();
        if (TextUtils.isEmpty(cardNo)) {
            ToastUtils2.showToast(this, "请输入银行卡卡号");
            return;
        }
        // Only length is checked here: a number of at least 15 characters passes, and one of 14 is
        // rejected.
        if (cardNo.length() < 15) {
            ToastUtils2.showToast(this, "请输入正确的银行卡号");
            return;
        }
        // 持卡人姓名
        String ownerName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(ownerName)) {
            ToastUtils2.showToast(this, "请输入持卡人姓名");
            return;
        }
        // selectedBank is set only after a non-empty bank list arrives, so binding waits for that.
        if (selectedBank == null) {
            ToastUtils2.showToast(this, "请选择银行");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The bank id is sent as a decimal string, alongside the trimmed card number and name.
        map.put("bankId", "" + selectedBank.id);
        map.put("cardNo", cardNo);
        map.put("ownerName", ownerName);
        sendRequest(ApiEndpoints.bankcardBindUrl, map,"银行卡绑定中");
    }

    /**
     * Precondition: banks is non-empty, which the success handler ensures. Example: with 6 banks
     * only indices 0 to 3 are shown inline, while bankList keeps all 6 for the full list page.
     */
    private void showBanks(ArrayList<BankModel> banks){
        bankList = banks;
        banks.get(0).checked = true;
        selectedBank = banks.get(0);
        if (banks.size() > maxDisplayCount) {
            setBankAdapter(banks.subList(0, maxDisplayCount));
        } else {
            setBankAdapter(banks);
        }
    }

    private void initTitle() {
        setTitle("绑定银行卡");
        requestBankList();
    }

    private void setBankAdapter(List<BankModel> list) {
        adapter = new BankCardAdapter(this, list);
        bankListLayout.setAdapter(adapter);
    }

    private void initViews() {
        nameEdit = (EditText)findViewById(R.id.et_name);
        // The holder name passes InvalidCharFilter and is capped at 10 characters.
        nameEdit.setFilters(new InputFilter[]{new InvalidCharFilter(), new InputFilter.LengthFilter(10)});
        cardNoEdit = (EditText)findViewById(R.id.et_cardno);
        bankListLayout = (ListLayout)findViewById(R.id.lv);
        bankListLayout.setOnItemClickListener(itemClickListener);
        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.tv_other).setOnClickListener(this);
    }

    ListLayout.OnItemClickListener itemClickListener = new ListLayout.OnItemClickListener() {

        @Override
        public void onItemClick(View v, Object p, int position) {
            // Single choice: the tapped row is checked and selected, and every other adapter row
            // is unchecked. A new adapter is then built so the rows redraw with their flags.
            List<BankModel> adapterList = adapter.getItems();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i == position) {
                    selectedBank = adapterList.get(i);
                    adapterList.get(i).checked = true;
                } else {
                    adapterList.get(i).checked = false;
                }
            }
            setBankAdapter(adapterList);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }

        // The full list page returns the whole list under "data", the chosen model under "bank"
        // and its index under "selectPosition".
        if (this.requestCode == requestCode){
            ArrayList<BankModel> allBankList = (ArrayList<BankModel>)data.getSerializableExtra("data");
            BankModel bankModel = (BankModel)data.getSerializableExtra("bank");
            int selectPosition = data.getIntExtra("selectPosition",0);

            bankList = allBankList;
            selectedBank = bankModel;
            ArrayList<BankModel> tempList = new ArrayList<>();
            // Copies at most the first maxDisplayCount banks. Example: choosing index 6 of 8 shows
            // the 4 inline rows plus the returned model appended as a checked fifth row. Choosing
            // index 2 checks the third inline row instead.
            for (int i = 0,length = allBankList.size();i<length;i++){
                if (i<maxDisplayCount){
                    tempList.add(allBankList.get(i));
                }
            }
            // 选中项不在前几项中时追加显示
            if (selectPosition > tempList.size() - 1){
                bankModel.checked = true;
                tempList.add(bankModel);
            }else {
                // Selecting the inline row itself keeps selectedBank the same object as the row
                // that shows as checked.
                selectedBank = tempList.get(selectPosition);
                tempList.get(selectPosition).checked = true;
            }

            setBankAdapter(tempList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_other:
                // Passes bankList, which stays null until the list request succeeds, so the full
                // list page then fetches the banks itself.
                startActivityForResult(BankCardActivity.newIntent(this,bankList), requestCode);
                break;

            case R.id.btn:
                submitBind();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_bind_bank_card_layout);
        initViews();
        initTitle();
    }

    @Override
    public void onRequestError(String uri, int error, String desc, String moreInfo, Object... infos) {
        // Base handling runs first, then a toast with the server's message or a fallback text.
        super.onRequestError(uri, error, desc, moreInfo, infos);

        if (ApiEndpoints.bankListUrl.equals(uri)){
            ToastUtils2.showToast(this,formatText(desc,moreInfo, "获取数据失败"));
        }else if (ApiEndpoints.bankcardBindUrl.equals(uri)){
            ToastUtils2.showToast(this,formatText(desc,moreInfo, "绑定银行卡失败"));
        }
    }

    @Override
    public void onRequestSuccess(String uri, String data, Object... infos) {
        super.onRequestSuccess(uri, data, infos);
        if (ApiEndpoints.bankListUrl.equals(uri)){
            ArrayList<BankModel> list = JsonUtils.parseList(data,BankModel.class);
            // An empty or unparsable list leaves the inline list empty and selectedBank null, so
            // submitBind refuses to bind.
            if (list != null && list.size() > 0){
                showBanks(list);
            }
        }else if (ApiEndpoints.bankcardBindUrl.equals(uri)){
            ToastUtils2.showToast(this, "绑定成功");
            setResult(RESULT_OK);
            finish();
        }
    }
}
