/*
 * Shows the user's ETC payment bindings and manages them. A header switch turns ETC payment on or
 * off for the account, dialogs enable, disable or delete single cards, and a footer button opens
 * ETCAddActivity. Each action sends a request, and its success handler calls loadList to refresh.
 * A MessageEvent of type 14 from EventBus, posted by ETCEditActivity, also triggers a reload. The
 * header, footer and empty views are built before the list loads because showList reads the fields
 * they assign.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseRecyclerListActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.EtcList;
import com.elbezo.shareparking.ui.adapter.ETCListAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ETCListActivity extends BaseRecyclerListActivity implements View.OnClickListener {

    /**
     * Set by createHeaderView, createFooterView and createErrorView. They stay null until
     * initRecyclerView has run.
     */
    ImageView checkBox;
    View addButton;
    TextView errorText;
    View errorLayout;
    private ETCListAdapter adapter;

    private void initRecyclerView() {
        setTitle("临停ETC支付");
        adapter = new ETCListAdapter(this);
        adapter.setHeaderFooterEmpty(true, true);
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        adapter.setEmptyView(createErrorView());
        setListAdapter(adapter, false);

        // The first load runs only after all three views exist, so showList can touch them.
        loadList("获取数据中");
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ETCListActivity.class);
    }

    /**
     * The request is sent only when the user confirms; cancelling changes nothing.
     */
    private void showToggleDialog(boolean enable) {
        DialogHelper.createMessageDialog(this, "提示",
                new StringBuffer("是否").append(enable ? "启用" : "关闭")
                        .append("ETC支付？").toString(),
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toggleEtcPay(enable);
                    }
                }, "取消", null, null);
    }

    private void toggleEtcPay(boolean enable) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", LoginUtils.getMobile(this));
        // The account-wide switch sends "0" to enable and "1" to disable. The enable flag is
        // passed as extra data so the result handlers can choose their message.
        params.put("disable", enable ? "0" : "1");
        String text = new StringBuilder().append("ETC支付")
                .append(enable ? "开启" : "关闭").append("中").toString();
        sendRequest(ApiEndpoints.v3EtcAllDisableUrl, params, text, enable);
    }

    private void deleteEtc(String etcNum, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("etcNum", etcNum);
        sendRequest(ApiEndpoints.v3EtcDeleteUrl, params, "删除中");
    }

    private void toggleEtc(boolean enable, String etcNum) {
        Map<String, String> params = new HashMap<>();
        params.put("etcNum", etcNum);
        params.put("mobile", LoginUtils.getMobile(this));
        // A single card uses "2" to enable, unlike the account-wide "0", and "1" to disable.
        params.put("disable", enable ? "2" : "1");
        String text = new StringBuilder().append("ETC支付")
                .append(enable ? "开启" : "关闭").append("中").toString();
        sendRequest(ApiEndpoints.v3EtcDisableUrl, params, text, enable);
    }

    private void loadList(String text) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        // Asks for page 1 with a count of Integer.MAX_VALUE (2147483647) so the whole list arrives
        // in one response; there is no paging.
        params.put("count", String.valueOf(Integer.MAX_VALUE));
        sendRequest(ApiEndpoints.v3EtcListUrl, params, text);
    }

    private View createErrorView() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.etc_error_layout, recyclerView, false);
        errorText = view.findViewById(R.id.tv_error);
        errorLayout = view.findViewById(R.id.layout_error);
        // The error row starts hidden. Only showList's null branch makes it visible.
        errorLayout.setVisibility(View.GONE);
        return view;
    }

    private View createFooterView() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.etc_list_footer, recyclerView, false);
        addButton = view.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        // Hidden until a response shows that payment is enabled or that no data could be read.
        addButton.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Returning null leaves the rows without a divider decoration.
        return null;
    }

    private View createHeaderView() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.etc_list_header, recyclerView, false);
        checkBox = view.findViewById(R.id.cb);
        checkBox.setOnClickListener(this::onClick);
        return view;
    }

    /**
     * There are three cases. If payment is enabled (disabled == 0), the switch is on, the cards
     * are shown and the add button appears. If a response says otherwise, the switch is off, the
     * list is cleared and both the add button and the error row are hidden. With no data, the
     * switch is off, the "no vehicles" text and the add button are shown.
     */
    private void showList(EtcList info) {
        if (info != null && info.disabled == 0) {
            checkBox.setSelected(true);
            adapter.setNewData(info.list);
            addButton.setVisibility(View.VISIBLE);
        } else if (info != null) {
            checkBox.setSelected(false);
            adapter.setNewData(null);
            errorLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        } else {
            checkBox.setSelected(false);
            errorText.setText("暂未绑定车辆哟~");
            adapter.setNewData(null);
            errorLayout.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletion is sent only after the user confirms, with the card number and mobile given by the
     * caller.
     */
    public void showDeleteDialog(final String etcNum, final String mobile, String name) {
        DialogHelper.createConfirmDialog(this, "提示", "确定删除" + name + "?", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEtc(etcNum, mobile);
                    }
                }, "取消", null);
    }

    /**
     * For type 4, the dialog shows a support line as a link, and confirming dials it instead of
     * toggling. For other types it asks to close (type 2) or enable, and confirming calls
     * toggleEtc with enable true only for type 1.
     */
    public void showEnableDialog(int type, final String etcNum) {
        String text;
        List<TextLinkBuilder> list = new ArrayList<>();
        if (4 == type) {
            list.add(new TextLinkBuilder("400-000-1234").setUnderlined(false).setOnClickListener(new TextLinkBuilder.LinkClickListener() {
                @Override
                public void onClick(String tag) {
                    AppHelper.dialPhone(ETCListActivity.this, "4000001234");
                }
            }));
            text = "请联系客服开启ETC支付\n客服热线：400-000-1234";
        } else {
            text = new StringBuffer("是否").append(
                    2 == type ? "关闭" : "启用")
                    .append("ETC支付？").toString();
        }
        DialogHelper.showCustomerTipDialog(this, "提示", text, list, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (4 == type) {
                            AppHelper.dialPhone(ETCListActivity.this, "4000001234");
                        } else {
                            toggleEtc(1 == type, etcNum);
                        }
                    }
                }, "取消", null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                startActivity(ETCAddActivity.newIntent(this));
                break;
            case R.id.cb:
                // When the switch is on and the adapter holds no cards, a toast asks the user to
                // add a vehicle and no dialog opens.
                if (checkBox.isSelected()) {
                    if (adapter.getData().size() == 0) {
                        ToastUtils2.showToast(this, "请新增ETC支付车辆");
                        return;
                    }
                }
                // The dialog always asks for the opposite of the switch's current state.
                showToggleDialog(!checkBox.isSelected());
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_simple_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy; without it the edit screen's
        // event would not reach this list.
        EventBus.getDefault().register(this);
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Reloads with an empty progress text after ETCEditActivity posts type 14.
        if (event.type == 14) {
            loadList("");
        }
    }

    @Override
    public void onRequestError(String url, int code, String param, String subcode, Object... extraData) {
        super.onRequestError(url, code, param, subcode, extraData);
        if (ApiEndpoints.v3EtcListUrl.equals(url)) {
            LoginUtils.handleErrorCode(this, code);
            // showList(null) sets the default "no vehicles" text, which the next line replaces
            // with the server's message.
            showList(null);
            errorText.setText(formatText(param, subcode, "获取数据失败"));
        } else if (ApiEndpoints.v3EtcDisableUrl.equals(url) || ApiEndpoints.v3EtcAllDisableUrl.equals(url)) {
            // extraData[0] is the boolean passed by toggleEtcPay or toggleEtc; converting through
            // toString recovers it.
            boolean enable = Boolean.valueOf(extraData[0].toString());
            // The failure dialog appears only when handleErrorCode returns false.
            if (!LoginUtils.handleErrorCode(this, code)) {
                DialogHelper.createConfirmDialog(this, "提示",
                        formatText(param, subcode, enable ? "启用失败" : "关闭失败"),
                        "确定", null, "", null);
            }
        } else if (ApiEndpoints.v3EtcDeleteUrl.equals(url)) {
            LoginUtils.handleErrorCode(this, code);
            ToastUtils2.showToast(this, formatText(param, subcode, "删除失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... extraData) {
        super.onRequestSuccess(url, result, extraData);
        if (ApiEndpoints.v3EtcListUrl.equals(url)) {
            // A null parse result takes showList's no-data branch.
            showList(JsonUtils.fromJson(result, EtcList.class));
        } else if (ApiEndpoints.v3EtcDisableUrl.equals(url) || ApiEndpoints.v3EtcAllDisableUrl.equals(url)) {
            ToastUtils2.showToast(this,
                    Boolean.valueOf(extraData[0].toString()) ? "启用成功" : "关闭成功");
            loadList("获取数据中");
        } else if (ApiEndpoints.v3EtcDeleteUrl.equals(url)) {
            ToastUtils2.showToast(this, "删除成功");
            loadList("");
        }
    }

}
