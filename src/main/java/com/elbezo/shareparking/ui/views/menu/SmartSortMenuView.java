/*
 * Shows a fixed list of three sort choices (smart, price ascending, distance) and forwards clicks
 * on them to itemListener. createView finds the list, registers this view as its click listener
 * and then loads the items, which selects the first one. Each selection builds a new
 * ParkMenuAdapter over the same items with the chosen entry. listLayout must therefore exist
 * before any selection call.
 */
package com.elbezo.shareparking.ui.views.menu;

import android.content.Context;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ParkMenuInfo;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartSortMenuView extends BaseMenuView<ParkMenuInfo> implements ListLayout.OnItemClickListener {
    /**
     * These are the ids carried by the items. They do not follow list order: price is 3 but second
     * in the list, and distance is 2 but third.
     */
    public static final int SORT_SMART = 1;
    public static final int SORT_PRICE = 3;
    public static final int SORT_DISTANCE = 2;
    private ListLayout listLayout;
    private List<ParkMenuInfo> items;
    private ParkMenuAdapter adapter;

    public SmartSortMenuView(Context c) {
        super(c);
    }

    private void loadItems() {
        items = new ArrayList<>();
        items.add(new ParkMenuInfo(SORT_SMART, "智能排序"));
        items.add(new ParkMenuInfo(SORT_PRICE, "价格排序(↑)"));
        items.add(new ParkMenuInfo(SORT_DISTANCE, "距离优先"));
        onItemSelected(items.get(0));
    }

    @Override
    public void onItemClick(View view, Object t, int position) {
        if (itemListener != null && t instanceof ParkMenuInfo) {
            itemListener.onItemClick((ParkMenuInfo) t, position);
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.park_menu_list_layout, null);
        listLayout = (ListLayout) view.findViewById(R.id.layout_list);
        listLayout.setOnItemClickListener(this);
        loadItems();
        return view;
    }

    public ParkMenuInfo getItem(int position) {
        // Returns null for an index at or past the end. items is only set once createView has run.
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public List<ParkMenuInfo> getItems() {
        return items;
    }

    @Override
    public void onItemSelected(ParkMenuInfo selected) {
        adapter = new ParkMenuAdapter(context, items, selected);
        listLayout.setAdapter(adapter);
    }
}
