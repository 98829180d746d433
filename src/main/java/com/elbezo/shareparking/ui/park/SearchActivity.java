/*
 * A search screen that turns a typed keyword into a location and returns it to the caller as a
 * SearchInfo extra "search" with RESULT_OK. While the user types, AMap input tips filtered by the
 * main city fill the associate list. When the text is empty, the history list is shown instead; it
 * is loaded from preferences on a background thread and delivered through SearchHandler. The IME
 * search action geocodes the keyword asynchronously, and onGeocodeSearched returns the first entry
 * with usable coordinates. The history footer serves both as an empty-state label and as a
 * clear-history button.
 */
package com.elbezo.shareparking.ui.park;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.SearchInfo;
import com.elbezo.shareparking.ui.adapter.SearchAssociateAdapter;
import com.elbezo.shareparking.ui.adapter.SearchHistoryAdapter;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import android.support.v7.widget.DividerItemDecoration;
import com.elbezo.shareparking.views.recyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.elbezo.shareparking.views.recyclerView.RecyclerViewUtils;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, GeocodeSearch
        .OnGeocodeSearchListener {
    private static final String ASSOCIATE_TAG = "associate";

    private TextView btnBack, tvFooter;
    private EditText etSearch;
    private ImageView ivClear;

    private View layoutHistory;
    private RecyclerView rvHistory;
    private SearchHistoryAdapter historyAdapter;

    private RecyclerView rvAssociate;
    private SearchAssociateAdapter associateAdapter;

    /**
     * Created on the first geocode request, with this activity as its listener.
     */
    private GeocodeSearch geocodeSearch;

    /**
     * Created in initAdapters on the main thread, so the history posted from the loader thread is
     * applied to the adapters on the main thread.
     */
    private SearchHandler handler;

    public static Intent newIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.park_search_layout);

        // initViews must run first, because initAdapters attaches adapters to the RecyclerViews it
        // looks up.
        initViews();
        initAdapters();
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // R.id.btn is the back button found in initViews.
            case R.id.btn: {
                onBackPressed();
            }
            break;
            case R.id.iv_clear: {
                // Clearing the text also fires the watcher, which hides the clear icon and shows
                // the history list.
                etSearch.setText("");
            }
            break;
            default:
                break;
        }
    }

    /**
     * Packs the chosen SearchInfo as the "search" extra with RESULT_OK and closes the screen.
     */
    public void returnResult(SearchInfo searchInfo) {
        Intent intent = new Intent();
        intent.putExtra("search", searchInfo);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search IME action is handled, and it is always consumed. A keyword that is
        // empty after trimming gets a toast and no request. Otherwise a progress dialog is shown,
        // which onGeocodeSearched later dismisses.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            final String keyword = etSearch.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils2.showToast(this, "\u8bf7\u8f93\u5165\u641c\u7d22\u5185\u5bb9");
            } else {
                showProgress("\u83b7\u53d6\u5730\u5740\u4e2d");
                geocodeAddress(keyword);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        // Dismissed first so that every outcome, success or failure, clears the dialog.
        dismissProgress();
        // Requires the success code and at least one address. Anything else shows the failure
        // toast.
        if (i == AMapException.CODE_AMAP_SUCCESS && geocodeResult.getGeocodeAddressList() != null && geocodeResult
                .getGeocodeAddressList().size() > 0) {
            SearchInfo tip = null;
            for (int j = 0; j < geocodeResult.getGeocodeAddressList().size(); j++) {
                GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(j);
                // Skips entries that have no point or a non-positive latitude or longitude. For
                // example, (31.2, 121.5) is accepted, while (0, 0) or a negative longitude is
                // skipped.
                if (geocodeAddress.getLatLonPoint() == null || geocodeAddress.getLatLonPoint().getLatitude() <= 0
                        || geocodeAddress.getLatLonPoint().getLongitude() <= 0) {
                    continue;
                }
                // Province, city and district are joined with no separator to form the stored
                // address.
                String address = geocodeAddress.getProvince() + geocodeAddress.getCity() + geocodeAddress.getDistrict();
                // The keyword is re-read from the edit text and trimmed, not taken from the query,
                // and the loop stops at the first usable entry.
                tip = new SearchInfo(etSearch.getText().toString().trim(), geocodeAddress.getLatLonPoint().getLatitude(),
                        geocodeAddress.getLatLonPoint().getLongitude(), address);
                break;
            }
            // If every entry was skipped, the same failure toast as the outer branch is shown.
            if (tip != null) {
                returnResult(tip);
            } else {
                ToastUtils2.showToast(this, "\u83b7\u53d6\u5730\u5740\u5931\u8d25\uff0c\u6682\u65e0\u641c\u7d22\u7ed3\u679c");
            }
        } else {
            ToastUtils2.showToast(this, "\u83b7\u53d6\u5730\u5740\u5931\u8d25\uff0c\u6682\u65e0\u641c\u7d22\u7ed3\u679c");
        }
    }

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every non-empty change, including text set by code, starts a new tip request. Empty
            // text hides the clear icon and brings back the history list.
            if (!TextUtils.isEmpty(s.toString())) {
                ivClear.setVisibility(View.VISIBLE);
                requestInputTips();
            } else {
                ivClear.setVisibility(View.GONE);
                showHistoryList();
            }
        }
    };

    private void requestInputTips() {
        Inputtips inputTips = new Inputtips(SearchActivity.this, new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
                List<Tip> tips = new ArrayList<>();
                // The main city is read again when the callback runs, so the filter uses the city
                // current at that moment.
                MainCityInfo mainCityInfo = MyApplication.getInstance().getMainCityInfo();
                String cityName = "";
                if (mainCityInfo == null) {
                    cityName = "";
                } else {
                    cityName = mainCityInfo.shortName;
                }
                for (int j = 0; j < tipList.size(); j++) {
                    Tip tip = tipList.get(j);
                    // Keeps tips that have a point and, when a city name is set, a district
                    // containing it. For example, with city "X", district "X East" is kept and "Y"
                    // is dropped. With no city, every tip that has a point is kept.
                    if (tip != null && tip.getPoint() != null && (TextUtils.isEmpty(cityName) || !TextUtils.isEmpty
                            (cityName) && tip.getDistrict().contains(cityName))) {
                        LogUtils.log("tip==>" + tip.getAddress() + "==>" + tip.getPoint());
                        tips.add(tip);
                    }
                }
                // The associate list is shown only if some tip survived. The adapter is refreshed
                // either way, so an empty result also clears stale tips.
                if (tips.size() > 0) {
                    showAssociateList();
                } else {
                    showHistoryList();
                }
                associateAdapter.replaceItems(tips);
            }
        });
        // requestInputtips can throw AMapException. Here it is only printed, and the lists stay as
        // they are. The untrimmed text is sent.
        try {
            MainCityInfo mainCityInfo = MyApplication.getInstance().getMainCityInfo();
            String cityName = mainCityInfo == null ? "" : mainCityInfo.shortName;
            inputTips.requestInputtips(etSearch.getText().toString(), cityName);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflated with no parent, so the LayoutParams set below are what make the footer span the
     * full width.
     */
    private View createHistoryFooter() {
        View footer = LayoutInflater.from(this).inflate(R.layout.park_search_history_footer, null);
        tvFooter = (TextView) footer.findViewById(R.id.tv);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the footer shows the label updateFooter sets for a non-empty
                // history, so tapping the empty-state label does nothing.
                if ("\u6e05\u7a7a\u5386\u53f2\u8bb0\u5f55".equals(tvFooter.getText().toString())) {
                    DialogHelper.showTipDialog(SearchActivity.this, false, "\u786e\u5b9a\u6e05\u7a7a\u5386\u53f2\u8bb0\u5f55\uff1f", new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the adapter and refreshes the footer, then writes an empty
                            // string so the next load finds no history.
                            historyAdapter.clearItems();
                            updateFooter();

                            PreferenceUtils.putString(SearchActivity.this, "searchHistory", "");
                        }
                    });
                }
            }
        });

        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));

        return footer;
    }

    private void geocodeAddress(String address) {
        MainCityInfo mainCityInfo = MyApplication.getInstance().getMainCityInfo();
        // 第一个参数表示地址，第二个参数表示查询城市
        GeocodeQuery query = new GeocodeQuery(address, mainCityInfo == null ? "" : mainCityInfo.shortName);
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    private void loadSearchHistory() {
        // Reads and parses the stored JSON off the main thread, then posts the result to handler
        // with what 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = PreferenceUtils.getString(SearchActivity.this, "searchHistory");
                List<SearchInfo> history = JsonUtils.parseList(json, SearchInfo.class);
                MainCityInfo mainCityInfo = MyApplication.getInstance().getMainCityInfo();
                String cityName = "";
                if (mainCityInfo == null) {
                    cityName = "";
                } else {
                    cityName = mainCityInfo.shortName;
                }
                // With a main city, only entries whose district contains its short name are kept.
                // For example, city "A" keeps "A-East" but drops entries with an empty district.
                // No history yet (or cleared) parses as null: none is kept.
                if (!TextUtils.isEmpty(cityName)) {
                    List<SearchInfo> tips = new ArrayList<>();
                    for (int i = 0, len = history == null ? 0 : history.size(); i < len; i++) {
                        String address = history.get(i).getDistrict();
                        if (!TextUtils.isEmpty(address) && address.contains(cityName)) {
                            tips.add(history.get(i));
                        }
                    }
                    // The filtered list is always posted here, even when it is empty.
                    handler.sendMessage(Message.obtain(handler, 0, tips));
                } else {
                    // With no main city, the parsed list is posted unfiltered, and it may be null.
                    handler.sendMessage(Message.obtain(handler, 0, history));
                }
            }
        }).start();
    }

    private void initAdapters() {
        // Must exist before loadSearchHistory, whose thread posts to it.
        handler = new SearchHandler(this);
        //历史列表
        historyAdapter = new SearchHistoryAdapter(this);
        // The history adapter is wrapped so that RecyclerViewUtils can attach the footer view.
        HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(historyAdapter);
        rvHistory.setAdapter(headerAndFooterAdapter);
        RecyclerViewUtils.setFooterView(rvHistory, createHistoryFooter());
        //搜索提示列表
        associateAdapter = new SearchAssociateAdapter(this);
        rvAssociate.setAdapter(associateAdapter);

        loadSearchHistory();
    }

    /**
     * The associate and history lists are mutually exclusive; each show method hides the other.
     */
    private void showAssociateList() {
        layoutHistory.setVisibility(View.GONE);
        rvAssociate.setVisibility(View.VISIBLE);
    }

    private void showHistoryList() {
        layoutHistory.setVisibility(View.VISIBLE);
        rvAssociate.setVisibility(View.GONE);
    }

    private void updateFooter() {
        // Zero items shows the empty-state label on a plain background. Otherwise the
        // clear-history label is shown with a bordered selector background.
        if (historyAdapter.getItemCount() <= 0) {
            tvFooter.setText("\u6682\u65e0\u641c\u7d22\u5386\u53f2");
            tvFooter.setBackgroundResource(R.color.backgroundPrimary);
        } else {
            tvFooter.setText("\u6e05\u7a7a\u5386\u53f2\u8bb0\u5f55");
            tvFooter.setBackgroundResource(R.drawable.list_with_bottom_border_selector);
        }
    }

    private void initViews() {
        btnBack = (TextView) this.findViewById(R.id.btn);
        btnBack.setOnClickListener(this);

        etSearch = (EditText) this.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(searchTextWatcher);
        etSearch.setOnEditorActionListener(this);
        // Input passes through InvalidCharFilter and is then capped at 20 characters.
        etSearch.setFilters(new InputFilter[]{new InvalidCharFilter(), new InputFilter.LengthFilter(20)});
        ivClear = (ImageView) this.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        layoutHistory = this.findViewById(R.id.layout_history);
        rvHistory = (RecyclerView) this.findViewById(R.id.lv_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvHistory.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rvAssociate = (RecyclerView) this.findViewById(R.id.lv_associate);
        rvAssociate.setLayoutManager(new LinearLayoutManager(this));
        rvAssociate.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * Holds the activity only through a weak reference and drops messages once the activity is
     * gone or finishing.
     */
    private class SearchHandler extends Handler {
        private WeakReference<SearchActivity> activityRef;

        SearchHandler(SearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // A null payload, which happens with no main city and no stored history, skips
                    // the footer update. An empty list leaves the items unchanged but still
                    // refreshes the footer.
                    if (msg.obj != null) {
                        List<SearchInfo> histories = (List<SearchInfo>) msg.obj;
                        if (histories != null && histories.size() > 0) {
                            historyAdapter.replaceItems(histories);
                        }
                        updateFooter();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
