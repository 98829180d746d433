/*
 * Lists the user's delivery addresses page by page, lets the user add and delete them, and in
 * choose mode hands one address back to the caller. onCreate wires the add button, then initData
 * reads the launch extras and starts a refresh. The base class's resetPage and showLoadingFooter
 * hooks each trigger loadAddresses, and each list reply either replaces page 1 or appends a later
 * page. Adding goes through AddressAddActivity and reloads on RESULT_OK. Deleting asks first, then
 * removes the item locally on success without reloading. In choose mode, the back press decides
 * which address to return.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.AddressInfo;
import com.elbezo.shareparking.model.AddressListModel;
import com.elbezo.shareparking.ui.adapter.AddressListAdapter;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.recyclerView.SpaceItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收件地址列表
 */
public class AddressListActivity extends old_BaseRecyclerListActivity implements View.OnClickListener {
    private final static int REQUEST_ADD_ADDRESS = 11;
    private AddressListAdapter addressAdapter;
    /**
     * Set from the isChoose extra. When it is false, returnSelected does nothing and the back
     * press behaves normally.
     */
    private boolean chooseMode = false;
    private long selectedAddressId = -1;// 传递进来的地址ID，选中使用

    public static Intent createIntent(Context context) {
        return createChooseIntent(context, false, -1);
    }

    /**
     * These extra keys must match the ones read in initData. createIntent passes false and -1, so
     * no address counts as passed in.
     */
    public static Intent createChooseIntent(Context context, boolean isChoose, long addressId) {
        Intent intent = new Intent(context, AddressListActivity.class);
        intent.putExtra("isChoose", isChoose);
        intent.putExtra("addressId", addressId);
        return intent;
    }

    private void deleteAddress(AddressInfo addressInfo) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id", "" + addressInfo.id);
        // The AddressInfo travels as the request's extra argument so onRequestSuccess can remove
        // that exact item.
        sendRequest(ApiEndpoints.addressDeleteUrl, requestMap, "地址删除中",addressInfo);
    }

    private void loadAddresses() {
        Map<String, String> params = getRequestParams();
        sendRequestWithoutTip(ApiEndpoints.addressListUrl, params);
    }

    private void showAddresses(List<AddressInfo> results) {
        // Page 1 replaces what is shown, so a refresh drops stale rows; later pages are appended.
        if (currentPage == 1) {
            addressAdapter.replaceItems(results);
        } else {
            addressAdapter.addItems(results);
        }
    }

    private void initData() {
        setTitle("收件地址");
        chooseMode = getIntent().getBooleanExtra("isChoose", false);
        selectedAddressId = getIntent().getLongExtra("addressId", -1);
        addressAdapter = new AddressListAdapter(this);
        setListAdapter2(addressAdapter);
        refreshList();
    }

    private void initViews() {
        findViewById(R.id.layout_add).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_add)).setText("新增地址");
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpaceItemDecoration((int) getResources().getDimension(R.dimen.space_list));
    }

    @Override
    public void showLoadingFooter() {
        super.showLoadingFooter();
        loadAddresses();
    }

    @Override
    public void resetPage() {
        super.resetPage();
        loadAddresses();
    }

    public void confirmDelete(final AddressInfo ai, int position) {
        // position is 0-based, so the first row is shown as 发票地址1.
        DialogHelper.showTipDialog(AddressListActivity.this, false, "确定删除【发票地址" + (position + 1) + "】?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAddress(ai);
            }
        });
    }

    public void returnSelected(AddressInfo address, int index) {
        if (chooseMode) {
            // index -1: the address passed in is still in the list, keep the caller's selection
            if (index != -1) {
                Intent data = new Intent();
                data.putExtra("data", address);
                data.putExtra("position", index);
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add started from this screen reloads the list; a cancelled add leaves
        // it as it is.
        if (REQUEST_ADD_ADDRESS == requestCode && resultCode == RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void onBackPressed() {
        // The scan stops at the first item that is either the passed-in address or a default one.
        // For example, with selectedAddressId 9 and items [id 5, id 7 default], it returns id 7 at
        // index 1. With selectedAddressId 5 it stops at index 0 with -1 and sets no result. If
        // neither kind of item is found, the first item is returned at index 0.
        int index = 0;
        // An empty list in choose mode falls through to the normal back behaviour and returns no
        // result.
        if (chooseMode && addressAdapter.getItems() != null && addressAdapter.getItems().size() > 0) {
            int itemCount = addressAdapter.getItemCount();
            AddressInfo address = addressAdapter.getItems().get(0);
            for (int i = 0; i < itemCount; i++) {
                AddressInfo curAddress = addressAdapter.getItems().get(i);
                if (curAddress.id == selectedAddressId) {
                    index = -1;
                    break;
                }
                if (curAddress.defaultValue == 1) {
                    address = curAddress;
                    index = i;
                    break;
                }
            }
            returnSelected(address, index);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_add) {
            // A count above 2 stops the add, which caps the list at three addresses.
            if (addressAdapter.getItemCount() > 2) {
                ToastUtils2.showToast(AddressListActivity.this, "最多添加三个收件地址");
                return;
            }
            startActivityForResult(AddressAddActivity.createIntent(this), REQUEST_ADD_ADDRESS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout_with_bottom_btn);
        // initViews runs before initData, and initData starts the first load.
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String tag, int errorCode, String errorType, String msg, Object... args) {
        // List errors go to the base handling, delete errors only show a toast, and errors for any
        // other tag are ignored.
        if (ApiEndpoints.addressListUrl.equals(tag)) {
            super.onRequestError(tag, errorCode, errorType, msg, args);
        } else if (ApiEndpoints.addressDeleteUrl.equals(tag)) {
            ToastUtils2.showToast(this, formatText(errorType, msg, "删除地址失败"));
        }
    }

    @Override
    public void onRequestSuccess(String tag, String result, Object... extra) {
        super.onRequestSuccess(tag, result, extra);
        if (ApiEndpoints.addressListUrl.equals(tag)) {
            AddressListModel model = JsonUtils.fromJson(result, AddressListModel.class);
            // A missing or empty list counts as empty: null goes to showAddresses, and the
            // empty-state message is shown.
            if (model != null && model.list != null && model.list.size() != 0) {
                showAddresses(model.list);
                updateList(model.total, MODE_REFRESH, null);
            } else {
                showAddresses(null);
                updateList(0, MODE_EMPTY, "亲，您还没添加发票地址哦！");
            }
        }else if (ApiEndpoints.addressDeleteUrl.equals(tag)) {
            ToastUtils2.showToast(this, "删除成功");
            // extra holds the AddressInfo that deleteAddress passed along with the request.
            if(extra.length>0) {
                addressAdapter.removeItem((AddressInfo)extra[0]);
            }
            // Removing the last item switches to the empty state without asking the server again.
            if (addressAdapter.getItemCount() <= 0) {
                updateList(0, MODE_EMPTY, "亲，您还没添加发票地址哦！");
            }
        }
    }
}
