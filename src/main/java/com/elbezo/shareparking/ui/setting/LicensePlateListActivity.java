/*
 * Shows the user's own license plates and, when opened for picking, a second list of other plates,
 * both filled through one pull-to-refresh cycle. initData reads the launch mode and calls
 * autoRefresh, and refreshHandler picks which request to send. onRequestSuccess and onRequestError
 * chain from the own-plate request to the other-plate request and then end the refresh. The other
 * list is filtered against the own list, so showMinePlates has to run before showOthersPlates. Add
 * screens report back through onActivityResult, which records pendingResultCode and refreshes
 * again; a long press deletes after a confirm, and in pick mode a tap returns the plate to the
 * caller.
 */
package com.elbezo.shareparking.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.PlateInfo;
import com.elbezo.shareparking.model.PlateList;
import com.elbezo.shareparking.ui.adapter.LicensePlateAdapter;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.elbezo.shareparking.views.RefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车牌管理
 */

public class LicensePlateListActivity extends BaseActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, LicensePlateListActivity.class);
    }

    /**
     * Builds the pick-mode intent: launchId 3 makes initData show the second list and makes item
     * taps return the chosen plate. createIntent sets no launchId, so it reads as 0.
     */
    public static Intent createLaunchIntent(Context context) {
        Intent intent = new Intent(context, LicensePlateListActivity.class);
        intent.putExtra("launchId", 3);
        return intent;
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_MINE = 1;
    private static final int STATE_OTHERS = 2;

    private RefreshLayout refreshLayout;

    private View addMineLayout;
    private View addOthersLayout;
    private ListLayout mineList;//我的车牌
    private View titleMine;
    private LicensePlateAdapter mineAdapter;
    private ListLayout othersList;//他车牌
    private View titleOthers;
    private LicensePlateAdapter othersAdapter;

    private static final int REQUEST_ADD_MINE = 11;
    private static final int REQUEST_ADD_OTHERS = 12;

    /**
     * Request code of the last add screen that returned RESULT_OK, or 0 if none. It is only set,
     * never cleared, so after one add it keeps steering refreshHandler on every later refresh.
     */
    private int pendingResultCode = 0;// 0:无意义
    /**
     * Copied from the launchId extra: 3 is pick mode, and any other value is plain management.
     */
    private int launchMode = 0;

    /**
     * Last list passed to showOthersPlates, kept before the duplicate filter so that a refresh
     * which skips the other request can filter it again. It stays null while the second list is
     * hidden, because showOthersPlates returns early then.
     */
    private List<PlateInfo> plates = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_plate_list_layout);

        initViews();
        initData();
    }

    /**
     * Chooses the request 100 ms after a refresh starts. For example, a first refresh in pick mode
     * has pendingResultCode 0 and the second list visible, so it calls loadMinePlates(true), whose
     * reply then loads the other list. In plain mode the second list is GONE, so only own plates
     * load.
     */
    PtrDefaultHandler refreshHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            frame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Loads own plates only, either because an own plate was just added or because
                    // the second list is hidden. The reply then filters the cached other plates
                    // again instead of fetching them.
                    if (REQUEST_ADD_MINE == pendingResultCode
                            || LicensePlateListActivity.this.othersList.getVisibility() == View.GONE) {
                        loadMinePlates(false);
                    } else if (REQUEST_ADD_OTHERS == pendingResultCode) {
                        // Fetches only the other list; the own list keeps its current adapter.
                        loadOthersPlates();
                    } else {
                        loadMinePlates(true);
                    }
                }
            }, 100);
        }
    };

    private void initData() {
        setTitle("车牌管理");
        // The second list's visibility must be set before autoRefresh, because refreshHandler and
        // showOthersPlates both branch on it.
        launchMode = getIntent().getIntExtra("launchId", 0);
        if (3 == launchMode) {
            setTitle("选择车牌");
            titleOthers.setVisibility(View.VISIBLE);
            othersList.setVisibility(View.VISIBLE);
            addOthersLayout.setVisibility(View.VISIBLE);
        } else {
            titleOthers.setVisibility(View.GONE);
            othersList.setVisibility(View.GONE);
            addOthersLayout.setVisibility(View.GONE);
        }
        autoRefresh();
    }

    private void autoRefresh() {
        // Posting puts autoRefresh on the UI message queue, so it runs after the current step,
        // such as onCreate or onActivityResult, has returned.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        });
    }

    private void initViews() {
        addMineLayout = findViewById(R.id.layout_add_mine);
        addOthersLayout = findViewById(R.id.layout_add_others);
        addMineLayout.setOnClickListener(this);
        addOthersLayout.setOnClickListener(this);

        mineList = (ListLayout) findViewById(R.id.layout_list_mine);
        othersList = (ListLayout) findViewById(R.id.layout_list_others);
        mineList.setOnItemClickListener(mineItemClickListener);
        mineList.setOnLongItemClickListener(mineItemLongClickListener);
        othersList.setOnItemClickListener(othersItemClickListener);
        othersList.setOnLongItemClickListener(othersItemLongClickListener);

        titleMine = findViewById(R.id.tv_title_mine);
        titleOthers = findViewById(R.id.tv_title_others);

        refreshLayout = (RefreshLayout) findViewById(R.id.layout_refresh);
        // Every pull, and every autoRefresh, goes through refreshHandler.
        refreshLayout.setPtrHandler(refreshHandler);
    }

    ListLayout.OnItemClickListener mineItemClickListener = new ListLayout.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Object item, int position) {
            // Only pick mode reacts to a tap. It returns the tapped own plate under the "data"
            // extra with RESULT_OK and closes the screen.
            if (3 == LicensePlateListActivity.this.launchMode) {
                PlateInfo plateInfo = (PlateInfo) mineAdapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("data", plateInfo);
                LicensePlateListActivity.this.setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    ListLayout.OnItemClickListener othersItemClickListener = new ListLayout.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Object item, int position) {
            if (3 == LicensePlateListActivity.this.launchMode) {
                // The position indexes othersAdapter, which holds the filtered list, not the raw
                // plates field.
                PlateInfo plateInfo = (PlateInfo) othersAdapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("data", plateInfo);
                LicensePlateListActivity.this.setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    ListLayout.OnItemLongClickListener mineItemLongClickListener = new ListLayout.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, Object item, int position) {
            // A long press works in any mode; the isMine flag decides which delete request is
            // sent.
            final PlateInfo plateInfo = (PlateInfo) mineAdapter.getItem(position);
            confirmDelete(plateInfo, true);
        }
    };

    ListLayout.OnItemLongClickListener othersItemLongClickListener = new ListLayout.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, Object item, int position) {
            final PlateInfo plateInfo = (PlateInfo) othersAdapter.getItem(position);
            confirmDelete(plateInfo, false);
        }
    };

    private void confirmDelete(final PlateInfo plateInfo, final boolean isMine) {
        // The plate number appears in the question. Only the confirming button sends a delete, and
        // the two delete methods use different endpoints and id keys.
        DialogHelper.showTipDialog(this, false, "确定删除车牌号【" + plateInfo.plateNo + "】?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isMine) {
                    deleteMinePlate(plateInfo);
                } else {
                    deleteOthersPlate(plateInfo);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {//如果回来的是RESULT_OK才走
            return;
        }
        // Records which add screen returned, so the next refresh reloads just that list.
        if (REQUEST_ADD_MINE == requestCode) {
            pendingResultCode = REQUEST_ADD_MINE;//添加我的车牌号
        } else if (REQUEST_ADD_OTHERS == requestCode) {
            pendingResultCode = REQUEST_ADD_OTHERS;
        }
        // Refreshes for any RESULT_OK. An unknown requestCode leaves the old pendingResultCode to
        // decide what loads.
        autoRefresh();
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK even when nothing was chosen. The result is the first entry of plates,
        // which is the unfiltered other list, or null when that list is empty or was never stored,
        // as in plain mode.
        PlateInfo info = null;
        if (plates != null && plates.size() > 0) {
            info = plates.get(0);
        }
        Intent data = new Intent();
        data.putExtra("data", info);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onRequestSuccess(String apiName, String data, Object... args) {
        super.onRequestSuccess(apiName, data, args);
        if (ApiEndpoints.v3UserPlateUrl.equals(apiName)) {//请求车牌列表
            List<PlateInfo> plates = JsonUtils.parseList(data, PlateInfo.class);
            showMinePlates(plates);
            // args[0] is the showOthers flag that loadMinePlates sent with the request. When it is
            // true, the chain goes on to the other list and the refresh stays open until that
            // reply arrives.
            Boolean showOthers = Boolean.valueOf(args[0].toString());
            if (showOthers) {
                loadOthersPlates();
            } else {
                // No new fetch here: the cached other list is filtered against the new own list,
                // and then the refresh ends.
                showOthersPlates(this.plates);
                refreshLayout.refreshComplete();
            }
        } else if (ApiEndpoints.plateListUrl.equals(apiName)) {
            PlateList list = JsonUtils.parseObject(data, PlateList.class);
            // A null parse result shows an empty other list instead of keeping the old one.
            showOthersPlates(list == null ? null : list.list);
            refreshLayout.refreshComplete();
        } else if (ApiEndpoints.plateDelUrl.equals(apiName)) {//他的车牌删除成功，回调
            ToastUtils2.showToast(this, "删除成功");
            if (args.length > 0) {
                // The adapter's item list is edited in place and the adapter is rebuilt from it.
                // args[0] is the PlateInfo that deleteOthersPlate sent with the request.
                ArrayList<PlateInfo> list = (ArrayList<PlateInfo>) othersAdapter.getItems();
                list.remove((PlateInfo) args[0]);
                showOthersPlates(list);
            }
        } else if (ApiEndpoints.v3UserPlateDelUrl.equals(apiName)) {// 我的车牌删除成功，回调
            ToastUtils2.showToast(this, "删除成功");
            if (args.length > 0) {
                ArrayList<PlateInfo> list = (ArrayList<PlateInfo>) mineAdapter.getItems();
                list.remove((PlateInfo) args[0]);
                // Rebuilding also re-checks whether the add entry shows. The other list is not
                // filtered again here.
                showMinePlates(list);
            }
        }
    }

    @Override
    public void onRequestError(String apiName, int errorNo, String errorCode,
                               String strMsg, Object... args) {
        if (ApiEndpoints.v3UserPlateUrl.equals(apiName)) {
            // On failure the own list is emptied, but the chain still continues, so a pick-mode
            // refresh still fetches the other list and then ends.
            showMinePlates(null);
            if (Boolean.valueOf(args[0].toString())) {
                loadOthersPlates();
            } else {
                refreshLayout.refreshComplete();
            }
        } else if (ApiEndpoints.plateListUrl.equals(apiName)) {
            showOthersPlates(null);
            refreshLayout.refreshComplete();
        } else if (ApiEndpoints.plateDelUrl.equals(apiName) || ApiEndpoints.v3UserPlateDelUrl.equals(apiName)) {
            // A failed delete leaves both lists untouched and only shows a message from
            // formatText, with a fallback text.
            ToastUtils2.showToast(this, formatText(errorCode, strMsg, "删除失败"));
        }
    }

    @Override
    public void onClick(View v) {
        // Both entries open the same add screen, and the boolean selects own or other plate. The
        // request code that comes back in onActivityResult decides which list reloads.
        switch (v.getId()) {
            case R.id.layout_add_mine: {
                Intent intent = LicensePlateAddActivity.createIntent(this, true);
                this.startActivityForResult(intent, REQUEST_ADD_MINE);
            }
            break;
            case R.id.layout_add_others: {
                Intent intent = LicensePlateAddActivity.createIntent(this, false);
                this.startActivityForResult(intent, REQUEST_ADD_OTHERS);
            }
            break;
        }
    }

    private void loadMinePlates(boolean showOthers) {
        Map<String, String> params = null;
        // No parameters are sent. showOthers goes along as an extra request argument so that both
        // callbacks know whether to chain.
        sendRequestWithoutTip(ApiEndpoints.v3UserPlateUrl, params, showOthers);
    }

    private void loadOthersPlates() {
        // Asks for page currentPage with 7 plates per page; showOthersPlates then keeps at most 5
        // of them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "" + currentPage);
        params.put("count", "7");
        sendRequestWithoutTip(ApiEndpoints.plateListUrl, params);
    }

    private void deleteMinePlate(PlateInfo plateInfo) {
        Map<String, String> params = new HashMap<String, String>();
        // Own plates are deleted by plateId and other plates by id. The PlateInfo goes along as
        // the extra argument so the success callback can remove it from the list.
        params.put("plateId", plateInfo.id);
        sendRequest(ApiEndpoints.v3UserPlateDelUrl, params, "车牌删除中", plateInfo);
    }

    private void deleteOthersPlate(PlateInfo plateInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", plateInfo.id);
        sendRequest(ApiEndpoints.plateDelUrl, params, "车牌删除中", plateInfo);
    }

    /**
     * Always replaces the adapter, so the shown list is exactly the one given, and null means
     * empty.
     */
    private void showMinePlates(List<PlateInfo> plates) {
        if (plates == null) {
            plates = new ArrayList<PlateInfo>();
        }
        mineAdapter = new LicensePlateAdapter(this, plates);
        mineList.setAdapter(mineAdapter);
        // The add entry hides only when there is more than one plate: 0 or 1 plate shows it, and 2
        // hide it.
        if (plates.size() > 1) {
            addMineLayout.setVisibility(View.GONE);
        } else {
            addMineLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filters the other plates by plateNo against the own adapter and keeps at most 5. For
     * example, others A, B, C, D with own B give A, C, D, and eight plates that match no own plate
     * give the first five.
     */
    private void showOthersPlates(List<PlateInfo> plates) {
        // In plain mode nothing is stored or shown, which also keeps plates null.
        if (othersList.getVisibility() == View.GONE) {
            return;
        }
        if (plates == null) {
            plates = new ArrayList<PlateInfo>();
        }
        this.plates = plates;
        List<PlateInfo> list = new ArrayList<PlateInfo>();
        int count = plates.size();
        // Reads mineAdapter, so showMinePlates must have run at least once before. The refresh
        // chain loads own plates first for this reason.
        int mineCount = mineAdapter.getCount();
        for (int i = 0; i < count; i++) {
            PlateInfo plateInfo = plates.get(i);
            boolean sameWithMine = false;
            for (int j = 0; j < mineCount; j++) {
                final PlateInfo plate = (PlateInfo) mineAdapter.getItem(j);
                if (plateInfo.plateNo.equals(plate.plateNo)) {
                    sameWithMine = true;
                    break;
                }
            }
            // at most 5 plates that are not already among the user's own
            if (!sameWithMine && list.size() < 5) {
                list.add(plateInfo);
            }
        }
        othersAdapter = new LicensePlateAdapter(this, list);
        othersList.setAdapter(othersAdapter);
    }
}
