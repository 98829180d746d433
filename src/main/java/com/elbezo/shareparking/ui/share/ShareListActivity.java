/*
 * Lists the user's shared parking spaces page by page and lets them add or delete spaces and open
 * the owner orders screen. resetPage fetches the first page plus the booking settings, and
 * showLoadingFooter fetches the next page; both build their parameters with getRequestParams and
 * read currentPage from the paging base. Responses return through onRequestSuccess, which puts the
 * parsed list into the adapter, stores autoStartMinutes from the settings, or refreshes after a
 * delete. The list is also refreshed when adding a space returns RESULT_OK, or when an EventBus
 * MessageEvent of type REQUEST_ADD_SPACE arrives on the main thread.
 */
package com.elbezo.shareparking.ui.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.model.BookSettings;
import com.elbezo.shareparking.model.ShareSpaceInfo;
import com.elbezo.shareparking.model.ShareSpaceList;
import com.elbezo.shareparking.ui.adapter.ShareListAdapter;
import com.elbezo.shareparking.ui.myorder.MyOrderShareActivity;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的车位
 */
public class ShareListActivity extends old_BaseRecyclerListActivity implements View.OnClickListener {

    /**
     * Also used as the MessageEvent type that triggers a refresh.
     */
    public static final int REQUEST_ADD_SPACE = 11;

    private ShareListAdapter adapter;

    /**
     * Filled from the booking settings; it stays 0 until they load and is passed to the owner
     * orders screen.
     */
    private int autoStartMinutes;

    @Override
    protected int getPageSize() {
        // Returned to the paging base as the number of items per page.
        return 20;
    }


    public static Intent newIntent(Context context) {
        return new Intent(context, ShareListActivity.class);
    }


    private void loadSettings() {
        Map<String, String> params = new HashMap<>();
        sendRequestWithoutTip(ApiEndpoints.v3BookSettingsUrl, params);
    }

    private
    void deleteSpace(long spaceId) {
        Map<String, String> params = new HashMap<>();
        params.put("spaceId", spaceId + "");
        sendRequest(ApiEndpoints.v3SpaceDeleteUrl, params, "车位删除中...");
    }


    private
    void loadSpaceList() {
        Map<String, String> params = getRequestParams();
        sendRequestWithoutTip(ApiEndpoints.spaceNewSharesUrl, params);
    }


    private void showSpaceList(List<ShareSpaceInfo> list) {
        // Page 1 replaces the adapter contents and reveals the orders menu item only when at least
        // one space exists; later pages append. Nothing here hides the item again.
        if (1 == currentPage) {
            adapter.replaceItems(list);
            if (null != list && list.size() > 0) {
                getToolbar().getMenu().findItem(R.id.action_space_order).setVisible(true);
            }
        } else {
            adapter.addItems(list);
        }
    }


    @Override
    public int getMenuResId() {
        return R.menu.action_space_order;
    }

    @Override
    public void resetPage() {
        // Resets paging through the base, then requests the page data and the settings.
        super.resetPage();
        loadSpaceList();
        loadSettings();
    }


    @Override
    public void showLoadingFooter() {
        super.showLoadingFooter();
        // Each time the loading footer shows, the next page is requested.
        loadSpaceList();
    }


    /**
     * The delete request is sent only when the confirm button is pressed; the cancel button has no
     * listener.
     */
    public void showDeleteConfirm(final long spaceId, String code) {
        DialogHelper.createConfirmDialog(this, "提示", "确定删除" + code + "这个车位吗？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSpace(spaceId);
            }
        }, "取消", null);
    }


    private void setupViews() {
        setTitle("我的车位");

        emptyLayout.setImageTipResource(R.mipmap.ic_error_share);

        // The recycler sits inside a PtrFrameLayout, so its params are cast to that type before
        // the top margin is set.
        ViewGroup.MarginLayoutParams layoutParams = (PtrFrameLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.item_vertical_spacing);
        recyclerView.setLayoutParams(layoutParams);

        findViewById(R.id.layout_add).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_add)).setText("新增车位");

        adapter = new ShareListAdapter(this);
        setListAdapter2(adapter);
        // Hidden until a non-empty first page arrives in showSpaceList.
        getToolbar().getMenu().findItem(R.id.action_space_order).setVisible(false);

        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when adding a space finished with RESULT_OK.
        if (ShareListActivity.REQUEST_ADD_SPACE == requestCode && RESULT_OK == resultCode) {
            refreshList();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add:
                AppHelper.trackEvent(this, R.string.btn_release_added, null);
                startActivityForResult(AddSpaceActivity.createIntent(this), REQUEST_ADD_SPACE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout_with_bottom_btn);
        // Registered here and unregistered in onDestroy, so events stop once the screen is
        // destroyed.
        EventBus.getDefault().register(this);
        setupViews();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_space_order) {
            AppHelper.trackEvent(this, R.string.btn_order_owner, null);
            startActivity(MyOrderShareActivity.createAutoStartIntent(this, autoStartMinutes));
        }
        return super.onMenuItemClick(item);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (REQUEST_ADD_SPACE == event.type) {
            refreshList();
        }
    }


    @Override
    public void onRequestError(String url, int status, String message, String error, Object... args) {
        // List errors go to the base class. Delete errors show a toast built from the first
        // non-empty of message, error and a fallback. Errors on the settings request are not
        // handled here.
        if (ApiEndpoints.spaceNewSharesUrl.equals(url)) {
            super.onRequestError(url, status, message, error, args);
        } else if (ApiEndpoints.v3SpaceDeleteUrl.equals(url)) {
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(message, error, "删除失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String response, Object... args) {
        super.onRequestSuccess(url, response, args);
        if (ApiEndpoints.spaceNewSharesUrl.equals(url)) {
            ShareSpaceList shareSpaceList = JsonUtils.fromJson(response, ShareSpaceList.class);
            // A null body, a null list or an empty list clears the adapter and switches to empty
            // mode with a total of 0.
            if (null == shareSpaceList || null == shareSpaceList.list || 0 == shareSpaceList.list.size()) {
                showSpaceList(null);
                updateList(0, MODE_EMPTY, "亲，您还没添加车位哦！");
            } else {
                showSpaceList(shareSpaceList.list);
                // Passes the server's total with MODE_REFRESH to updateList.
                updateList(shareSpaceList.total, MODE_REFRESH, null);
            }
        } else if (ApiEndpoints.v3BookSettingsUrl.equals(url)) {
            BookSettings bookSettings = JsonUtils.fromJson(response, BookSettings.class);
            if (null != bookSettings) {
                // If parsing returns null, the previous value is kept.
                autoStartMinutes = bookSettings.autoStartMin;
            }
        } else if (ApiEndpoints.v3SpaceDeleteUrl.equals(url)) {
            ToastUtils2.showToast(this, "删除成功");
            // After a successful delete the list is refreshed.
            refreshList();
        }
    }
}
