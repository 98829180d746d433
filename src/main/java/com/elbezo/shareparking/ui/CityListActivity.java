/*
 * Screen that lists cities loaded from the server and offers the current located city as a
 * shortcut, returning the chosen city to the caller under the "data" extra. onCreate binds views
 * first, then sets up the adapter, location text and first load. resetPage sends the city request,
 * and onRequestSuccess either fills the adapter or shows the empty state.
 */
package com.elbezo.shareparking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.ui.adapter.CityAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.amap.api.location.AMapLocation;

import java.util.List;

public class CityListActivity extends old_BaseRecyclerListActivity implements View.OnClickListener {

    private CityAdapter cityAdapter;

    private TextView locationText;

    public static Intent newIntent(Context context) {
        return new Intent(context, CityListActivity.class);
    }

    private void requestCityList() {
        sendRequest(ApiEndpoints.indexCitiesUrl, null);
    }

    // 刷新定位文字
    private boolean refreshLocationText() {
        AMapLocation aMapLocation = MyApplication.getInstance().getLocation();
        MainCityInfo mainCityInfo = MyApplication.getInstance().getCurrentCity();

        // 定位失败
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0 || mainCityInfo == null) {
            locationText.setText("");
            locationText.setHint(AppHelper.describeLocation(aMapLocation));
        } else {
            locationText.setText(mainCityInfo.shortName);
            return true;
        }
        return false;
    }

    private void initView() {
        setTitle("请选择城市");
        cityAdapter = new CityAdapter(this);
        setListAdapter2(cityAdapter);

        refreshLocationText();
        refreshList();
    }

    private void initViews() {
        locationText = (TextView) findViewById(R.id.tv);

        findViewById(R.id.layout_current).setOnClickListener(this);
    }

    @Override
    public void resetPage() {
        super.resetPage();

        requestCityList();
    }

    /**
     * Ends the screen with RESULT_OK and the city under the "data" extra, for the caller to read.
     */
    public void returnSelectedCity(MainCityInfo city) {
        Intent intent = new Intent();
        intent.putExtra("data", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 当前位置
            case R.id.layout_current: {
                // Non-empty text means the last refresh succeeded, so the current city is returned
                // at once. Otherwise location is checked again, and the list is reloaded only if
                // that check now succeeds.
                if (!TextUtils.isEmpty(locationText.getText().toString())) {
                    MainCityInfo mainCityInfo = MyApplication.getInstance().getCurrentCity();
                    returnSelectedCity(mainCityInfo);
                } else if (refreshLocationText()){
                    refreshList();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_layout);

        // initViews must run first: initView calls refreshLocationText, which writes to
        // locationText.
        initViews();
        initView();
    }

    @Override
    public void onRequestSuccess(String url, String data, Object... args) {
        super.onRequestSuccess(url, data, args);

        List<MainCityInfo> items = JsonUtils.parseList(data, MainCityInfo.class);
        // A null or empty parse result clears the adapter and shows the empty state with the
        // no-data message.
        if (items != null && items.size() != 0) {
            cityAdapter.replaceItems(items);
            updateList(0, MODE_REFRESH, null);
        } else {
            cityAdapter.replaceItems(null);
            updateList(0, MODE_EMPTY, "暂无数据");
        }

        cityAdapter.replaceItems(items);
    }

}
