/*
 * Screen that loads the enabled service categories and shows them in a three-column grid with
 * divider lines. resetPage sends the request, and onRequestSuccess parses the categories.
 * buildServiceItems then flattens them into one list in which each category's header item comes
 * right before its services.
 */
package com.elbezo.shareparking.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.LifeServiceCategory;
import com.elbezo.shareparking.model.LifeServiceInfo;
import com.elbezo.shareparking.ui.adapter.LifeServiceAdapter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.views.recyclerView.GridDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LifeServiceActivity extends old_BaseRecyclerListActivity {

    /**
     * Column count passed to the grid layout manager.
     */
    public static final int SPAN_COUNT = 3;

    private LifeServiceAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, LifeServiceActivity.class);
    }

    private void requestCategories() {
        sendRequest(ApiEndpoints.thirdServiceEnabledListUrl, null);
    }

    /**
     * Example: categories A with services a1, a2 and B with b1 give A, a1, a2, B, b1, which is
     * five items. Each category's list must be non-null, because addAll throws on null.
     */
    private void buildServiceItems(List<LifeServiceCategory> categories) {
        List<LifeServiceInfo> items = new ArrayList<>();

        int categoryCount = categories.size();
        for (int i = 0; i < categoryCount; i++) {
            LifeServiceCategory category = categories.get(i);

            LifeServiceInfo categoryItem = new LifeServiceInfo(category.categoryId,
                    category.category, 1);
            items.add(categoryItem);

            items.addAll(category.list);
        }
        adapter.replaceItems(items);
    }

    private void initView() {
        setTitle("生活服务");

        recyclerView.setBackgroundColor(Color.WHITE);
        adapter = new LifeServiceAdapter(this);
        recyclerView.setAdapter(adapter);

        refreshList();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(this, SPAN_COUNT);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new GridDividerItemDecoration(1, 1, getResources().getColor(R.color.line));
    }

    @Override
    protected void resetPage() {
        super.resetPage();

        // Every reset re-fetches the full category list, with no request parameters.
        requestCategories();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_layout);

        initView();
    }

    @Override
    public void onRequestSuccess(String url, String data, Object... args) {
        super.onRequestSuccess(url, data, args);

        List<LifeServiceCategory> categories = JsonUtils.parseList(data, LifeServiceCategory.class);
        // A null or empty result shows the empty state, and the adapter keeps whatever items it
        // already had.
        if (categories != null && categories.size() > 0) {
            buildServiceItems(categories);
            updateList(0, MODE_REFRESH, null);
        } else {
            updateList(0, MODE_EMPTY, "暂无数据");
        }
    }

}
