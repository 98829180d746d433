/*
 * Shows a fixed list of four sort choices and forwards clicks on them to itemListener. createView
 * wires the list's click listener, then builds the items and selects the first, "综合排序". selectItem
 * redraws the list by replacing the adapter with one that marks the given entry, so it needs the
 * listLayout found in createView.
 */
package com.elbezo.shareparking.ui.views.menu;

import android.content.Context;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ParkMenuInfo;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.ArrayList;
import java.util.List;

public class SortMenuView extends BaseMenuView<ParkMenuInfo> implements ListLayout.OnItemClickListener {
    private ListLayout listLayout;
    private List<ParkMenuInfo> items;
    private ParkMenuAdapter adapter;

    public SortMenuView(Context c) {
        super(c);
    }

    private void loadItems() {
        items = new ArrayList<>();
        // The ids 0, 2, 3, 1 go with the labels in display order, so an id is not its position.
        // For example, the fourth row, "价格最低", has id 1.
        items.add(new ParkMenuInfo(0L, "综合排序"));
        items.add(new ParkMenuInfo(2L, "离我最近"));
        items.add(new ParkMenuInfo(3L, "人气优先"));
        items.add(new ParkMenuInfo(1L, "价格最低"));
        selectItem(items.get(0));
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
        // Returns null past the end instead of throwing, but a negative position still reaches
        // List.get.
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public List<ParkMenuInfo> getItems() {
        return items;
    }

    public void selectItem(ParkMenuInfo selected) {
        adapter = new ParkMenuAdapter(context, items, selected);
        listLayout.setAdapter(adapter);
    }
}
