/*
 * Shows a two-entry filter between opened car parks and all car parks, and forwards clicks on them
 * to itemListener. createView wires the list listener and then loads the items, leaving the first
 * entry, OPEN_ONLY, selected. selectItem swaps in a new adapter that marks the given entry. It
 * reads listLayout and items, so createView must come first.
 */
package com.elbezo.shareparking.ui.views.menu;

import android.content.Context;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ParkMenuInfo;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.ArrayList;
import java.util.List;

public class StatusMenuView extends BaseMenuView<ParkMenuInfo> implements ListLayout.OnItemClickListener {
    /**
     * These ids are stored in the two items that itemListener receives on click.
     */
    public static final int OPEN_ONLY = 1;
    public static final int ALL_LOTS = 2;
    private ListLayout listLayout;
    private List<ParkMenuInfo> items;
    private ParkMenuAdapter adapter;

    public StatusMenuView(Context c) {
        super(c);
    }

    private void loadItems() {
        items = new ArrayList<>();
        items.add(new ParkMenuInfo(OPEN_ONLY, "已开通"));
        items.add(new ParkMenuInfo(ALL_LOTS, "全部车场"));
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

    public void selectItem(ParkMenuInfo selected) {
        adapter = new ParkMenuAdapter(context, items, selected);
        listLayout.setAdapter(adapter);
    }
}
