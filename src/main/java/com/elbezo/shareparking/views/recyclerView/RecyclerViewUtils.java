/*
 * A static helper that adds a footer through the wrapper, which announces it at the list's last
 * position. Once the list has a footer, later calls find the count above zero and ignore their
 * view.
 */
package com.elbezo.shareparking.views.recyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Footer helpers for a RecyclerView whose adapter is a HeaderAndFooterRecyclerViewAdapter.
 */
public class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /**
     * Gives the list its footer view; a list that has one already keeps it.
     */
    public static void setFooterView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HeaderAndFooterRecyclerViewAdapter)) {
            // Any other adapter, including none at all, fails the instanceof check and throws.
            throw new IllegalStateException("the adapter must be a HeaderAndFooterRecyclerViewAdapter");
        }
        HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
        if (headerAndFooterAdapter.getFooterViewsCount() == 0) {
            headerAndFooterAdapter.addFooterView(view);
        }
    }
}
